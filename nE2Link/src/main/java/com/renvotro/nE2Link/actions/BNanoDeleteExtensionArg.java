package com.renvotro.nE2Link.actions;

import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.BNanoExtension;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An extension (host and extension id) being deleted in the station, to be deleted on the device.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "extensionParentOrd", type = "BOrd", defaultValue = "BOrd.DEFAULT"),
  @NiagaraProperty(name = "extensionId", type = "int", defaultValue = "-1")
})
public class BNanoDeleteExtensionArg extends BNanoContextArg {

  //region Property "extensionParentOrd"

  public static final Property extensionParentOrd = newProperty(0, BOrd.DEFAULT, null);

  public BOrd getExtensionParentOrd() {
    return (BOrd) get(extensionParentOrd);
  }

  public void setExtensionParentOrd(BOrd v) {
    set(extensionParentOrd, v, null);
  }

  //endregion Property "extensionParentOrd"

  //region Property "extensionId"

  public static final Property extensionId = newProperty(0, -1, null);

  public int getExtensionId() {
    return getInt(extensionId);
  }

  public void setExtensionId(int v) {
    setInt(extensionId, v, null);
  }

  //endregion Property "extensionId"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoDeleteExtensionArg.class);

  //endregion Type

  public BNanoDeleteExtensionArg() {
  }

  public BNanoDeleteExtensionArg(BNanoBaseComponent extensionParent, int extensionId, Context cx) {
    super(cx);
    setExtensionParentOrd(toOrd(extensionParent));
    setExtensionId(extensionId);
  }

  public BNanoBaseComponent getExtensionParent() {
    return resolve(getExtensionParentOrd());
  }

  /**
   * The extension of that id on the host, as long as it is still there.
   */
  public BNanoExtension getExtension() {
    BNanoBaseComponent host = getExtensionParent();
    return (BNanoExtension) host.get(host.getNanoExtensionProperty(getExtensionId()));
  }
}
