/*
 * Groups the device extension's configuration into two nested child properties, communication
 * settings and authentication settings, each stored as its own BConfig subtype. Code reaches them
 * through the typed getters, which cast the stored value back to the declared type. The
 * authentication settings in turn hold the device user with its login name and password.
 */
package com.renvotro.nE2Link;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The configuration of the device extension: communication and authentication settings.
 */
@NiagaraType
@NiagaraProperties({
  // Each default is built with new, so the slot starts with a settings object of the declared type
  // rather than null.
  @NiagaraProperty(name = "communicationSettings", type = "BNanoConfigComms", defaultValue = "new BNanoConfigComms()"),
  @NiagaraProperty(name = "authenticationSettings", type = "BNanoAuthenticationSettings", defaultValue = "new BNanoAuthenticationSettings()")
})
public class BNanoConfig extends BConfig {

  //region Property "communicationSettings"

  public static final Property communicationSettings = newProperty(0, new BNanoConfigComms(), null);

  public BNanoConfigComms getCommunicationSettings() {
    // The cast holds while only a BNanoConfigComms is put in this slot, as the typed setter does.
    return (BNanoConfigComms) get(communicationSettings);
  }

  public void setCommunicationSettings(BNanoConfigComms v) {
    set(communicationSettings, v, null);
  }

  //endregion Property "communicationSettings"

  //region Property "authenticationSettings"

  public static final Property authenticationSettings = newProperty(0, new BNanoAuthenticationSettings(), null);

  public BNanoAuthenticationSettings getAuthenticationSettings() {
    // Same pattern as the communication settings: the cast relies on the slot holding a
    // BNanoAuthenticationSettings.
    return (BNanoAuthenticationSettings) get(authenticationSettings);
  }

  public void setAuthenticationSettings(BNanoAuthenticationSettings v) {
    set(authenticationSettings, v, null);
  }

  //endregion Property "authenticationSettings"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoConfig.class);

  //endregion Type
}
