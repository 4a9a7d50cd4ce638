// Stand-in for the Niagara host API (javax.baja.schedule.BWeeklySchedule): seven daily schedules, sunday to saturday.
package javax.baja.schedule;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWeeklySchedule extends BAbstractSchedule
{
  public static final Property sunday = newProperty(0, new BDailySchedule(), null);
  public static final Property monday = newProperty(0, new BDailySchedule(), null);
  public static final Property tuesday = newProperty(0, new BDailySchedule(), null);
  public static final Property wednesday = newProperty(0, new BDailySchedule(), null);
  public static final Property thursday = newProperty(0, new BDailySchedule(), null);
  public static final Property friday = newProperty(0, new BDailySchedule(), null);
  public static final Property saturday = newProperty(0, new BDailySchedule(), null);
  private static final Property[] DAYS = { sunday, monday, tuesday, wednesday, thursday, friday, saturday };

  public BWeeklySchedule() {}

  /** The daily schedule of a weekday: BWeekday ordinal 0 (sunday) .. 6; 7 is sunday too (ISO numbering). */
  public BDailySchedule schedule(int weekday) { return (BDailySchedule) get(DAYS[Math.floorMod(weekday, 7)]); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWeeklySchedule.class);
}
