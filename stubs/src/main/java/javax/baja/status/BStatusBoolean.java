// Stand-in for the Niagara host API (javax.baja.status.BStatusBoolean): a boolean value with status.
package javax.baja.status;

import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusBoolean extends BStatusValue
{
  public static final Property value = newProperty(0, false, null);
  public boolean getValue() { return getBoolean(value); }
  public void setValue(boolean v) { setBoolean(value, v, null); }

  public BStatusBoolean() {}
  public BStatusBoolean(boolean v) { setValue(v); }
  public BStatusBoolean(boolean v, BStatus s) { setValue(v); setStatus(s); }

  /** The trueText/falseText facet of the context if given, else "true"/"false". */
  public String valueToString(Context cx)
  {
    String def = String.valueOf(getValue());
    return cx == null || cx.getFacets() == null ? def : cx.getFacets().gets(getValue() ? "trueText" : "falseText", def);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusBoolean.class);
}
