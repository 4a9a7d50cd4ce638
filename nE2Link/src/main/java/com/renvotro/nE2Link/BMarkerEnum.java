package com.renvotro.nE2Link;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The marker of a nano component (none is set so far).
 */
@NiagaraType
public final class BMarkerEnum extends BFrozenEnum {

  public static final int NONE = 0;

  public static final BMarkerEnum none = new BMarkerEnum(NONE);

  private BMarkerEnum(int ordinal) {
    super(ordinal);
  }

  public static final BMarkerEnum DEFAULT = none;

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BMarkerEnum.class);

  //endregion Type
}
