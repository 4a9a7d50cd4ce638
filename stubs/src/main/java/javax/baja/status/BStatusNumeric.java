// Stand-in for the Niagara host API (javax.baja.status.BStatusNumeric): a double value with status.
package javax.baja.status;

import javax.baja.sys.BDouble;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusNumeric extends BStatusValue
{
  public static final Property value = newProperty(0, 0.0d, null);
  // Not final: a project subclass hides the value slot with its own and redeclares these.
  public double getValue() { return getDouble(value); }
  public void setValue(double v) { setDouble(value, v, null); }

  public BStatusNumeric() {}
  public BStatusNumeric(double v) { setValue(v); }
  public BStatusNumeric(double v, BStatus s) { setValue(v); setStatus(s); }

  public double getNumeric() { return getValue(); }
  public String valueToString(Context cx) { return BDouble.toString(getValue(), cx); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusNumeric.class);
}
