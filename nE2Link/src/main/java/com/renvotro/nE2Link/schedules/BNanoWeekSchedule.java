package com.renvotro.nE2Link.schedules;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BWeeklySchedule;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The weekly events of a nano schedule: one daily schedule per weekday, addressed by
 * {@code schedule(weekday)} with the ISO numbers 1 (Monday) to 7 (Sunday), 0 also being Sunday.
 */
@NiagaraType
public class BNanoWeekSchedule extends BWeeklySchedule {

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoWeekSchedule.class);

  //endregion Type

  public BNanoWeekSchedule() {
  }
}
