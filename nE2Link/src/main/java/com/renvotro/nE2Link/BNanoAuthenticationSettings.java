package com.renvotro.nE2Link;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The credentials used to log in to the device.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "user", type = "BNanoUser", defaultValue = "new BNanoUser()")
})
public class BNanoAuthenticationSettings extends BConfig {

  //region Property "user"

  public static final Property user = newProperty(0, new BNanoUser(), null);

  public BNanoUser getUser() {
    return (BNanoUser) get(user);
  }

  public void setUser(BNanoUser v) {
    set(user, v, null);
  }

  //endregion Property "user"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoAuthenticationSettings.class);

  //endregion Type
}
