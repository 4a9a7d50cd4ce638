// Replacement of the nE2 controller's client library (schedule logic): the daily profile of a special event.
package com.renvotro.ifnetclient.model.scheduleLogic;

import java.io.Serializable;

/** changeTimes[i] (seconds since midnight) starts the value values[i]; NaN marks a gap, e.g. [28800, 30600] / [v, NaN]. */
public class ScheduleValues implements Serializable {
    private final long[] changeTimes;
    private final double[] values;

    public ScheduleValues(long[] changeTimes, double[] values) {
        this.changeTimes = changeTimes;
        this.values = values;
    }

    public long[] GetChangeTimes() { return changeTimes; }

    public double[] GetValues() { return values; }
}
