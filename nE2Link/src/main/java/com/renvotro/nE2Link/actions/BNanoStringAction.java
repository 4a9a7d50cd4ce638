/*
 * Supplies the text form of a device action: BString.DEFAULT as the default parameter, and the
 * parameter's text passed on to the device as is.
 */
package com.renvotro.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A device action with a string parameter.
 */
@NiagaraType
public class BNanoStringAction extends BNanoAction {

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoStringAction.class);

  //endregion Type

  public BNanoStringAction() {
  }

  @Override
  public BValue getParameterDefault() {
    return BString.DEFAULT;
  }

  @Override
  protected String toRawParameter(BValue parameter) {
    // No quoting or escaping is added, so the raw value is exactly the BString's content. A
    // parameter that is not a BString throws ClassCastException.
    return ((BString) parameter).getString();
  }
}
