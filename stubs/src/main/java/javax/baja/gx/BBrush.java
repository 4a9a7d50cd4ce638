// Stand-in for the Niagara host API (javax.baja.gx.BBrush): a paint, kept as its text (e.g. "#008000").
package javax.baja.gx;

public final class BBrush
{
  public static BBrush make(String text) { return new BBrush(text); }

  private BBrush(String text) { this.text = text; }
  public String toString() { return text; }
  public boolean equals(Object o) { return o instanceof BBrush && ((BBrush) o).text.equals(text); }
  public int hashCode() { return text.hashCode(); }

  private final String text;
}
