package com.renvotro.nE2Link.utils;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One backup as the backup manager lists it: its file name, its timestamp as text and the model of
 * the device it belongs to.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "backupName", type = "String", defaultValue = ""),
  @NiagaraProperty(name = "timestamp", type = "String", defaultValue = ""),
  @NiagaraProperty(name = "deviceModel", type = "String", defaultValue = "")
})
public class BBackupFile extends BStruct {

  // <editor-fold defaultstate="collapsed" desc="Niagara Property Slots">

  // BackupName
  /**Slot for the {@code backupName} property.
   * @see #getBackupName
   * @see #setBackupName
   */
  public static final Property backupName = newProperty(0, "", null);
  /**Get the {@code backupName} property.
   * @see #backupName
   */
  public String getBackupName() {
    return getString(backupName);
  }
  /**Set the {@code backupName} property.
   * @see #backupName
   */
  public void setBackupName(String v) {
    setString(backupName, v, null);
  }

  // Timestamp
  /**Slot for the {@code timestamp} property.
   * @see #getTimestamp
   * @see #setTimestamp
   */
  public static final Property timestamp = newProperty(0, "", null);
  /**Get the {@code timestamp} property.
   * @see #timestamp
   */
  public String getTimestamp() {
    return getString(timestamp);
  }
  /**Set the {@code timestamp} property.
   * @see #timestamp
   */
  public void setTimestamp(String v) {
    setString(timestamp, v, null);
  }

  // DeviceModel
  /**Slot for the {@code deviceModel} property.
   * @see #getDeviceModel
   * @see #setDeviceModel
   */
  public static final Property deviceModel = newProperty(0, "", null);
  /**Get the {@code deviceModel} property.
   * @see #deviceModel
   */
  public String getDeviceModel() {
    return getString(deviceModel);
  }
  /**Set the {@code deviceModel} property.
   * @see #deviceModel
   */
  public void setDeviceModel(String v) {
    setString(deviceModel, v, null);
  }

  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Type Defintion">
  @Override
  public Type getType() {
    return TYPE;
  }
  public static final Type TYPE = Sys.loadType(BBackupFile.class);
  // </editor-fold>
}
