// Stand-in for the Niagara host API (javax.baja.ui.enums.BHalign): a fixed set of tags with ordinals.
package javax.baja.ui.enums;

public final class BHalign
{
  public static final BHalign left = new BHalign(0);
  public static final BHalign center = new BHalign(1);
  public static final BHalign right = new BHalign(2);

  private BHalign(int ordinal) { this.ordinal = ordinal; }
  public int getOrdinal() { return ordinal; }

  private final int ordinal;
}
