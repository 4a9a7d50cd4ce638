package com.renvotro.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A changed schedule, held as a child, with the persistent id of the nano component owning it.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "persistentId", type = "String", defaultValue = "")
})
public class BNanoScheduleChangedArg extends BNanoContextArg {

  //region Property "persistentId"

  public static final Property persistentId = newProperty(0, "", null);

  public String getPersistentId() {
    return getString(persistentId);
  }

  public void setPersistentId(String v) {
    setString(persistentId, v, null);
  }

  //endregion Property "persistentId"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoScheduleChangedArg.class);

  //endregion Type

  public BNanoScheduleChangedArg() {
  }

  public BNanoScheduleChangedArg(String persistentId, BAbstractSchedule schedule) {
    setPersistentId(persistentId);
    add("schedule", schedule);
  }

  public BAbstractSchedule getSchedule() {
    return (BAbstractSchedule) get("schedule");
  }
}
