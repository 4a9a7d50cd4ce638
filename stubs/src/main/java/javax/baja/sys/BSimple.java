// Stand-in for the Niagara host API (javax.baja.sys.BSimple): immutable value with a string encoding.
package javax.baja.sys;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class BSimple extends BValue
{
  protected BSimple() {}

  public void encode(DataOutput out) throws IOException { out.writeUTF(encodeToString()); }

  public BObject decode(DataInput in) throws IOException { return decodeFromString(in.readUTF()); }

  public abstract String encodeToString() throws IOException;

  public abstract BObject decodeFromString(String s) throws IOException;

  public BSimple intern() { return this; }

  public BValue newCopy() { return this; }

  public String toString(Context cx)
  {
    try { return encodeToString(); } catch (IOException e) { return super.toString(cx); }
  }

  public boolean equals(Object o)
  {
    if (o == this) return true;
    if (o == null || o.getClass() != getClass()) return false;
    try { return encodeToString().equals(((BSimple) o).encodeToString()); } catch (IOException e) { return false; }
  }

  public int hashCode()
  {
    try { return encodeToString().hashCode(); } catch (IOException e) { return 0; }
  }
}
