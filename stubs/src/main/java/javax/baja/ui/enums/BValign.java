// Stand-in for the Niagara host API (javax.baja.ui.enums.BValign): a fixed set of tags with ordinals.
package javax.baja.ui.enums;

public final class BValign
{
  public static final BValign top = new BValign(0, "top");
  public static final BValign center = new BValign(1, "center");
  public static final BValign bottom = new BValign(2, "bottom");

  private BValign(int ordinal, String tag) { this.ordinal = ordinal; this.tag = tag; }
  public int getOrdinal() { return ordinal; }
  public String getTag() { return tag; }
  public String toString() { return tag; }

  private final int ordinal;
  private final String tag;
}
