// Stand-in for the Niagara host API (javax.baja.sys.BLong): a long simple.
package javax.baja.sys;

import java.io.IOException;

public final class BLong extends BNumber
{
  public static final BLong DEFAULT = new BLong(0);

  public static BLong make(long v) { return v == 0 ? DEFAULT : new BLong(v); }

  private BLong(long v) { this.v = v; }

  public long getLong() { return v; }

  public int getInt() { return (int) v; }

  public double getDouble() { return v; }

  public String encodeToString() { return Long.toString(v); }

  public BObject decodeFromString(String s) throws IOException
  {
    try { return make(Long.parseLong(s.trim())); } catch (NumberFormatException e) { throw new IOException("Invalid long: " + s); }
  }

  public boolean equals(Object o) { return o instanceof BLong && ((BLong) o).v == v; }

  public int hashCode() { return Long.hashCode(v); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLong.class);

  private final long v;
}
