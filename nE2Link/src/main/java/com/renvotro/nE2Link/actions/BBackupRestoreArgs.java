package com.renvotro.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Names a backup (for a restore as "name:withIpSettings") and selects the backups on the
 * device (true) or in the station (false).
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "backupFile", type = "String", defaultValue = ""),
  @NiagaraProperty(name = "takeFromDevice", type = "boolean", defaultValue = "true")
})
public class BBackupRestoreArgs extends BNanoContextArg {

  //region Property "backupFile"

  public static final Property backupFile = newProperty(0, "", null);

  public String getBackupFile() {
    return getString(backupFile);
  }

  public void setBackupFile(String v) {
    setString(backupFile, v, null);
  }

  //endregion Property "backupFile"

  //region Property "takeFromDevice"

  public static final Property takeFromDevice = newProperty(0, true, null);

  public boolean getTakeFromDevice() {
    return getBoolean(takeFromDevice);
  }

  public void setTakeFromDevice(boolean v) {
    setBoolean(takeFromDevice, v, null);
  }

  //endregion Property "takeFromDevice"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BBackupRestoreArgs.class);

  //endregion Type

  public BBackupRestoreArgs() {
  }

  public BBackupRestoreArgs(boolean takeFromDevice) {
    setTakeFromDevice(takeFromDevice);
  }

  public BBackupRestoreArgs(String backupFile, boolean takeFromDevice) {
    setBackupFile(backupFile);
    setTakeFromDevice(takeFromDevice);
  }
}
