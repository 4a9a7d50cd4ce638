/*
 * Lists the kinds a message notification can have, as a frozen enum of three ordinals with one
 * shared instance for each.
 */
package com.renvotro.nE2Link.notifications;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The kind of a message notification.
 */
@NiagaraType
public final class BMessageTypeEnum extends BFrozenEnum {

  public static final int ERROR = 0;
  public static final int DEVICE_DISCONNECTED = 1;
  public static final int INVALID_LINK_NANO_NIAGARA = 2;

  /**
   * BMessageNotification logs error at SEVERE and every other kind at WARNING, and builds its
   * lexicon keys from the kind's tag.
   */
  public static final BMessageTypeEnum error = new BMessageTypeEnum(ERROR);
  public static final BMessageTypeEnum deviceDisconnected = new BMessageTypeEnum(DEVICE_DISCONNECTED);
  public static final BMessageTypeEnum invalidLinkNanoNiagara = new BMessageTypeEnum(INVALID_LINK_NANO_NIAGARA);

  private BMessageTypeEnum(int ordinal) {
    super(ordinal);
  }

  /**
   * The default of BMessageNotification's messageType property.
   */
  public static final BMessageTypeEnum DEFAULT = error;

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BMessageTypeEnum.class);

  //endregion Type
}
