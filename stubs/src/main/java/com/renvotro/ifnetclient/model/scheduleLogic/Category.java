// Replacement of the nE2 controller's client library (schedule logic): the kind of an ExceptionalDays rule.
package com.renvotro.ifnetclient.model.scheduleLogic;

public enum Category {
    DatePattern, DateRange, WeekAndDay, Custom
}
