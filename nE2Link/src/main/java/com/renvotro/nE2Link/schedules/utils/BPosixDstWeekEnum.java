/*
 * A frozen Niagara enum for the week-of-month field of a POSIX TZ daylight-saving rule, with
 * ordinals 0 to 5. make(n) returns the shared instance from the range; for example, make(5) gives
 * last.
 */
package com.renvotro.nE2Link.schedules.utils;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Week-of-month occurrence of a POSIX TZ daylight-saving rule (5 is the last one).
 */
@NiagaraType
public final class BPosixDstWeekEnum extends BFrozenEnum {

  /**
   * NONE is ordinal 0 and the default; 1 to 4 pick the first to fourth occurrence of the weekday
   * in the month.
   */
  public static final int NONE = 0;
  public static final int FIRST = 1;
  public static final int SECOND = 2;
  public static final int THIRD = 3;
  public static final int FOURTH = 4;
  public static final int LAST = 5;

  public static final BPosixDstWeekEnum none = new BPosixDstWeekEnum(NONE);
  public static final BPosixDstWeekEnum first = new BPosixDstWeekEnum(FIRST);
  public static final BPosixDstWeekEnum second = new BPosixDstWeekEnum(SECOND);
  public static final BPosixDstWeekEnum third = new BPosixDstWeekEnum(THIRD);
  public static final BPosixDstWeekEnum fourth = new BPosixDstWeekEnum(FOURTH);
  public static final BPosixDstWeekEnum last = new BPosixDstWeekEnum(LAST);

  public static BPosixDstWeekEnum make(int ordinal) {
    return (BPosixDstWeekEnum) none.getRange().get(ordinal, false);
  }

  private BPosixDstWeekEnum(int ordinal) {
    super(ordinal);
  }

  /**
   * Declared after none so that the static initializer has already set it.
   */
  public static final BPosixDstWeekEnum DEFAULT = none;

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BPosixDstWeekEnum.class);

  //endregion Type
}
