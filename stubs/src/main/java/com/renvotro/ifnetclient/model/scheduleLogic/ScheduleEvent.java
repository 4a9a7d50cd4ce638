// Replacement of the nE2 controller's client library (schedule logic): one weekly event of a device schedule.
package com.renvotro.ifnetclient.model.scheduleLogic;

import java.io.Serializable;
import java.time.LocalDateTime;

public class ScheduleEvent implements Serializable {
    public LocalDateTime start;
    public LocalDateTime end;
    private final double value;

    public ScheduleEvent(LocalDateTime start, LocalDateTime end, double value) {
        this.start = start;
        this.end = end;
        this.value = value;
    }

    public double getNumericValue() { return value; }

    /** A value above 0 is true. */
    public boolean getBinaryValue() { return value > 0; }
}
