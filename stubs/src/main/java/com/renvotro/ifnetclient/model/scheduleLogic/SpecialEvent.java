// Replacement of the nE2 controller's client library (schedule logic): what every special event holds.
package com.renvotro.ifnetclient.model.scheduleLogic;

import java.io.Serializable;

public abstract class SpecialEvent implements ISchedule, Serializable {
    private final String name;
    private final int priority;
    private final ScheduleValues values;

    protected SpecialEvent(String name, int priority, ScheduleValues values) {
        this.name = name;
        this.priority = priority;
        this.values = values == null ? new ScheduleValues(new long[0], new double[0]) : values;
    }

    @Override public ScheduleValues getValues() { return values; }

    @Override public int getPriority() { return priority; }

    @Override public String getScheduleName() { return name; }
}
