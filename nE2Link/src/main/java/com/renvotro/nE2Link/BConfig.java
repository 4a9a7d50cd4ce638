package com.renvotro.nE2Link;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Base of the configuration components of the device extension.
 */
@NiagaraType
public abstract class BConfig extends BComponent {

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BConfig.class);

  //endregion Type
}
