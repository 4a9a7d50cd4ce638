// Stand-in for the Niagara host API (javax.baja.status.BStatus): status bits of a status value (ok, null, ...).
package javax.baja.status;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BStatus extends BSimple
{
  public static final int NULL = 0x40;
  private static final String[] NAMES = { "disabled", "fault", "down", "alarm", "stale", "overridden", "null", "unackedAlarm" };

  public static final BStatus ok = new BStatus(0);
  public static final BStatus nullStatus = new BStatus(NULL);
  public static final BStatus DEFAULT = ok;

  public static BStatus make(int bits) { return bits == 0 ? ok : bits == NULL ? nullStatus : new BStatus(bits); }
  private BStatus(int bits) { this.bits = bits; }

  public boolean equals(Object o) { return o instanceof BStatus && ((BStatus) o).bits == bits; }
  public int hashCode() { return bits; }

  /** "ok" or the set bits' names joined by ",", e.g. "fault,null". */
  public String toString(Context cx)
  {
    if (bits == 0) return "ok";
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < NAMES.length; i++) if ((bits & (1 << i)) != 0) s.append(s.length() > 0 ? "," : "").append(NAMES[i]);
    return s.toString();
  }

  public void encode(DataOutput out) throws IOException { out.writeInt(bits); }
  public BObject decode(DataInput in) throws IOException { return make(in.readInt()); }
  public String encodeToString() { return Integer.toHexString(bits); }
  public BObject decodeFromString(String s) throws IOException
  {
    try { return make(Integer.parseInt(s.trim(), 16)); }
    catch (NumberFormatException e) { throw new IOException("Invalid BStatus: " + s); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatus.class);

  /**
   * Only the bits are kept in this stub, unlike Niagara's BStatus, which can also carry facets, so
   * here equality, hashing and both encodings depend on the bits alone.
   */
  private final int bits;
}
