package com.renvotro.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The time and time zone to set on the device, and whether to restart it afterwards.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "desiredTime", type = "BAbsTime", defaultValue = "BAbsTime.NULL"),
  @NiagaraProperty(name = "desiredTimezone", type = "String", defaultValue = ""),
  @NiagaraProperty(name = "restartDevice", type = "boolean", defaultValue = "false")
})
public class BNanoTimeChangeArg extends BNanoContextArg {

  //region Property "desiredTime"

  public static final Property desiredTime = newProperty(0, BAbsTime.NULL, null);

  public BAbsTime getDesiredTime() {
    return (BAbsTime) get(desiredTime);
  }

  public void setDesiredTime(BAbsTime v) {
    set(desiredTime, v, null);
  }

  //endregion Property "desiredTime"

  //region Property "desiredTimezone"

  public static final Property desiredTimezone = newProperty(0, "", null);

  public String getDesiredTimezone() {
    return getString(desiredTimezone);
  }

  public void setDesiredTimezone(String v) {
    setString(desiredTimezone, v, null);
  }

  //endregion Property "desiredTimezone"

  //region Property "restartDevice"

  public static final Property restartDevice = newProperty(0, false, null);

  public boolean getRestartDevice() {
    return getBoolean(restartDevice);
  }

  public void setRestartDevice(boolean v) {
    setBoolean(restartDevice, v, null);
  }

  //endregion Property "restartDevice"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoTimeChangeArg.class);

  //endregion Type

  public BNanoTimeChangeArg() {
  }
}
