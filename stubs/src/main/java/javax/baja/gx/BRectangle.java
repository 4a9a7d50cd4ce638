// Stand-in for the Niagara host API (javax.baja.gx.BRectangle): bounds of a window (BDialog.getScreenBounds).
package javax.baja.gx;

public final class BRectangle
{
  public static BRectangle make(double x, double y, double width, double height) { return new BRectangle(x, y, width, height); }
  private BRectangle(double x, double y, double w, double h) { this.x = x; this.y = y; this.w = w; this.h = h; }

  public double x() { return x; }
  public double y() { return y; }
  public double width() { return w; }
  public double height() { return h; }

  private final double x, y, w, h;
}
