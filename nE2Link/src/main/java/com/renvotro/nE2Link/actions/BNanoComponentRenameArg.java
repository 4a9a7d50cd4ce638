/*
 * Carries a rename request for one nano component: the constructor stores the caller's context
 * facets through the base class, turns the component into its handle ORD and keeps the new name as
 * plain text. A handler later calls getComponent to resolve that ORD against the running station,
 * and gets null when no component was given.
 */
package com.renvotro.nE2Link.actions;

import com.renvotro.nE2Link.BNanoBaseComponent;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A component rename to make on the device: the component and its new nano name.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "componentOrd", type = "BOrd", defaultValue = "BOrd.DEFAULT"),
  @NiagaraProperty(name = "newName", type = "String", defaultValue = "")
})
public class BNanoComponentRenameArg extends BNanoContextArg {

  //region Property "componentOrd"

  public static final Property componentOrd = newProperty(0, BOrd.DEFAULT, null);

  public BOrd getComponentOrd() {
    return (BOrd) get(componentOrd);
  }

  public void setComponentOrd(BOrd v) {
    set(componentOrd, v, null);
  }

  //endregion Property "componentOrd"

  //region Property "newName"

  public static final Property newName = newProperty(0, "", null);

  public String getNewName() {
    return getString(newName);
  }

  public void setNewName(String v) {
    setString(newName, v, null);
  }

  //endregion Property "newName"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoComponentRenameArg.class);

  //endregion Type

  public BNanoComponentRenameArg() {
  }

  // A null cx leaves callContext at BFacets.NULL, and a null component is stored as BOrd.DEFAULT.
  // The new name is stored without any check.
  public BNanoComponentRenameArg(BNanoBaseComponent component, String newName, Context cx) {
    super(cx);
    setComponentOrd(toOrd(component));
    setNewName(newName);
  }

  // Resolves the stored ORD on each call, so the result is whatever the station holds under that
  // handle at call time.
  public BNanoBaseComponent getComponent() {
    return resolve(getComponentOrd());
  }
}
