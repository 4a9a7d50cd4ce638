// Stand-in for the Niagara host API (javax.baja.status.BStatusValue): a struct of a value and its BStatus.
package javax.baja.status;

import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BStatusValue extends BStruct
{
  public static final Property status = newProperty(0, BStatus.ok, null);
  public BStatus getStatus() { return (BStatus) get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }

  /** The value alone as text. */
  public abstract String valueToString(Context cx);

  /** e.g. "21.50 {ok}". */
  public String toString(Context cx) { return valueToString(cx) + " {" + getStatus().toString(cx) + "}"; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusValue.class);
}
