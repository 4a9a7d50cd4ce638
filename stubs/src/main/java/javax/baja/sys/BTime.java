// Stand-in for the Niagara host API (javax.baja.sys.BTime): a time of day (hour, minute, second, millisecond).
package javax.baja.sys;

import java.io.IOException;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;

public final class BTime extends BSimple
{
  public static final BTime MIDNIGHT = new BTime(LocalTime.MIDNIGHT);
  public static final BTime DEFAULT = MIDNIGHT;

  public static BTime make(int hour, int min, int sec) { return make(hour, min, sec, 0); }
  public static BTime make(int hour, int min, int sec, int millis)
  {
    return new BTime(LocalTime.of(hour, min, sec, millis * 1_000_000));
  }

  private BTime(LocalTime t) { this.t = t; }

  public int getHour() { return t.getHour(); }
  public int getMinute() { return t.getMinute(); }
  public int getSecond() { return t.getSecond(); }
  public int getMillisecond() { return t.getNano() / 1_000_000; }
  public int getTimeOfDayMillis() { return (int) (t.toNanoOfDay() / 1_000_000); }

  public boolean equals(Object o) { return o instanceof BTime && ((BTime) o).t.equals(t); }
  public int hashCode() { return t.hashCode(); }
  public String toString(Context cx) { return encodeToString(); }

  public String encodeToString() { return String.format("%02d:%02d:%02d.%03d", getHour(), getMinute(), getSecond(), getMillisecond()); }
  public BObject decodeFromString(String s) throws IOException
  {
    try { return new BTime(LocalTime.parse(s.trim())); }
    catch (DateTimeParseException e) { throw new IOException("Invalid BTime: " + s); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTime.class);

  private final LocalTime t;
}
