package com.renvotro.nE2Link;

import com.renvotro.nE2Link.actions.BNanoLinkInfoArg;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BLink;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A Niagara link between two nano components, kept by nav ORD and slot name so that it can be
 * sent to the device once both ends exist there.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "sourceComponentNavOrd", type = "BOrd", defaultValue = "BOrd.DEFAULT"),
  @NiagaraProperty(name = "sourceSlotName", type = "String", defaultValue = ""),
  @NiagaraProperty(name = "targetComponentNavOrd", type = "BOrd", defaultValue = "BOrd.DEFAULT"),
  @NiagaraProperty(name = "targetSlotName", type = "String", defaultValue = "")
})
public class BNiagaraLinkInfo extends BStruct {

  //region Property "sourceComponentNavOrd"

  public static final Property sourceComponentNavOrd = newProperty(0, BOrd.DEFAULT, null);

  public BOrd getSourceComponentNavOrd() {
    return (BOrd) get(sourceComponentNavOrd);
  }

  public void setSourceComponentNavOrd(BOrd v) {
    set(sourceComponentNavOrd, v, null);
  }

  //endregion Property "sourceComponentNavOrd"

  //region Property "sourceSlotName"

  public static final Property sourceSlotName = newProperty(0, "", null);

  public String getSourceSlotName() {
    return getString(sourceSlotName);
  }

  public void setSourceSlotName(String v) {
    setString(sourceSlotName, v, null);
  }

  //endregion Property "sourceSlotName"

  //region Property "targetComponentNavOrd"

  public static final Property targetComponentNavOrd = newProperty(0, BOrd.DEFAULT, null);

  public BOrd getTargetComponentNavOrd() {
    return (BOrd) get(targetComponentNavOrd);
  }

  public void setTargetComponentNavOrd(BOrd v) {
    set(targetComponentNavOrd, v, null);
  }

  //endregion Property "targetComponentNavOrd"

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

  public static final Type TYPE = Sys.loadType(BNiagaraLinkInfo.class);

  //endregion Type

  public BNiagaraLinkInfo() {
  }

  public BNiagaraLinkInfo(BLink link) {
    setSourceComponentNavOrd(link.getSourceComponent().getNavOrd());
    setSourceSlotName(link.getSourceSlotName());
    setTargetComponentNavOrd(link.getTargetComponent().getNavOrd());
    setTargetSlotName(link.getTargetSlotName());
  }

  /**
   * The link in device terms (global indices and nano slot ids), read from both ends as they are now.
   */
  public BNanoLinkInfoArg toBNanoLinkInfoArg() {
    BNanoBaseComponent source = (BNanoBaseComponent) getSourceComponentNavOrd().get(Sys.getStation());
    BNanoBaseComponent target = (BNanoBaseComponent) getTargetComponentNavOrd().get(Sys.getStation());
    return new BNanoLinkInfoArg(source.getGlobalIndex(), source.getNanoSlotId(getSourceSlotName()),
      target.getGlobalIndex(), target.getNanoSlotId(getTargetSlotName()));
  }
}
