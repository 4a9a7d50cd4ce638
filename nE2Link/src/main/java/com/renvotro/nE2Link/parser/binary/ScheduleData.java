/*
 * Encodes a schedule edit into a ScheduleData form whose data holds the owner's persistent id as a
 * BigInteger and whose one child holds the schedule. A BNanoSchedule becomes its type ordinal with
 * an EVENT element for each weekly interval, then a SPECIAL element for each special event. Any
 * other schedule becomes an empty-data element with a SPECIAL element per child schedule, with the
 * child as the day rule and no times. Small helpers turn BTime values to seconds of day, status
 * values to doubles and weekday and month numbers to 1-based forms.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.schedules.BNanoDateRangeSchedule;
import com.renvotro.nE2Link.schedules.BNanoDateSchedule;
import com.renvotro.nE2Link.schedules.BNanoSchedule;
import com.renvotro.nE2Link.schedules.BNanoWeekAndDaySchedule;
import com.renvotro.nE2Link.schedules.utils.BNanoBacnetPriorityEnum;
import com.renvotro.nE2Link.schedules.utils.ScheduleUtils;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Comparator;

import javax.baja.naming.SlotPath;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BDailySchedule;
import javax.baja.schedule.BDaySchedule;
import javax.baja.schedule.BScheduleReference;
import javax.baja.schedule.BTimeSchedule;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComplex;
import javax.baja.sys.BTime;
import javax.baja.sys.BValue;
import javax.baja.sys.BWeekday;
import javax.baja.sys.Sys;

/**
 * The wire form of a schedule edit: the persistent id of the owning object and the whole schedule
 * (or calendar) in the custom user data layout that CustomUserData decodes.
 */
public class ScheduleData
        extends AbstractNanoData {

    private ScheduleData(SerializableForm form) {
        super(form);
    }

    public static ScheduleData make(String persistentId, BAbstractSchedule schedule) {
        SerializableForm custom;
        if (schedule instanceof BNanoSchedule) {
            BNanoSchedule nanoSchedule = (BNanoSchedule) schedule;
            // The schedule type's ordinal is the only data value of the custom element.
            custom = new SerializableForm(DataMarker.CustomUserData, new Object[]{nanoSchedule.getScheduleType().getOrdinal()});
            // ISO days 1 to 7 are walked in order, so the events leave day by day, each day's
            // intervals sorted by start.
            for (int isoDay = 1; isoDay <= 7; isoDay++) {
                for (BTimeSchedule time : sorted(nanoSchedule.getWeekSchedule().schedule(isoDay).getDay())) {
                    // Each event is {EVENT, isoDay, start seconds, end seconds, value}; for
                    // example, 08:00 to 17:30 on day 1 gives 28800 and 63000.
                    custom.elements.add(new SerializableForm(DataMarker.CustomUserData, new Object[]{CustomUserData.EVENT,
                            isoDay, seconds(time.getStart()), endSeconds(time.getFinish()), toDouble(time.getEffectiveValue())}));
                }
            }
            for (BDailySchedule special : nanoSchedule.getSpecialEvents().getChildren(BDailySchedule.class)) {
                // The special event's days supply its rule and priority, and its day schedule
                // supplies its times.
                custom.elements.add(makeSpecialEvent(special.getName(), special.getDays(), special.getDay()));
            }
        } else {
            // A schedule that is not a BNanoSchedule has no type or weekly part, so its data is
            // empty.
            custom = new SerializableForm(DataMarker.CustomUserData, new Object[0]);
            for (BAbstractSchedule day : schedule.getChildren(BAbstractSchedule.class)) {
                // A null day gives each special event empty time and value arrays.
                custom.elements.add(makeSpecialEvent(day.getName(), day, null));
            }
        }
        // toBigInteger maps a null or empty id to zero; a non-numeric id makes the BigInteger
        // constructor throw NumberFormatException.
        SerializableForm form = new SerializableForm(DataMarker.ScheduleData, new Object[]{toBigInteger(persistentId)});
        form.elements.add(custom);
        return new ScheduleData(form);
    }

    /** {"special", name, priority, long[] changeTimes, double[] values, category, int[] rule, calendarPersistentId} */
    private static SerializableForm makeSpecialEvent(String name, BAbstractSchedule days, BDaySchedule day) {
        // With no day schedule, both arrays come out empty.
        BTimeSchedule[] times = day == null ? new BTimeSchedule[0] : sorted(day);
        // Each interval fills two slots, a start and an end, so three intervals give arrays of
        // length 6.
        long[] changeTimes = new long[times.length * 2];
        double[] values = new double[times.length * 2];
        for (int i = 0; i < times.length; i++) {
            changeTimes[2 * i] = seconds(times[i].getStart());
            changeTimes[2 * i + 1] = endSeconds(times[i].getFinish());
            values[2 * i] = toDouble(times[i].getEffectiveValue());
            // An end slot carries NaN as its value; only start slots carry the interval's value,
            // so [v, NaN] marks where v stops.
            values[2 * i + 1] = Double.NaN;
        }
        // These defaults stay when days is null or of none of the four types below: category
        // Custom, an empty rule and calendar 0.
        String category = "Custom";
        int[] rule = new int[0];
        BigInteger calendar = BigInteger.ZERO;
        if (days instanceof BNanoDateSchedule) {
            BNanoDateSchedule date = (BNanoDateSchedule) days;
            category = "DatePattern";
            // The date pattern rule is ISO weekday, day, 1-based month, year.
            rule = new int[]{isoWeekday(date.getWeekday()), date.getDay(), month(date.getMonth()), date.getYear()};
        } else if (days instanceof BNanoDateRangeSchedule) {
            BNanoDateSchedule start = ((BNanoDateRangeSchedule) days).getStart();
            BNanoDateSchedule end = ((BNanoDateRangeSchedule) days).getEnd();
            category = "DateRange";
            // The range rule is start day, month and year, then end day, month and year, with
            // months made 1-based.
            rule = new int[]{start.getDay(), month(start.getMonth()), start.getYear(), end.getDay(), month(end.getMonth()), end.getYear()};
        } else if (days instanceof BNanoWeekAndDaySchedule) {
            BNanoWeekAndDaySchedule weekAndDay = (BNanoWeekAndDaySchedule) days;
            category = "WeekAndDay";
            // The rule is ISO weekday, week, 1-based month.
            rule = new int[]{isoWeekday(weekAndDay.getWeekday()), weekAndDay.getWeek(), month(weekAndDay.getMonth())};
        } else if (days instanceof BScheduleReference) {
            category = "Calendar";
            // A calendar reference carries no rule, only the persistent id of the calendar's host.
            calendar = calendarPersistentId((BScheduleReference) days);
        }
        // The priority is read from the days schedule's BACnet priority slot; a null days or a
        // value of another type falls back to DEFAULT.
        BValue priority = days == null ? null : days.get(ScheduleUtils.BACNET_PRIORITY);
        int bacnetPriority = (priority instanceof BNanoBacnetPriorityEnum ? (BNanoBacnetPriorityEnum) priority
                : BNanoBacnetPriorityEnum.DEFAULT).getOrdinal();
        // The name is unescaped from its slot path form before sending.
        return new SerializableForm(DataMarker.CustomUserData, new Object[]{CustomUserData.SPECIAL,
                SlotPath.unescape(name), bacnetPriority, changeTimes, values, category, rule, calendar});
    }

    /** The persistent id of the nano component holding the referenced calendar, 0 if it cannot be found. */
    private static BigInteger calendarPersistentId(BScheduleReference reference) {
        try {
            // The reference's ord is resolved against the station, and the resolved schedule's
            // parent must be a nano component.
            BComplex calendarHost = ((BAbstractSchedule) reference.getRef().get(Sys.getStation())).getParent();
            return toBigInteger(((BNanoBaseComponent) calendarHost).getPersistentId());
        } catch (Exception e) {
            LOGGER.warning("[ScheduleData.make()]: Calendar not found: " + reference.getRef());
            return BigInteger.ZERO;
        }
    }

    private static BTimeSchedule[] sorted(BDaySchedule day) {
        BTimeSchedule[] times = day.getChildren(BTimeSchedule.class);
        // The children array is sorted in place by start time, so the change times leave in
        // ascending order.
        Arrays.sort(times, Comparator.comparingInt(time -> time.getStart().getTimeOfDayMillis()));
        return times;
    }

    private static int seconds(BTime time) {
        // For example, 17:30:15 gives 17*3600 + 30*60 + 15 = 63015.
        return time.getHour() * 3600 + time.getMinute() * 60 + time.getSecond();
    }

    /** Midnight as the end of an interval is the end of the day. */
    private static int endSeconds(BTime time) {
        int seconds = seconds(time);
        // A finish of 00:00 gives 86400 rather than 0, so an interval that runs to midnight ends
        // after its start.
        return seconds == 0 ? 86400 : seconds;
    }

    private static double toDouble(BStatusValue value) {
        // Booleans become 1.0 or 0.0 and enums become their ordinal; any other type is cast to
        // BStatusNumeric, which throws ClassCastException for another status type.
        if (value instanceof BStatusBoolean) return ((BStatusBoolean) value).getValue() ? 1.0 : 0.0;
        if (value instanceof BStatusEnum) return ((BStatusEnum) value).getValue().getOrdinal();
        return ((BStatusNumeric) value).getValue();
    }

    /** A weekday 0 (Sunday) to 6 as ISO day 1 (Monday) to 7 (Sunday); -1 stays. */
    private static int isoWeekday(int weekday) {
        // Only Sunday is remapped; for example, 0 becomes 7 and 3 stays 3.
        return weekday == BWeekday.SUNDAY ? 7 : weekday;
    }

    /** A 0-based month (12/13 odd/even months) as 1-based; -1 stays. */
    private static int month(int month) {
        // For example, 0 becomes 1 and 11 becomes 12.
        return month == -1 ? -1 : month + 1;
    }

    private static BigInteger toBigInteger(String persistentId) {
        return persistentId == null || persistentId.isEmpty() ? BigInteger.ZERO : new BigInteger(persistentId);
    }
}
