package com.renvotro.nE2Link;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A link described by names: source component persistent id and slot name, target slot name.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "sourceComponentPersistentId", type = "String", defaultValue = ""),
  @NiagaraProperty(name = "sourceSlotName", type = "String", defaultValue = ""),
  @NiagaraProperty(name = "targetSlotName", type = "String", defaultValue = "")
})
public class BLinkInfo extends BStruct {

  //region Property "sourceComponentPersistentId"

  public static final Property sourceComponentPersistentId = newProperty(0, "", null);

  public String getSourceComponentPersistentId() {
    return getString(sourceComponentPersistentId);
  }

  public void setSourceComponentPersistentId(String v) {
    setString(sourceComponentPersistentId, v, null);
  }

  //endregion Property "sourceComponentPersistentId"

  //region Property "sourceSlotName"

  public static final Property sourceSlotName = newProperty(0, "", null);

  public String getSourceSlotName() {
    return getString(sourceSlotName);
  }

  public void setSourceSlotName(String v) {
    setString(sourceSlotName, v, null);
  }

  //endregion Property "sourceSlotName"

  //region Property "targetSlotName"

  public static final Property targetSlotName = newProperty(0, "", null);

  public String getTargetSlotName() {
    return getString(targetSlotName);
  }

  public void setTargetSlotName(String v) {
    setString(targetSlotName, v, null);
  }

  //endregion Property "targetSlotName"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BLinkInfo.class);

  //endregion Type
}
