// Replacement of the nE2 controller's client library (schedule logic): one special event: its daily value profile, priority and name.
package com.renvotro.ifnetclient.model.scheduleLogic;

public interface ISchedule {
    ScheduleValues getValues();

    int getPriority();

    String getScheduleName();
}
