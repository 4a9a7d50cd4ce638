/*
 * Packages a property write for a nano component. The component is kept as a handle ORD, the
 * property by name, and the old and new values as dynamic children named oldValue and newValue.
 * The getters resolve the ORD against the station and look the property up again by name, so a
 * handler works from the live component rather than from the objects passed in. The constructor
 * takes no Context, so callContext stays at BFacets.NULL.
 */
package com.renvotro.nE2Link.actions;

import com.renvotro.nE2Link.BNanoBaseComponent;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A property write to send to the device: the component, the property, the value it replaced
 * (restored when the device refuses) and the new value.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "sourceComponentOrd", type = "BOrd", defaultValue = "BOrd.DEFAULT"),
  @NiagaraProperty(name = "changedPropertyName", type = "String", defaultValue = "")
})
public class BNanoPropertyChangedArg extends BNanoContextArg {

  //region Property "sourceComponentOrd"

  public static final Property sourceComponentOrd = newProperty(0, BOrd.DEFAULT, null);

  public BOrd getSourceComponentOrd() {
    return (BOrd) get(sourceComponentOrd);
  }

  public void setSourceComponentOrd(BOrd v) {
    set(sourceComponentOrd, v, null);
  }

  //endregion Property "sourceComponentOrd"

  //region Property "changedPropertyName"

  public static final Property changedPropertyName = newProperty(0, "", null);

  public String getChangedPropertyName() {
    return getString(changedPropertyName);
  }

  public void setChangedPropertyName(String v) {
    setString(changedPropertyName, v, null);
  }

  //endregion Property "changedPropertyName"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoPropertyChangedArg.class);

  //endregion Type

  public BNanoPropertyChangedArg() {
  }

  // Each value is added as a newCopy, so the argument holds its own children apart from the
  // caller's values. A null value adds no child, and a null property is stored as an empty name.
  public BNanoPropertyChangedArg(BNanoBaseComponent sourceComponent, Property changedProperty, BValue oldValue, BValue newValue) {
    setSourceComponentOrd(toOrd(sourceComponent));
    setChangedPropertyName(changedProperty == null ? "" : changedProperty.getName());
    if (oldValue != null) {
      add("oldValue", oldValue.newCopy());
    }
    if (newValue != null) {
      add("newValue", newValue.newCopy());
    }
  }

  public BNanoBaseComponent getSourceComponent() {
    return resolve(getSourceComponentOrd());
  }

  // When no component was stored, getSourceComponent returns null and this call throws
  // NullPointerException.
  public Property getChangedProperty() {
    return getSourceComponent().getProperty(getChangedPropertyName());
  }

  // Null when no old value was passed, because the child was then never added; getNewValue behaves
  // the same way.
  public BValue getOldValue() {
    return get("oldValue");
  }

  public BValue getNewValue() {
    return get("newValue");
  }
}
