// Replacement of the nE2 controller's client library (schedule logic): a special event given by a date pattern, a date range or a week and day.
package com.renvotro.ifnetclient.model.scheduleLogic;

import java.time.DayOfWeek;

public class ExceptionalDays extends SpecialEvent {
    private final Category kind;
    private DayOfWeek chosenDayOfWeek;       // null: any day
    private WeekOfMonth chosenWeekOfMonth;
    private DayOfMonth startDay, endDay;     // null: any
    private Month startMonth, endMonth;      // null: any
    private int startYear = -1, endYear = -1;

    public ExceptionalDays(String name, int priority, ScheduleValues values, Category kind) {
        super(name, priority, values);
        this.kind = kind;
    }

    public Category Kind() { return kind; }

    public DayOfWeek getChosenDayOfWeek() { return chosenDayOfWeek; }
    public void setChosenDayOfWeek(DayOfWeek day) { chosenDayOfWeek = day; }

    public WeekOfMonth getChosenWeekOfMonth() { return chosenWeekOfMonth; }
    public void setChosenWeekOfMonth(WeekOfMonth week) { chosenWeekOfMonth = week; }

    public DayOfMonth getStartDateDayOfMonth() { return startDay; }
    public Month getStartDateMonthOfYear() { return startMonth; }
    public int getStartDateYear() { return startYear; }

    public void setStartDate(DayOfMonth day, Month month, int year) {
        startDay = day;
        startMonth = month;
        startYear = year;
    }

    public DayOfMonth getEndDateDayOfMonth() { return endDay; }
    public Month getEndDateMonthOfYear() { return endMonth; }
    public int getEndDateYear() { return endYear; }

    public void setEndDate(DayOfMonth day, Month month, int year) {
        endDay = day;
        endMonth = month;
        endYear = year;
    }
}
