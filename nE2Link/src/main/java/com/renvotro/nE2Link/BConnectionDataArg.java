package com.renvotro.nE2Link;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The arguments of the connect action: address, credentials, and whether to reload the
 * application and remember the address and credentials.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "ipAddress", type = "String", defaultValue = ""),
  @NiagaraProperty(name = "port", type = "int", defaultValue = "88"),
  @NiagaraProperty(name = "userName", type = "String", defaultValue = ""),
  @NiagaraProperty(name = "password", type = "BNanoPassword", defaultValue = "BNanoPassword.DEFAULT"),
  @NiagaraProperty(name = "reloadApplication", type = "boolean", defaultValue = "true"),
  @NiagaraProperty(name = "rememberIpAddress", type = "boolean", defaultValue = "true"),
  @NiagaraProperty(name = "rememberUserAndPassword", type = "boolean", defaultValue = "true")
})
public class BConnectionDataArg extends BStruct {

  //region Property "ipAddress"

  public static final Property ipAddress = newProperty(0, "", null);

  public String getIpAddress() {
    return getString(ipAddress);
  }

  public void setIpAddress(String v) {
    setString(ipAddress, v, null);
  }

  //endregion Property "ipAddress"

  //region Property "port"

  public static final Property port = newProperty(0, 88, null);

  public int getPort() {
    return getInt(port);
  }

  public void setPort(int v) {
    setInt(port, v, null);
  }

  //endregion Property "port"

  //region Property "userName"

  public static final Property userName = newProperty(0, "", null);

  public String getUserName() {
    return getString(userName);
  }

  public void setUserName(String v) {
    setString(userName, v, null);
  }

  //endregion Property "userName"

  //region Property "password"

  public static final Property password = newProperty(0, BNanoPassword.DEFAULT, null);

  public BNanoPassword getPassword() {
    return (BNanoPassword) get(password);
  }

  public void setPassword(BNanoPassword v) {
    set(password, v, null);
  }

  //endregion Property "password"

  //region Property "reloadApplication"

  public static final Property reloadApplication = newProperty(0, true, null);

  public boolean getReloadApplication() {
    return getBoolean(reloadApplication);
  }

  public void setReloadApplication(boolean v) {
    setBoolean(reloadApplication, v, null);
  }

  //endregion Property "reloadApplication"

  //region Property "rememberIpAddress"

  public static final Property rememberIpAddress = newProperty(0, true, null);

  public boolean getRememberIpAddress() {
    return getBoolean(rememberIpAddress);
  }

  public void setRememberIpAddress(boolean v) {
    setBoolean(rememberIpAddress, v, null);
  }

  //endregion Property "rememberIpAddress"

  //region Property "rememberUserAndPassword"

  public static final Property rememberUserAndPassword = newProperty(0, true, null);

  public boolean getRememberUserAndPassword() {
    return getBoolean(rememberUserAndPassword);
  }

  public void setRememberUserAndPassword(boolean v) {
    setBoolean(rememberUserAndPassword, v, null);
  }

  //endregion Property "rememberUserAndPassword"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BConnectionDataArg.class);

  //endregion Type

  /**
   * The address as "ip:port".
   */
  public String getAddress() {
    return getIpAddress() + ":" + getPort();
  }
}
