// Stand-in for the Niagara host API (javax.baja.sys.BAbsTime): an instant (epoch millis) read in a time zone.
package javax.baja.sys;

import com.tridium.util.TimeFormat;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import javax.baja.timezone.BTimeZone;

public final class BAbsTime extends BSimple
{
  /** The null time: millis 0, prints and encodes as "null". */
  public static final BAbsTime NULL = new BAbsTime(0, BTimeZone.UTC, true);
  public static final BAbsTime DEFAULT = NULL;

  public static BAbsTime now() { return make(System.currentTimeMillis()); }
  /** The instant in the local (station) time zone. */
  public static BAbsTime make(long millis) { return make(millis, BTimeZone.getLocal()); }
  public static BAbsTime make(long millis, BTimeZone tz) { return new BAbsTime(millis, tz, false); }

  public static int getDaysInMonth(int year, BMonth month) { return YearMonth.of(year, month.getMonthOfYear()).lengthOfMonth(); }
  public static boolean isLeapYear(int year) { return java.time.Year.isLeap(year); }
  public static BWeekday getWeekday(int year, BMonth month, int day) { return BDate.make(year, month, day).getWeekday(); }

  private BAbsTime(long millis, BTimeZone tz, boolean isNull) { this.millis = millis; this.tz = tz; this.isNull = isNull; }

  public long getMillis() { return millis; }
  public BTimeZone getTimeZone() { return tz; }
  public boolean isNull() { return isNull; }

  public BAbsTime add(BRelTime r) { return make(millis + r.getMillis(), tz); }
  public BAbsTime subtract(BRelTime r) { return make(millis - r.getMillis(), tz); }
  /** Same wall-clock time on the previous/next calendar day of this time's zone. */
  public BAbsTime prevDay() { return at(zdt().minusDays(1)); }
  public BAbsTime nextDay() { return at(zdt().plusDays(1)); }
  /** Same date in this time's zone, at the given wall-clock time. */
  public BAbsTime timeOfDay(int h, int m, int s, int ms) { return at(zdt().with(LocalTime.of(h, m, s, ms * 1_000_000))); }
  public BAbsTime toUtcTime() { return make(millis, BTimeZone.UTC); }
  /** The same instant read in the local (station) time zone. */
  public BAbsTime toNormalizedTime() { return make(millis, BTimeZone.getLocal()); }
  public boolean isAfter(BAbsTime t) { return millis > t.millis; }

  public int getYear() { return zdt().getYear(); }
  public BMonth getMonth() { return BMonth.make(zdt().getMonthValue() - 1); }
  public int getDay() { return zdt().getDayOfMonth(); }
  public BDate getDate() { return BDate.make(zdt().toLocalDate()); }
  public BWeekday getWeekday() { return BWeekday.make(zdt().getDayOfWeek().getValue() % 7); }

  /** This instant as a java.time value in its own zone (host helper for TimeFormat). */
  public ZonedDateTime toZonedDateTime() { return zdt(); }

  public String toTimeString(Context cx) { return TimeFormat.format(this, "DD-MMM-YYYY HH:mm:ss zz", cx); }
  public String toString(Context cx) { return toTimeString(cx); }

  public boolean equals(Object o)
  {
    return o instanceof BAbsTime && ((BAbsTime) o).millis == millis && ((BAbsTime) o).isNull == isNull;
  }
  public int hashCode() { return Long.hashCode(millis); }

  /** ISO 8601 with zone, e.g. "2024-03-05T14:07:09.123+01:00[Europe/Berlin]"; "null" for NULL. */
  public String encodeToString() { return isNull ? "null" : DateTimeFormatter.ISO_ZONED_DATE_TIME.format(zdt()); }
  public BObject decodeFromString(String s) throws IOException
  {
    if (s.trim().equals("null")) return NULL;
    try
    {
      ZonedDateTime z = ZonedDateTime.parse(s.trim(), DateTimeFormatter.ISO_ZONED_DATE_TIME);
      return make(z.toInstant().toEpochMilli(), BTimeZone.getTimeZone(z.getZone().getId()));
    }
    catch (DateTimeParseException e) { throw new IOException("Invalid BAbsTime: " + s); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbsTime.class);

  private ZonedDateTime zdt() { return Instant.ofEpochMilli(millis).atZone(tz.toZoneId()); }
  private BAbsTime at(ZonedDateTime z) { return make(z.toInstant().toEpochMilli(), tz); }

  private final long millis;
  private final BTimeZone tz;
  private final boolean isNull;
}
