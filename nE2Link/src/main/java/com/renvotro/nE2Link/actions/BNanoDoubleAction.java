/*
 * Supplies the numeric form of a device action: a zero default parameter, and a conversion of that
 * BDouble to the text sent to the device.
 */
package com.renvotro.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BDouble;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A device action with a numeric parameter.
 */
@NiagaraType
public class BNanoDoubleAction extends BNanoAction {

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoDoubleAction.class);

  //endregion Type

  public BNanoDoubleAction() {
  }

  @Override
  public BValue getParameterDefault() {
    return BDouble.make(0);
  }

  @Override
  protected String toRawParameter(BValue parameter) {
    // String.valueOf gives Java's double text, so a parameter of 2 is sent as "2.0". A parameter
    // that is not a BDouble throws ClassCastException.
    return String.valueOf(((BDouble) parameter).getDouble());
  }
}
