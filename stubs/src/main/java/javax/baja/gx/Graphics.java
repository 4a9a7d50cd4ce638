// Stand-in for the Niagara host API (javax.baja.gx.Graphics): exists so paint overrides compile; draws nothing.
package javax.baja.gx;

public class Graphics
{
  public void drawImage(BImage image, double x, double y) { }
  public void setFont(BFont font) { }
  public void setBrush(BBrush brush) { }
}
