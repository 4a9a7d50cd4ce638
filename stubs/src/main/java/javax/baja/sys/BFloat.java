// Stand-in for the Niagara host API (javax.baja.sys.BFloat): a float simple.
package javax.baja.sys;

import java.io.IOException;

public final class BFloat extends BNumber
{
  public static final BFloat DEFAULT = new BFloat(0f);

  public static BFloat make(float v) { return new BFloat(v); }

  private BFloat(float v) { this.v = v; }

  public float getFloat() { return v; }

  public double getDouble() { return v; }

  public String encodeToString() { return Float.toString(v); }

  public BObject decodeFromString(String s) throws IOException
  {
    try { return make(Float.parseFloat(s.trim())); } catch (NumberFormatException e) { throw new IOException("Invalid float: " + s); }
  }

  public boolean equals(Object o) { return o instanceof BFloat && Float.compare(((BFloat) o).v, v) == 0; }

  public int hashCode() { return Float.hashCode(v); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFloat.class);

  private final float v;
}
