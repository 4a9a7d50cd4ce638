// Stand-in for the Niagara host API (javax.baja.sys.BRelTime): a relative time (duration) in milliseconds.
package javax.baja.sys;

import java.io.IOException;

public final class BRelTime extends BSimple implements Comparable<Object>
{
  public static final BRelTime DEFAULT = new BRelTime(0);

  public static BRelTime make(long millis) { return millis == 0 ? DEFAULT : new BRelTime(millis); }
  public static BRelTime makeDays(int days) { return make(days * 86_400_000L); }

  private BRelTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }
  public BRelTime abs() { return millis < 0 ? make(-millis) : this; }
  public int getHoursPart() { return (int) (millis / 3_600_000L); }
  public int getMinutesPart() { return (int) (millis / 60_000L % 60); }
  public int getSecondsPart() { return (int) (millis / 1000 % 60); }
  public int getMillisPart() { return (int) (millis % 1000); }

  public int compareTo(Object o) { return Long.compare(millis, ((BRelTime) o).millis); }
  public boolean equals(Object o) { return o instanceof BRelTime && ((BRelTime) o).millis == millis; }
  public int hashCode() { return Long.hashCode(millis); }

  // e.g. "1h 2m 3.250s", "500ms"
  public String toString(Context cx)
  {
    if (millis == 0) return "0ms";
    BRelTime a = abs();
    StringBuilder s = new StringBuilder(millis < 0 ? "-" : "");
    if (a.getHoursPart() > 0) s.append(a.getHoursPart()).append("h ");
    if (a.getHoursPart() > 0 || a.getMinutesPart() > 0) s.append(a.getMinutesPart()).append("m ");
    s.append(a.getSecondsPart());
    if (a.getMillisPart() != 0) s.append('.').append(String.format("%03d", a.getMillisPart()));
    return s.append('s').toString();
  }

  public String encodeToString() { return Long.toString(millis); }
  public BObject decodeFromString(String s) throws IOException
  {
    try { return make(Long.parseLong(s.trim())); }
    catch (NumberFormatException e) { throw new IOException("Invalid BRelTime: " + s); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRelTime.class);

  private final long millis;
}
