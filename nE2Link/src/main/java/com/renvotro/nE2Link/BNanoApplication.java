package com.renvotro.nE2Link;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The root container of a nano application.
 */
@NiagaraType
public class BNanoApplication extends BNanoContainer {

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoApplication.class);

  //endregion Type
}
