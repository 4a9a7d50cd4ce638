// Stand-in for the Niagara host API (javax.baja.gx.BImage): an image; never loaded or drawn.
package javax.baja.gx;

import javax.baja.sys.BIcon;

public final class BImage
{
  public static BImage make(String ord) { return new BImage(); }
  public static BImage make(BIcon icon) { return new BImage(); }
}
