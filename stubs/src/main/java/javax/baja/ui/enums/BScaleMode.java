// Stand-in for the Niagara host API (javax.baja.ui.enums.BScaleMode): a fixed set of values.
package javax.baja.ui.enums;

public final class BScaleMode
{
  public static final BScaleMode fitRatio = new BScaleMode();

  private BScaleMode() { }
}
