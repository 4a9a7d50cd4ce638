// Stand-in for the Niagara host API (javax.baja.schedule.BCompositeSchedule): a schedule made of child schedules.
package javax.baja.schedule;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BCompositeSchedule extends BAbstractSchedule
{
  public BCompositeSchedule() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCompositeSchedule.class);
}
