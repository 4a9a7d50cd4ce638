package com.renvotro.nE2Link.schedules;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The days of a special event from a start date to an end date.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "start", type = "BNanoDateSchedule", defaultValue = "new BNanoDateSchedule()"),
  @NiagaraProperty(name = "end", type = "BNanoDateSchedule", defaultValue = "new BNanoDateSchedule()")
})
public class BNanoDateRangeSchedule extends BAbstractSchedule {

  //region Property "start"

  public static final Property start = newProperty(0, new BNanoDateSchedule(), null);

  public BNanoDateSchedule getStart() {
    return (BNanoDateSchedule) get(start);
  }

  public void setStart(BNanoDateSchedule v) {
    set(start, v, null);
  }

  //endregion Property "start"

  //region Property "end"

  public static final Property end = newProperty(0, new BNanoDateSchedule(), null);

  public BNanoDateSchedule getEnd() {
    return (BNanoDateSchedule) get(end);
  }

  public void setEnd(BNanoDateSchedule v) {
    set(end, v, null);
  }

  //endregion Property "end"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoDateRangeSchedule.class);

  //endregion Type

  public BNanoDateRangeSchedule() {
  }
}
