// Stand-in for the Niagara host API (javax.baja.sys.BDate): a calendar date (year, 0-based BMonth, day).
package javax.baja.sys;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;

public final class BDate extends BSimple
{
  public static final BDate DEFAULT = new BDate(LocalDate.of(1970, 1, 1));

  public static BDate today() { return new BDate(LocalDate.now()); }
  public static BDate make(int year, BMonth month, int day) { return new BDate(LocalDate.of(year, month.getMonthOfYear(), day)); }
  static BDate make(LocalDate d) { return new BDate(d); }

  private BDate(LocalDate d) { this.d = d; }

  public int getYear() { return d.getYear(); }
  public BMonth getMonth() { return BMonth.make(d.getMonthValue() - 1); }
  public int getDay() { return d.getDayOfMonth(); }
  public int getDayOfYear() { return d.getDayOfYear(); }
  public BWeekday getWeekday() { return BWeekday.make(d.getDayOfWeek().getValue() % 7); }
  public boolean isLeapDay() { return d.getMonthValue() == 2 && d.getDayOfMonth() == 29; }
  public boolean isAfter(BDate o) { return d.isAfter(o.d); }
  public BDate add(int days) { return new BDate(d.plusDays(days)); }

  public boolean equals(Object o) { return o instanceof BDate && ((BDate) o).d.equals(d); }
  public int hashCode() { return d.hashCode(); }
  public String toString(Context cx) { return encodeToString(); }

  public String encodeToString() { return d.toString(); }
  public BObject decodeFromString(String s) throws IOException
  {
    try { return new BDate(LocalDate.parse(s.trim())); }
    catch (DateTimeParseException e) { throw new IOException("Invalid BDate: " + s); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDate.class);

  private final LocalDate d;
}
