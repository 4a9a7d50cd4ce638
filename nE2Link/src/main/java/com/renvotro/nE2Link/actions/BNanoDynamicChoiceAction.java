package com.renvotro.nE2Link.actions;

import com.renvotro.nE2Link.choice.BDynamicChoice;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A device action whose parameter is a dynamic choice; the device gets its key.
 */
@NiagaraType
public class BNanoDynamicChoiceAction extends BNanoAction {

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoDynamicChoiceAction.class);

  //endregion Type

  public BNanoDynamicChoiceAction() {
  }

  @Override
  public BValue getParameterDefault() {
    return BDynamicChoice.DEFAULT;
  }

  @Override
  protected String toRawParameter(BValue parameter) {
    return BDynamicChoice.keyToString(((BDynamicChoice) parameter).getKey());
  }
}
