// Replacement of the nE2 controller's client library (schedule logic): the day of the month of a date rule.
package com.renvotro.ifnetclient.model.scheduleLogic;

import java.io.Serializable;

public class DayOfMonth implements Serializable {
    private final int value;

    public DayOfMonth(int value) { this.value = value; }

    public int getValue() { return value; }
}
