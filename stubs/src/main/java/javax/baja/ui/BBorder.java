// Stand-in for the Niagara host API (javax.baja.ui.BBorder): a border style and width.
package javax.baja.ui;

public final class BBorder
{
  public static final BBorder inset = new BBorder("inset", 2);

  public static BBorder make(int width) { return new BBorder("solid", width); }

  private BBorder(String style, int width) { this.style = style; this.width = width; }
  public String toString() { return style + " " + width; }

  private final String style;
  private final int width;
}
