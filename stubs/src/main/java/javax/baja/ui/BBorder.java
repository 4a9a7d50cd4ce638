// Stand-in for the Niagara host API (javax.baja.ui.BBorder): a border style and width.
package javax.baja.ui;

public final class BBorder
{
  public static final BBorder inset = new BBorder();

  public static BBorder make(int width) { return new BBorder(); }
}
