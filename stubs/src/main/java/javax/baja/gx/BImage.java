// Stand-in for the Niagara host API (javax.baja.gx.BImage): an image known by its ORD; never loaded or drawn.
package javax.baja.gx;

import javax.baja.sys.BIcon;

public final class BImage
{
  public static BImage make(String ord) { return new BImage(ord); }
  public static BImage make(BIcon icon) { return new BImage(String.valueOf(icon.getOrd())); }

  private BImage(String ord) { this.ord = ord; }
  public String getOrd() { return ord; }
  public String toString() { return ord; }

  private final String ord;
}
