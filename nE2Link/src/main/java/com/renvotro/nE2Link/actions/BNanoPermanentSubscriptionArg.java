package com.renvotro.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Components a view wants kept subscribed on the device.
 */
@NiagaraType
public class BNanoPermanentSubscriptionArg extends BNanoComponentListArg {

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoPermanentSubscriptionArg.class);

  //endregion Type

  public BNanoPermanentSubscriptionArg() {
  }

  public BNanoPermanentSubscriptionArg(Context cx) {
    super(cx);
  }
}
