package com.renvotro.nE2Link;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BWorker;

/**
 * The workers running the asynchronous actions of the device extension: one for the
 * subscription actions, one for all others.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "subscriptionWorker", type = "BWorker", defaultValue = "new BWorker()"),
  @NiagaraProperty(name = "mainPoolWorker", type = "BWorker", defaultValue = "new BWorker()")
})
public class BAsyncConfig extends BConfig {

  //region Property "subscriptionWorker"

  public static final Property subscriptionWorker = newProperty(0, new BWorker(), null);

  public BWorker getSubscriptionWorker() {
    return (BWorker) get(subscriptionWorker);
  }

  public void setSubscriptionWorker(BWorker v) {
    set(subscriptionWorker, v, null);
  }

  //endregion Property "subscriptionWorker"

  //region Property "mainPoolWorker"

  public static final Property mainPoolWorker = newProperty(0, new BWorker(), null);

  public BWorker getMainPoolWorker() {
    return (BWorker) get(mainPoolWorker);
  }

  public void setMainPoolWorker(BWorker v) {
    set(mainPoolWorker, v, null);
  }

  //endregion Property "mainPoolWorker"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BAsyncConfig.class);

  //endregion Type

  public BAsyncConfig() {
  }
}
