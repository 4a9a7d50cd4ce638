// Stand-in for the Niagara host API (javax.baja.ui.enums.BOrientation): a fixed set of tags with ordinals.
package javax.baja.ui.enums;

public final class BOrientation
{
  public static final BOrientation horizontal = new BOrientation(0, "horizontal");
  public static final BOrientation vertical = new BOrientation(1, "vertical");

  private BOrientation(int ordinal, String tag) { this.ordinal = ordinal; this.tag = tag; }
  public int getOrdinal() { return ordinal; }
  public String getTag() { return tag; }
  public String toString() { return tag; }

  private final int ordinal;
  private final String tag;
}
