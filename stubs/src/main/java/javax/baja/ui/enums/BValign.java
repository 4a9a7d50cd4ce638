// Stand-in for the Niagara host API (javax.baja.ui.enums.BValign): a fixed set of values.
package javax.baja.ui.enums;

public final class BValign
{
  public static final BValign top = new BValign();
  public static final BValign center = new BValign();

  private BValign() { }
}
