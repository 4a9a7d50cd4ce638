/*
 * Describes an extension just added in the station under a nano component, so that the device can
 * be told to create it. The parent component and the extension are each stored as an ORD through
 * the inherited toOrd, and the caller's context goes to the base argument. When the argument is
 * handled, getExtensionParent and getExtension resolve the two ORDs back into components.
 */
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
 * An extension just added in the station to a nano component, to be created on the device.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "extensionParentOrd", type = "BOrd", defaultValue = "BOrd.DEFAULT"),
  @NiagaraProperty(name = "extensionOrd", type = "BOrd", defaultValue = "BOrd.DEFAULT")
})
public class BNanoAddExtensionArg extends BNanoContextArg {

  //region Property "extensionParentOrd"

  public static final Property extensionParentOrd = newProperty(0, BOrd.DEFAULT, null);

  public BOrd getExtensionParentOrd() {
    return (BOrd) get(extensionParentOrd);
  }

  public void setExtensionParentOrd(BOrd v) {
    set(extensionParentOrd, v, null);
  }

  //endregion Property "extensionParentOrd"

  //region Property "extensionOrd"

  public static final Property extensionOrd = newProperty(0, BOrd.DEFAULT, null);

  public BOrd getExtensionOrd() {
    return (BOrd) get(extensionOrd);
  }

  public void setExtensionOrd(BOrd v) {
    set(extensionOrd, v, null);
  }

  //endregion Property "extensionOrd"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoAddExtensionArg.class);

  //endregion Type

  public BNanoAddExtensionArg() {
  }

  // Both ORDs are captured now, from where the two components stand at construction.
  public BNanoAddExtensionArg(BNanoBaseComponent extensionParent, BNanoExtension extension, Context cx) {
    super(cx);
    setExtensionParentOrd(toOrd(extensionParent));
    setExtensionOrd(toOrd(extension));
  }

  public BNanoBaseComponent getExtensionParent() {
    return resolve(getExtensionParentOrd());
  }

  public BNanoExtension getExtension() {
    // If the stored ORD leads to a component that is not a BNanoExtension, the cast throws
    // ClassCastException.
    return (BNanoExtension) resolve(getExtensionOrd());
  }
}
