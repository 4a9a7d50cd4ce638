// Stand-in for the Niagara host API (javax.baja.gx.BInsets): padding; nothing is laid out.
package javax.baja.gx;

public final class BInsets
{
  public static BInsets make(double all) { return new BInsets(); }
  public static BInsets make(double top, double right, double bottom, double left) { return new BInsets(); }
}
