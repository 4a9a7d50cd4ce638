// Stand-in for the Niagara host API (javax.baja.schedule.BTimeSchedule): one start..finish interval of a day carrying a value.
package javax.baja.schedule;

import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BTimeSchedule extends BAbstractSchedule
{
  public static final Property start = newProperty(0, BTime.MIDNIGHT, null);
  public static final Property finish = newProperty(0, BTime.MIDNIGHT, null);
  public static final Property effectiveValue = newProperty(0, new BStatusNumeric(), null);

  public BTime getStart() { return (BTime) get(start); }
  public void setStart(BTime v) { set(start, v, null); }
  public BTime getFinish() { return (BTime) get(finish); }
  public void setFinish(BTime v) { set(finish, v, null); }
  public BStatusValue getEffectiveValue() { return (BStatusValue) get(effectiveValue); }
  public void setEffectiveValue(BStatusValue v) { set(effectiveValue, v, null); }

  public BTimeSchedule() {}
  public BTimeSchedule(BTime s, BTime f, BStatusValue v) { setStart(s); setFinish(f); setEffectiveValue(v); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTimeSchedule.class);
}
