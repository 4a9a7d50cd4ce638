// Stand-in for the Niagara host API (javax.baja.schedule.BAbstractSchedule): base of schedule components (holds events, evaluates nothing).
package javax.baja.schedule;

import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BAbstractSchedule extends BComponent
{
  public static final Property facets = newProperty(0, BFacets.NULL, null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractSchedule.class);
}
