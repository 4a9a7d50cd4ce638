package com.renvotro.nE2Link;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The container holding the nano applications.
 */
@NiagaraType
public class BNanoApplicationContainer extends BNanoContainer {

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoApplicationContainer.class);

  //endregion Type
}
