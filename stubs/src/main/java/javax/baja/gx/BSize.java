// Stand-in for the Niagara host API (javax.baja.gx.BSize): a width and height; nothing is laid out.
package javax.baja.gx;

public final class BSize
{
  public static BSize make(double width, double height) { return new BSize(); }
}
