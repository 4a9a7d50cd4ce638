/*
 * A frozen enum with two display choices for nano components in Workbench: Developer and Standard,
 * with Standard as the default.
 */
package com.renvotro.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Workbench display mode: Developer shows every property, Standard hides the non-nano ones.
 */
@NiagaraType
public final class BDisplayModeEnum extends BFrozenEnum {

  /**
   * Developer takes ordinal -1, so Standard keeps ordinal 0, the ordinal of the default choice.
   */
  public static final int DEVELOPER = -1;
  public static final int STANDARD = 0;

  public static final BDisplayModeEnum Developer = new BDisplayModeEnum(DEVELOPER);
  public static final BDisplayModeEnum Standard = new BDisplayModeEnum(STANDARD);

  private BDisplayModeEnum(int ordinal) {
    super(ordinal);
  }

  public static final BDisplayModeEnum DEFAULT = Standard;

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BDisplayModeEnum.class);

  //endregion Type
}
