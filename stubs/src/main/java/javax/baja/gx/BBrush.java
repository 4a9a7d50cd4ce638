// Stand-in for the Niagara host API (javax.baja.gx.BBrush): a paint; nothing is painted.
package javax.baja.gx;

public final class BBrush
{
  public static BBrush make(String text) { return new BBrush(); }
}
