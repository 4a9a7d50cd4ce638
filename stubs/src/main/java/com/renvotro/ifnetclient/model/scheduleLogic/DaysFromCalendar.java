// Replacement of the nE2 controller's client library (schedule logic): a special event whose days come from a calendar on the device.
package com.renvotro.ifnetclient.model.scheduleLogic;

import java.math.BigInteger;

public class DaysFromCalendar extends SpecialEvent {
    private final BigInteger calendarPersistentId;

    /** A persistent id of 0 (or null) means no calendar. */
    public DaysFromCalendar(String name, int priority, ScheduleValues values, BigInteger calendarPersistentId) {
        super(name, priority, values);
        this.calendarPersistentId = calendarPersistentId == null ? BigInteger.ZERO : calendarPersistentId;
    }

    public BigInteger getCalendarPersistentId() { return calendarPersistentId; }
}
