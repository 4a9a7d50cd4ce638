package com.renvotro.nE2Link;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The Niagara representation of one nano component (function block, service, point...).
 */
@NiagaraType
public class BNanoComponent extends BNanoBaseComponent {

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoComponent.class);

  //endregion Type
}
