// Stand-in for the Niagara host API (javax.baja.util.BWsAnnotation): wire sheet position and size of a
// component, encoded "p,q,wixelWidth[,wixelHeight]".
package javax.baja.util;

import java.io.IOException;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BWsAnnotation extends BSimple
{
  public static final BWsAnnotation DEFAULT = new BWsAnnotation(0, 0, 0, 0);

  public static BWsAnnotation make(int p, int q, int wixelWidth) { return new BWsAnnotation(p, q, wixelWidth, 0); }

  private BWsAnnotation(int p, int q, int wixelWidth, int wixelHeight)
  {
    this.p = p;
    this.q = q;
    this.wixelWidth = wixelWidth;
    this.wixelHeight = wixelHeight;
  }

  public String encodeToString() { return p + "," + q + "," + wixelWidth + (wixelHeight != 0 ? "," + wixelHeight : ""); }

  public BObject decodeFromString(String s) throws IOException
  {
    String[] a = s.trim().split(",");
    try
    {
      return new BWsAnnotation(Integer.parseInt(a[0].trim()), Integer.parseInt(a[1].trim()), Integer.parseInt(a[2].trim()),
        a.length > 3 ? Integer.parseInt(a[3].trim()) : 0);
    }
    catch (RuntimeException e) { throw new IOException("Invalid wsAnnotation: " + s); }
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof BWsAnnotation)) return false;
    BWsAnnotation w = (BWsAnnotation) o;
    return w.p == p && w.q == q && w.wixelWidth == wixelWidth && w.wixelHeight == wixelHeight;
  }

  public int hashCode() { return ((p * 31 + q) * 31 + wixelWidth) * 31 + wixelHeight; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWsAnnotation.class);

  public final int p;
  public final int q;
  public final int wixelWidth;
  public final int wixelHeight;
}
