// Stand-in for the Niagara host API (javax.baja.ui.enums.BScrollBarPolicy): a fixed set of tags with ordinals.
package javax.baja.ui.enums;

public final class BScrollBarPolicy
{
  public static final BScrollBarPolicy asNeeded = new BScrollBarPolicy(0, "asNeeded");
  public static final BScrollBarPolicy always = new BScrollBarPolicy(1, "always");
  public static final BScrollBarPolicy never = new BScrollBarPolicy(2, "never");

  private BScrollBarPolicy(int ordinal, String tag) { this.ordinal = ordinal; this.tag = tag; }
  public int getOrdinal() { return ordinal; }
  public String getTag() { return tag; }
  public String toString() { return tag; }

  private final int ordinal;
  private final String tag;
}
