// Stand-in for the Niagara host API (javax.baja.util.BFormat): text with %expr% parts evaluated against an
// object: '.'-separated steps of "parent", slot names, public methods (no argument or a Context) and their
// get/is forms, ".value" of a simple; %lexicon(module:key)%. A step that fails renders "%err:expr%".
package javax.baja.util;

import java.lang.reflect.Method;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BFormat extends BSimple
{
  public static final BFormat DEFAULT = new BFormat("");

  public static BFormat make(String pattern) { return new BFormat(pattern == null ? "" : pattern); }

  private BFormat(String pattern) { this.pattern = pattern; }

  public String getFormat() { return pattern; }

  public String format(Object target) { return format(target, null); }

  public String format(Object target, Context cx)
  {
    StringBuilder s = new StringBuilder();
    int i = 0;
    while (i < pattern.length())
    {
      int a = pattern.indexOf('%', i), b = a < 0 ? -1 : pattern.indexOf('%', a + 1);
      if (b < 0) { s.append(pattern.substring(i)); break; }
      s.append(pattern, i, a);
      String expr = pattern.substring(a + 1, b);
      s.append(expr.isEmpty() ? "%" : eval(target, expr, cx));
      i = b + 1;
    }
    return s.toString();
  }

  private static String eval(Object target, String expr, Context cx)
  {
    try
    {
      if (expr.startsWith("lexicon(") && expr.endsWith(")"))
      {
        String ref = expr.substring(8, expr.length() - 1);
        int c = ref.indexOf(':');
        return Lexicon.make(ref.substring(0, c), cx).getText(ref.substring(c + 1));
      }
      Object o = target;
      for (String step : expr.split("\\.")) o = step(o, step.trim(), cx);
      return o instanceof BObject ? ((BObject) o).toString(cx) : String.valueOf(o);
    }
    catch (Exception e) { return "%err:" + expr + "%"; }
  }

  private static Object step(Object o, String name, Context cx) throws Exception
  {
    if (o == null) throw new NullPointerException(name);
    if (o instanceof BComplex)
    {
      BComplex c = (BComplex) o;
      if (name.equals("parent")) return c.getParent();
      Property p = c.getProperty(name);
      if (p != null) return c.get(p);
    }
    String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
    for (String m : new String[] {name, "get" + cap, "is" + cap})
    {
      for (Method x : o.getClass().getMethods())
        if (x.getName().equals(m) && x.getParameterCount() == 1 && x.getParameterTypes()[0] == Context.class) return x.invoke(o, cx);
      for (Method x : o.getClass().getMethods())
        if (x.getName().equals(m) && x.getParameterCount() == 0) return x.invoke(o);
    }
    if (name.equals("value") && o instanceof BSimple) return o;
    throw new NoSuchMethodException(name);
  }

  public String toString(Context cx) { return pattern; }

  public String encodeToString() { return pattern; }

  public BObject decodeFromString(String s) { return make(s); }

  public boolean equals(Object o) { return o instanceof BFormat && ((BFormat) o).pattern.equals(pattern); }

  public int hashCode() { return pattern.hashCode(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFormat.class);

  private final String pattern;
}
