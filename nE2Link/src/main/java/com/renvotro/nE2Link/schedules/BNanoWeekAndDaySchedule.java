package com.renvotro.nE2Link.schedules;

import com.renvotro.ifnetclient.model.scheduleLogic.Month;
import com.renvotro.ifnetclient.model.scheduleLogic.WeekOfMonth;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The days of a special event given as a weekday in a week of a month. -1 means any in every
 * field. weekday: 0 (Sunday) to 6; week: 1 to 5 the 7-day blocks from days 1, 8, 15, 22 and 29
 * (higher codes: see ScheduleUtils); month: 0 (January) to 11.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "weekday", type = "int", defaultValue = "-1"),
  @NiagaraProperty(name = "week", type = "int", defaultValue = "-1"),
  @NiagaraProperty(name = "month", type = "int", defaultValue = "-1")
})
public class BNanoWeekAndDaySchedule extends BAbstractSchedule {

  //region Property "weekday"

  public static final Property weekday = newProperty(0, -1, null);

  public int getWeekday() {
    return getInt(weekday);
  }

  public void setWeekday(int v) {
    setInt(weekday, v, null);
  }

  //endregion Property "weekday"

  //region Property "week"

  public static final Property week = newProperty(0, -1, null);

  public int getWeek() {
    return getInt(week);
  }

  public void setWeek(int v) {
    setInt(week, v, null);
  }

  //endregion Property "week"

  //region Property "month"

  public static final Property month = newProperty(0, -1, null);

  public int getMonth() {
    return getInt(month);
  }

  public void setMonth(int v) {
    setInt(month, v, null);
  }

  //endregion Property "month"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoWeekAndDaySchedule.class);

  //endregion Type

  public BNanoWeekAndDaySchedule() {
  }

  /**
   * @param weekday 0 (Sunday) to 6, -1 any
   * @param weekOfMonth the week code, null for any
   * @param month the month, 1 (January) to 12, null for any
   */
  public BNanoWeekAndDaySchedule(int weekday, WeekOfMonth weekOfMonth, Month month) {
    setWeekday(weekday);
    setWeek(weekOfMonth == null ? -1 : weekOfMonth.getValue());
    setMonth(month == null ? -1 : month.getValue() - 1);
  }
}
