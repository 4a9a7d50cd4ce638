/*
 * A device action with a boolean parameter: it supplies false as the parameter default and sends
 * its parameter to the device as the text "true" or "false".
 */
package com.renvotro.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A device action with a boolean parameter.
 */
@NiagaraType
public class BNanoBooleanAction extends BNanoAction {

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoBooleanAction.class);

  //endregion Type

  public BNanoBooleanAction() {
  }

  @Override
  public BValue getParameterDefault() {
    // This default is never null, so BNanoAction.invoke always sends a parameter, and sends false
    // when the caller gives none.
    return BBoolean.FALSE;
  }

  @Override
  protected String toRawParameter(BValue parameter) {
    // Example: BBoolean.TRUE becomes "true".
    return String.valueOf(((BBoolean) parameter).getBoolean());
  }
}
