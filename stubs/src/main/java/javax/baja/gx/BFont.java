// Stand-in for the Niagara host API (javax.baja.gx.BFont): a font; width() is an estimate (no rendering).
package javax.baja.gx;

public final class BFont
{
  public static BFont make(String name, double size, boolean bold) { return new BFont(size); }

  private BFont(double size) { this.size = size; }

  /** Estimated advance of the text: 0.6 of the size per character. */
  public double width(String s) { return s == null ? 0 : s.length() * size * 0.6; }

  private final double size;
}
