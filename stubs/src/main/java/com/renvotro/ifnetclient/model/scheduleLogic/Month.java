// Replacement of the nE2 controller's client library (schedule logic): the month of a date rule (1 = January).
package com.renvotro.ifnetclient.model.scheduleLogic;

import java.io.Serializable;

public class Month implements Serializable {
    private final int value;

    public Month(int value) { this.value = value; }

    public int getValue() { return value; }
}
