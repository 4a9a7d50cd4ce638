package com.renvotro.nE2Link.schedules;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.sys.BMonth;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A date pattern of a special event. -1 means any in every field. weekday: 0 (Sunday) to 6;
 * day: 1 to 31, 32 last day, 33 odd days, 34 even days; month: 0 (January) to 11, 12 odd months,
 * 13 even months; year: the year.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "weekday", type = "int", defaultValue = "-1"),
  @NiagaraProperty(name = "day", type = "int", defaultValue = "-1"),
  @NiagaraProperty(name = "month", type = "int", defaultValue = "-1"),
  @NiagaraProperty(name = "year", type = "int", defaultValue = "-1")
})
public class BNanoDateSchedule extends BAbstractSchedule {

  //region Property "weekday"

  public static final Property weekday = newProperty(0, -1, null);

  public int getWeekday() {
    return getInt(weekday);
  }

  public void setWeekday(int v) {
    setInt(weekday, v, null);
  }

  //endregion Property "weekday"

  //region Property "day"

  public static final Property day = newProperty(0, -1, null);

  public int getDay() {
    return getInt(day);
  }

  public void setDay(int v) {
    setInt(day, v, null);
  }

  //endregion Property "day"

  //region Property "month"

  public static final Property month = newProperty(0, -1, null);

  public int getMonth() {
    return getInt(month);
  }

  public void setMonth(int v) {
    setInt(month, v, null);
  }

  //endregion Property "month"

  //region Property "year"

  public static final Property year = newProperty(0, -1, null);

  public int getYear() {
    return getInt(year);
  }

  public void setYear(int v) {
    setInt(year, v, null);
  }

  //endregion Property "year"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoDateSchedule.class);

  //endregion Type

  public BNanoDateSchedule() {
  }

  public BNanoDateSchedule(int day, BMonth month, int year) {
    setDay(day);
    setMonth(month.getOrdinal());
    setYear(year);
  }
}
