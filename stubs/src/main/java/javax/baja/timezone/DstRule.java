// Stand-in for the Niagara host API (javax.baja.timezone.DstRule): one yearly daylight saving transition, from java.time's ZoneOffsetTransitionRule.
package javax.baja.timezone;

import java.io.IOException;
import java.time.Month;
import java.time.zone.ZoneOffsetTransitionRule;
import java.time.zone.ZoneOffsetTransitionRule.TimeDefinition;
import javax.baja.sys.BMonth;
import javax.baja.sys.BTime;
import javax.baja.sys.BWeekday;

/**
 * Day modes: DAY_OF_MONTH (0) = getDay() of the month; WEEK_OF_MONTH (-1) = getWeekday() in week getWeek()
 * of the month (0 = first .. 3 = fourth, LAST_WEEK = last); WEEKDAY_ON_OR_AFTER (1) = first getWeekday()
 * on or after getDay(). The time is wall, standard or UTC time; asWallTimeRule gives wall time.
 */
public final class DstRule
{
  public static final int WEEK_OF_MONTH = -1, DAY_OF_MONTH = 0, WEEKDAY_ON_OR_AFTER = 1;
  public static final int LAST_WEEK = 4;
  public static final int WALL_TIME = 0, STANDARD_TIME = 1, UTC_TIME = 2;

  DstRule(ZoneOffsetTransitionRule r)
  {
    Month m = r.getMonth();
    int ind = r.getDayOfMonthIndicator();
    int len = m.length(false);
    month = BMonth.make(m.getValue() - 1);
    weekday = r.getDayOfWeek() == null ? BWeekday.sunday : BWeekday.make(r.getDayOfWeek().getValue() % 7);
    if (r.getDayOfWeek() == null) { dayMode = DAY_OF_MONTH; day = ind > 0 ? ind : len + ind + 1; week = 0; }
    else if (ind == -1) { dayMode = WEEK_OF_MONTH; week = LAST_WEEK; day = 1; }
    else if (ind > 0 && ind <= 22 && (ind - 1) % 7 == 0) { dayMode = WEEK_OF_MONTH; week = (ind - 1) / 7; day = ind; }
    else { dayMode = WEEKDAY_ON_OR_AFTER; day = ind > 0 ? ind : len + ind + 1 - 6; week = 0; }  // "on or before D" = "on or after D-6"
    timeMillis = r.isMidnightEndOfDay() ? 86_400_000 : r.getLocalTime().toSecondOfDay() * 1000;
    TimeDefinition td = r.getTimeDefinition();
    timeMode = td == TimeDefinition.UTC ? UTC_TIME : td == TimeDefinition.STANDARD ? STANDARD_TIME : WALL_TIME;
    normalize();
  }

  private DstRule(DstRule o, int timeMillis)
  {
    month = o.month; dayMode = o.dayMode; day = o.day; weekday = o.weekday; week = o.week;
    this.timeMillis = timeMillis; timeMode = WALL_TIME;
    normalize();
  }

  /** This rule with its time as local wall time; which = 0 for a daylight start rule, 1 for an end rule. */
  public DstRule asWallTimeRule(int which, BTimeZone tz)
  {
    if (timeMode == WALL_TIME) return this;
    int std = tz.getUtcOffset();
    int before = which == 0 ? std : std + tz.getDaylightAdjustment();  // offset in force just before the transition
    return new DstRule(this, timeMillis + (timeMode == UTC_TIME ? before : before - std));
  }

  public BMonth getMonth() { return month; }
  public int getDayMode() { return dayMode; }
  public int getDay() { return day; }
  public BWeekday getWeekday() { return weekday; }
  public int getWeek() { return week; }
  public BTime getTime() { return BTime.make(timeMillis / 3_600_000, timeMillis / 60_000 % 60, timeMillis / 1000 % 60); }

  /** e.g. "march lastWeek sunday 01:00:00 utc", "october 8 02:00:00 wall", "april sunday>=15 02:00:00 standard". */
  public String encodeToString() throws IOException
  {
    String d = dayMode == DAY_OF_MONTH ? String.valueOf(day)
      : dayMode == WEEKDAY_ON_OR_AFTER ? weekday.getTag() + ">=" + day
      : (week == LAST_WEEK ? "lastWeek " : "week" + (week + 1) + " ") + weekday.getTag();
    String t = getTime().encodeToString().substring(0, 8);
    return month.getTag() + " " + d + " " + t + " " + (timeMode == UTC_TIME ? "utc" : timeMode == STANDARD_TIME ? "standard" : "wall");
  }

  // Moves a time outside 00:00..23:59:59 onto the previous/next day (weekday rules keep their week).
  private void normalize()
  {
    int shift = Math.floorDiv(timeMillis, 86_400_000);
    if (shift == 0) return;
    timeMillis = Math.floorMod(timeMillis, 86_400_000);
    if (dayMode != WEEK_OF_MONTH) day += shift;
    if (dayMode != DAY_OF_MONTH) weekday = BWeekday.make(Math.floorMod(weekday.getOrdinal() + shift, 7));
  }

  private final BMonth month;
  private final int dayMode;
  private int day;
  private BWeekday weekday;
  private final int week;
  private int timeMillis;
  private final int timeMode;
}
