// Stand-in for the Niagara host API (javax.baja.sys.BNumber): base of the numeric simples.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public abstract class BNumber extends BSimple implements BIDataValue
{
  public abstract double getDouble();

  public int getInt() { return (int) getDouble(); }

  public long getLong() { return (long) getDouble(); }

  public double getNumeric() { return getDouble(); }
}
