// Stand-in for the Niagara host API (javax.baja.ui.enums.BHalign): a fixed set of tags with ordinals.
package javax.baja.ui.enums;

public final class BHalign
{
  public static final BHalign left = new BHalign(0, "left");
  public static final BHalign center = new BHalign(1, "center");
  public static final BHalign right = new BHalign(2, "right");

  private BHalign(int ordinal, String tag) { this.ordinal = ordinal; this.tag = tag; }
  public int getOrdinal() { return ordinal; }
  public String getTag() { return tag; }
  public String toString() { return tag; }

  private final int ordinal;
  private final String tag;
}
