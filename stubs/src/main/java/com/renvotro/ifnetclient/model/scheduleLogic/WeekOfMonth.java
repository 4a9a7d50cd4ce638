// Replacement of the nE2 controller's client library (schedule logic): the week of the month of a week-and-day rule.
package com.renvotro.ifnetclient.model.scheduleLogic;

import java.io.Serializable;

public class WeekOfMonth implements Serializable {
    private final int value;

    public WeekOfMonth(int value) { this.value = value; }

    public int getValue() { return value; }
}
