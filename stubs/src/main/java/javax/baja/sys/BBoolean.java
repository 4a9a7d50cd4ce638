// Stand-in for the Niagara host API (javax.baja.sys.BBoolean): a boolean simple.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/**
 * Boolean simple backed by two shared instances; any text but "true", ignoring case and
 * surrounding spaces, decodes to FALSE here.
 */
public final class BBoolean extends BSimple implements BIBoolean, BIDataValue
{
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  public static final BBoolean DEFAULT = FALSE;

  public static BBoolean make(boolean b) { return b ? TRUE : FALSE; }

  public static BBoolean make(String s) { return make(s != null && s.trim().equalsIgnoreCase("true")); }

  private BBoolean(boolean b) { this.b = b; }

  public boolean getBoolean() { return b; }

  /** The context's trueText/falseText facets, else "true"/"false". */
  public String toString(Context cx)
  {
    BFacets f = cx == null ? null : cx.getFacets();
    return f == null ? encodeToString() : f.gets(b ? "trueText" : "falseText", encodeToString());
  }

  public String encodeToString() { return b ? "true" : "false"; }

  public BObject decodeFromString(String s) { return make(s); }

  public boolean equals(Object o) { return o instanceof BBoolean && ((BBoolean) o).b == b; }

  public int hashCode() { return b ? 1 : 0; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBoolean.class);

  private final boolean b;
}
