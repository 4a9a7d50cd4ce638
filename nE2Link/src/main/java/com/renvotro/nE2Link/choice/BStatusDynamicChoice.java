/*
 * Wraps a BDynamicChoice with a status so it can be carried like other status values. The value
 * defaults to BDynamicChoice.DEFAULT, and the shown text is the choice's own text, which its range
 * supplies.
 */
package com.renvotro.nE2Link.choice;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A dynamic choice with a status.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "value", type = "BDynamicChoice", defaultValue = "BDynamicChoice.DEFAULT")
})
public class BStatusDynamicChoice extends BStatusValue {

  //region Property "value"

  public static final Property value = newProperty(0, BDynamicChoice.DEFAULT, null);

  public BDynamicChoice getValue() {
    return (BDynamicChoice) get(value);
  }

  public void setValue(BDynamicChoice v) {
    set(value, v, null);
  }

  //endregion Property "value"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BStatusDynamicChoice.class);

  //endregion Type

  public BStatusDynamicChoice() {
  }

  public BStatusDynamicChoice(BDynamicChoice value) {
    setValue(value);
  }

  // Sets the value before the status. The one-argument form leaves the status at whatever
  // BStatusValue starts with.
  public BStatusDynamicChoice(BDynamicChoice value, BStatus status) {
    setValue(value);
    setStatus(status);
  }

  @Override
  public String valueToString(Context cx) {
    // Delegates to the choice, so the text shown is the range's display tag for the key rather
    // than the raw key.
    return getValue().toString(cx);
  }
}
