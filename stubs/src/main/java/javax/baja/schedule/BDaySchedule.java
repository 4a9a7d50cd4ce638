// Stand-in for the Niagara host API (javax.baja.schedule.BDaySchedule): the BTimeSchedule intervals of one day.
package javax.baja.schedule;

import javax.baja.status.BStatusValue;
import javax.baja.sys.BTime;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDaySchedule extends BAbstractSchedule
{
  public BDaySchedule() {}

  /** Adds a child BTimeSchedule "time", "time1", ... for start..finish with the value. */
  public void add(BTime start, BTime finish, BStatusValue value, Context cx)
  {
    String name = "time";
    for (int i = 1; getProperty(name) != null; i++) name = "time" + i;
    add(name, new BTimeSchedule(start, finish, value), cx);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDaySchedule.class);
}
