// Stand-in for the Niagara host API (javax.baja.ui.enums.BOrientation): a fixed set of values.
package javax.baja.ui.enums;

public final class BOrientation
{
  public static final BOrientation vertical = new BOrientation();

  private BOrientation() { }
}
