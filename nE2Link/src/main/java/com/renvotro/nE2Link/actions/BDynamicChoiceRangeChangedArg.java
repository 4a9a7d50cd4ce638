/*
 * Carries a proposed labels range for one nano component as an action argument. The component is
 * stored as an ORD through the inherited toOrd and found again through getSourceComponent. The
 * range travels as pendingValue, apart from the component, so the component's current range is
 * left as it was while the argument is in flight.
 */
package com.renvotro.nE2Link.actions;

import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.choice.BDynamicChoiceRange;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A new labels range for a component; it is written to the component only after the device
 * accepted it.
 */
@NiagaraType
@NiagaraProperties({
  // An ORD is a simple value, so the struct copies and encodes without holding a reference to the
  // live component.
  @NiagaraProperty(name = "sourceComponentOrd", type = "BOrd", defaultValue = "BOrd.DEFAULT"),
  @NiagaraProperty(name = "pendingValue", type = "BDynamicChoiceRange", defaultValue = "BDynamicChoiceRange.DEFAULT")
})
public class BDynamicChoiceRangeChangedArg extends BNanoContextArg {

  //region Property "sourceComponentOrd"

  public static final Property sourceComponentOrd = newProperty(0, BOrd.DEFAULT, null);

  public BOrd getSourceComponentOrd() {
    return (BOrd) get(sourceComponentOrd);
  }

  public void setSourceComponentOrd(BOrd v) {
    set(sourceComponentOrd, v, null);
  }

  //endregion Property "sourceComponentOrd"

  //region Property "pendingValue"

  public static final Property pendingValue = newProperty(0, BDynamicChoiceRange.DEFAULT, null);

  public BDynamicChoiceRange getPendingValue() {
    return (BDynamicChoiceRange) get(pendingValue);
  }

  public void setPendingValue(BDynamicChoiceRange v) {
    set(pendingValue, v, null);
  }

  //endregion Property "pendingValue"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BDynamicChoiceRangeChangedArg.class);

  //endregion Type

  public BDynamicChoiceRangeChangedArg() {
  }

  // The ORD is taken at construction and reflects where the component stood at that moment.
  public BDynamicChoiceRangeChangedArg(BNanoBaseComponent sourceComponent, BDynamicChoiceRange pendingValue) {
    setSourceComponentOrd(toOrd(sourceComponent));
    setPendingValue(pendingValue);
  }

  // The ORD is resolved on each call, so the result is whatever component is found at that ORD at
  // call time.
  public BNanoBaseComponent getSourceComponent() {
    return resolve(getSourceComponentOrd());
  }
}
