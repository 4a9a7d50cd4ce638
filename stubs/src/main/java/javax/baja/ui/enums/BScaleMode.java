// Stand-in for the Niagara host API (javax.baja.ui.enums.BScaleMode): a fixed set of tags with ordinals.
package javax.baja.ui.enums;

public final class BScaleMode
{
  public static final BScaleMode none = new BScaleMode(0, "none");
  public static final BScaleMode fit = new BScaleMode(1, "fit");
  public static final BScaleMode fitRatio = new BScaleMode(2, "fitRatio");

  private BScaleMode(int ordinal, String tag) { this.ordinal = ordinal; this.tag = tag; }
  public int getOrdinal() { return ordinal; }
  public String getTag() { return tag; }
  public String toString() { return tag; }

  private final int ordinal;
  private final String tag;
}
