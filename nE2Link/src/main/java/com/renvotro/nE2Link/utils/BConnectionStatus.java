/*
 * Frozen Niagara enum for the connection state of the device extension, with five states from
 * connected (0) to permanentlyDisconnected (4) and no make method of its own.
 */
package com.renvotro.nE2Link.utils;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Connection state of the device extension.
 */
@NiagaraType
public final class BConnectionStatus extends BFrozenEnum {

  /**
   * Each int is passed to the constructor of the matching instance below, so the ints and the
   * instances have to stay paired.
   */
  public static final int CONNECTED = 0;
  public static final int CONNECTING = 1;
  public static final int DISCONNECTED = 2;
  public static final int DISCONNECTING = 3;
  public static final int PERMANENTLY_DISCONNECTED = 4;

  public static final BConnectionStatus connected = new BConnectionStatus(CONNECTED);
  public static final BConnectionStatus connecting = new BConnectionStatus(CONNECTING);
  public static final BConnectionStatus disconnected = new BConnectionStatus(DISCONNECTED);
  public static final BConnectionStatus disconnecting = new BConnectionStatus(DISCONNECTING);
  public static final BConnectionStatus permanentlyDisconnected = new BConnectionStatus(PERMANENTLY_DISCONNECTED);

  private BConnectionStatus(int ordinal) {
    super(ordinal);
  }

  /**
   * The default is disconnected, ordinal 2, not the ordinal-0 connected.
   */
  public static final BConnectionStatus DEFAULT = disconnected;

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BConnectionStatus.class);

  //endregion Type
}
