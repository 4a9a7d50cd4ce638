package com.renvotro.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Components whose permanent subscription on the device a view gives up.
 */
@NiagaraType
public class BNanoPermanentUnsubscriptionArg extends BNanoComponentListArg {

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoPermanentUnsubscriptionArg.class);

  //endregion Type

  public BNanoPermanentUnsubscriptionArg() {
  }

  public BNanoPermanentUnsubscriptionArg(Context cx) {
    super(cx);
  }
}
