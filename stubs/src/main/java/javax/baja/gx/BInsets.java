// Stand-in for the Niagara host API (javax.baja.gx.BInsets): padding values, kept and not laid out.
package javax.baja.gx;

public final class BInsets
{
  public static BInsets make(double all) { return new BInsets(all, all, all, all); }
  public static BInsets make(double top, double right, double bottom, double left) { return new BInsets(top, right, bottom, left); }

  private BInsets(double top, double right, double bottom, double left)
  { this.top = top; this.right = right; this.bottom = bottom; this.left = left; }

  public final double top, right, bottom, left;
}
