// Stand-in for the Niagara host API (javax.baja.schedule.BDailySchedule): a day schedule and the days it applies to.
package javax.baja.schedule;

import javax.baja.status.BStatusValue;
import javax.baja.sys.BTime;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDailySchedule extends BAbstractSchedule
{
  public static final Property days = newProperty(0, new BCompositeSchedule(), null);
  public static final Property day = newProperty(0, new BDaySchedule(), null);

  public BAbstractSchedule getDays() { return (BAbstractSchedule) get(days); }
  public void setDays(BAbstractSchedule v) { set(days, v, null); }
  public BDaySchedule getDay() { return (BDaySchedule) get(day); }

  public BDailySchedule() {}

  /** Adds an interval to the day schedule. */
  public void add(BTime start, BTime finish, BStatusValue value, Context cx) { getDay().add(start, finish, value, cx); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDailySchedule.class);
}
