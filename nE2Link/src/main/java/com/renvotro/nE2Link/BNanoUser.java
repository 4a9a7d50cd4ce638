package com.renvotro.nE2Link;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A device user: the login name is its nano name.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "password", type = "BNanoPassword", defaultValue = "BNanoPassword.DEFAULT")
})
public class BNanoUser extends BNanoBaseNamed {

  //region Property "password"

  public static final Property password = newProperty(0, BNanoPassword.DEFAULT, null);

  public BNanoPassword getPassword() {
    return (BNanoPassword) get(password);
  }

  public void setPassword(BNanoPassword v) {
    set(password, v, null);
  }

  //endregion Property "password"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoUser.class);

  //endregion Type
}
