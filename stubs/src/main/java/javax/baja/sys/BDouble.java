// Stand-in for the Niagara host API (javax.baja.sys.BDouble): a double simple.
package javax.baja.sys;

import java.io.IOException;
import java.util.Locale;

public final class BDouble extends BNumber
{
  public static final BDouble DEFAULT = new BDouble(0d);

  public static BDouble make(double v) { return new BDouble(v); }

  private BDouble(double v) { this.v = v; }

  public double getDouble() { return v; }

  /** The "precision" facet of the context gives the decimals; without it the shortest exact form. */
  public static String toString(double v, Context cx)
  {
    if (Double.isNaN(v)) return "nan";
    if (Double.isInfinite(v)) return v > 0 ? "+inf" : "-inf";
    BObject p = cx == null ? null : cx.getFacet(BFacets.PRECISION);
    if (p instanceof BNumber) return String.format(Locale.ROOT, "%." + Math.max(0, ((BNumber) p).getInt()) + "f", v);
    return v == Math.rint(v) && Math.abs(v) < 1e15 ? Long.toString((long) v) : Double.toString(v);
  }

  public String toString(Context cx) { return toString(v, cx); }

  /**
   * Writes Java's NaN and Infinity forms, unlike Niagara's BDouble, whose encoding uses nan, +inf
   * and -inf as toString above does; decodeFromString here reads both forms.
   */
  public String encodeToString() { return Double.toString(v); }

  public BObject decodeFromString(String s) throws IOException
  {
    String t = s.trim();
    if (t.equals("nan")) return make(Double.NaN);
    if (t.equals("+inf")) return make(Double.POSITIVE_INFINITY);
    if (t.equals("-inf")) return make(Double.NEGATIVE_INFINITY);
    try { return make(Double.parseDouble(t)); } catch (NumberFormatException e) { throw new IOException("Invalid double: " + s); }
  }

  public boolean equals(Object o) { return o instanceof BDouble && Double.compare(((BDouble) o).v, v) == 0; }

  public int hashCode() { return Double.hashCode(v); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDouble.class);

  private final double v;
}
