package com.renvotro.nE2Link.jobs;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Which controller log to fetch: the controller (by ORD) and an optional time window.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "controllerOrd", type = "BOrd", defaultValue = "BOrd.DEFAULT", flags = Flags.HIDDEN),
  @NiagaraProperty(name = "startTime", type = "BAbsTime", defaultValue = "BAbsTime.NULL"),
  @NiagaraProperty(name = "endTime", type = "BAbsTime", defaultValue = "BAbsTime.NULL")
})
public class BLogFilter extends BComponent {

  //region Property "controllerOrd"

  public static final Property controllerOrd = newProperty(Flags.HIDDEN, BOrd.DEFAULT, null);

  public BOrd getControllerOrd() {
    return (BOrd) get(controllerOrd);
  }

  public void setControllerOrd(BOrd v) {
    set(controllerOrd, v, null);
  }

  //endregion Property "controllerOrd"

  //region Property "startTime"

  public static final Property startTime = newProperty(0, BAbsTime.NULL, null);

  public BAbsTime getStartTime() {
    return (BAbsTime) get(startTime);
  }

  public void setStartTime(BAbsTime v) {
    set(startTime, v, null);
  }

  //endregion Property "startTime"

  //region Property "endTime"

  public static final Property endTime = newProperty(0, BAbsTime.NULL, null);

  public BAbsTime getEndTime() {
    return (BAbsTime) get(endTime);
  }

  public void setEndTime(BAbsTime v) {
    set(endTime, v, null);
  }

  //endregion Property "endTime"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BLogFilter.class);

  //endregion Type

  public BLogFilter() {
  }
}
