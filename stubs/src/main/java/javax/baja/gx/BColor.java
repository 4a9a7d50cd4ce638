// Stand-in for the Niagara host API (javax.baja.gx.BColor): named colours; toString() is the text BBrush.make reads.
package javax.baja.gx;

public final class BColor
{
  public static final BColor black = new BColor("#000000");
  public static final BColor green = new BColor("#008000");
  public static final BColor blue = new BColor("#0000ff");
  public static final BColor darkGoldenrod = new BColor("#b8860b");

  private BColor(String rgb) { this.rgb = rgb; }
  public String toString() { return rgb; }

  private final String rgb;
}
