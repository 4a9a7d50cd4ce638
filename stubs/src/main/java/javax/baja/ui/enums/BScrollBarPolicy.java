// Stand-in for the Niagara host API (javax.baja.ui.enums.BScrollBarPolicy): a fixed set of values.
package javax.baja.ui.enums;

public final class BScrollBarPolicy
{
  public static final BScrollBarPolicy asNeeded = new BScrollBarPolicy();
  public static final BScrollBarPolicy never = new BScrollBarPolicy();

  private BScrollBarPolicy() { }
}
