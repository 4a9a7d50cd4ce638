/*
 * Decodes the library-specific extra data of a device object into a Niagara value, choosing the
 * decoding by the library type name of the object's template. parse checks the marker, builds the
 * instance with that name and runs decode once, keeping the result in niagaraObject. Schedule
 * types give a BNanoSchedule, the calendar type gives a BNanoCalendar, and any other type gives
 * its dynamic choice ranges. Event rows are plain arrays read by position, so their layouts must
 * match the device's.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.ifnetclient.model.scheduleLogic.Category;
import com.renvotro.ifnetclient.model.scheduleLogic.DayOfMonth;
import com.renvotro.ifnetclient.model.scheduleLogic.DaysFromCalendar;
import com.renvotro.ifnetclient.model.scheduleLogic.ExceptionalDays;
import com.renvotro.ifnetclient.model.scheduleLogic.ISchedule;
import com.renvotro.ifnetclient.model.scheduleLogic.Month;
import com.renvotro.ifnetclient.model.scheduleLogic.ScheduleEvent;
import com.renvotro.ifnetclient.model.scheduleLogic.ScheduleValues;
import com.renvotro.ifnetclient.model.scheduleLogic.WeekOfMonth;
import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.choice.BDynamicChoiceRange;
import com.renvotro.nE2Link.schedules.BNanoCalendar;
import com.renvotro.nE2Link.schedules.BNanoSchedule;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.math.BigInteger;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BValue;

/**
 * Library-specific extra data of an object, decoded with the library type of the object: a
 * schedule ("Library.Schedules.*Schedule"), a calendar ("Library.Schedules.Calendar"), or else
 * dynamic choice ranges (one range, or a component holding several).
 */
public class CustomUserData
        extends AbstractNanoData {

    /**
     * The prefix and the exact name select the decoding; EVENT and SPECIAL are matched against
     * data[0] of each non-choice element.
     */
    static final String SCHEDULES_PREFIX = "Library.Schedules.";
    static final String CALENDAR = "Library.Schedules.Calendar";
    static final String EVENT = "event";
    static final String SPECIAL = "special";
    /** A Monday: weekly events are dated in the week starting here. */
    static final LocalDateTime WEEK_START = LocalDateTime.of(2024, 1, 1, 0, 0);

    /**
     * Empty when parse gets no template, which passes neither the schedule nor the calendar test,
     * so decoding falls through to ranges.
     */
    private final String baseLibraryName;
    private BValue niagaraObject;

    private CustomUserData(SerializableForm serializedData, String baseLibraryName) {
        super(serializedData);
        this.baseLibraryName = baseLibraryName;
    }

    /**
     * Null only for a form that is no custom user data; a form that cannot be decoded gives a
     * CustomUserData without Niagara object.
     */
    public static CustomUserData parse(SerializableForm serializedData, BNanoBaseComponent libraryComponent) {
        // A wrong marker gives null rather than an instance, unlike data that merely fails to
        // decode.
        if (serializedData.marker != DataMarker.CustomUserData) {
            LOGGER.severe(String.format("[CustomUserData.parse()]: Unexpected Data type: Expected marker: '%s', " +
                    "Received marker: '%s'.\nSkipping data processing.", DataMarker.CustomUserData, serializedData.marker));
            return null;
        }
        CustomUserData customUserData = new CustomUserData(serializedData,
                libraryComponent == null ? "" : libraryComponent.getOriginNameFromLibrary());
        try {
            customUserData.niagaraObject = customUserData.decode();
        } catch (Exception e) {
            LOGGER.severe("[CustomUserData.parse()]: Malformed custom user data for '" + customUserData.baseLibraryName + "': " + e);
        }
        return customUserData;
    }

    /** The schedule, calendar, range or component holding ranges; null if nothing could be decoded. */
    public BValue getNiagaraObject() {
        return niagaraObject;
    }

    /** The library type name of the object this data belongs to. */
    public String getBaseLibraryName() {
        return baseLibraryName;
    }

    private BValue decode() {
        List<SerializableForm> elements = getSerializableForm().elements.toSerializableForms();
        // Both tests are needed: "Library.Schedules.Calendar" has the prefix but does not end in
        // "Schedule", so it reaches the calendar branch below.
        if (baseLibraryName.startsWith(SCHEDULES_PREFIX) && baseLibraryName.endsWith("Schedule")) {
            BNanoSchedule schedule = new BNanoSchedule();
            // data[0] of the outer form holds the schedule type as a number; anything else throws
            // a ClassCastException, which parse logs.
            schedule.setScheduleType(BDynamicEnum.make(((Number) getSerializableForm().data[0]).intValue()));
            for (SerializableForm element : elements) {
                // Choice forms are checked before the tag; when several parse, the last one
                // becomes the labels. Elements with neither tag are skipped.
                if (element.marker == DataMarker.DynamicChoice) {
                    BDynamicChoiceRange labels = parseRange(element);
                    if (labels != null) schedule.setLabels(labels);
                } else if (EVENT.equals(element.data[0])) {
                    schedule.getScheduleEventsList().add(toScheduleEvent(element.data));
                } else if (SPECIAL.equals(element.data[0])) {
                    schedule.getSpecialEventsList().add(toSpecialEvent(element.data));
                }
            }
            return schedule;
        }
        if (baseLibraryName.equals(CALENDAR)) {
            BNanoCalendar calendar = new BNanoCalendar();
            for (SerializableForm element : elements) {
                if (element.marker == DataMarker.DynamicChoice) {
                    BDynamicChoiceRange labels = parseRange(element);
                    if (labels != null) calendar.setLabels(labels);
                } else if (SPECIAL.equals(element.data[0])) {
                    calendar.getSpecialEventsList().add(toSpecialEvent(element.data));
                }
            }
            return calendar;
        }
        List<BDynamicChoiceRange> ranges = new ArrayList<>();
        for (SerializableForm element : elements) {
            BDynamicChoiceRange range = parseRange(element);
            if (range != null) ranges.add(range);
        }
        // One range is returned bare and none gives null; two or more become children of a plain
        // BComponent, each named by its escaped genuine id.
        if (ranges.size() == 1) {
            return ranges.get(0);
        }
        if (ranges.isEmpty()) {
            return null;
        }
        BComponent holder = new BComponent();
        for (BDynamicChoiceRange range : ranges) {
            holder.add(SlotPath.escape(range.getGenuineId()), range);
        }
        return holder;
    }

    /** A range; its owner persistent id is data[5] of its form. */
    private static BDynamicChoiceRange parseRange(SerializableForm form) {
        // A form with five or fewer data items, or null at data[5], passes a null owner.
        String owner = form.data.length > 5 && form.data[5] != null ? form.data[5].toString() : null;
        return BDynamicChoiceRange.parse(form, owner);
    }

    /** {"event", isoDayOfWeek, startSecond, endSecond, value} */
    private static ScheduleEvent toScheduleEvent(Object[] data) {
        // WEEK_START is a Monday and ISO days run from 1 for Monday to 7 for Sunday, so day minus
        // one lands on the matching weekday: {"event", 3, 3600, 7200, 21.5} gives that week's
        // Wednesday from 01:00 to 02:00 with value 21.5.
        LocalDateTime day = WEEK_START.plusDays(((Number) data[1]).intValue() - 1);
        return new ScheduleEvent(day.plusSeconds(((Number) data[2]).intValue()),
                day.plusSeconds(((Number) data[3]).intValue()), ((Number) data[4]).doubleValue());
    }

    /** {"special", name, priority, long[] changeTimes, double[] values, category, int[] rule, calendarPersistentId} */
    private static ISchedule toSpecialEvent(Object[] data) {
        // The casts need exact array types: data[3] must be a long[] and data[4] a double[], not
        // boxed arrays, or a ClassCastException reaches parse.
        String name = (String) data[1];
        int priority = ((Number) data[2]).intValue();
        ScheduleValues values = new ScheduleValues((long[]) data[3], (double[]) data[4]);
        String category = (String) data[5];
        int[] rule = (int[]) data[6];
        // A "Calendar" category refers to another calendar by the id in data[7], read through its
        // text as a BigInteger; the rule array is then unused.
        if ("Calendar".equals(category)) {
            return new DaysFromCalendar(name, priority, values, new BigInteger(String.valueOf(data[7])));
        }
        ExceptionalDays days = new ExceptionalDays(name, priority, values, Category.valueOf(category));
        // The rule array is read by kind: DatePattern as weekday then three start values,
        // DateRange as three start then three end values, WeekAndDay as weekday, week of month and
        // month. A -1 in a weekday, day, week or month position becomes null, while the third
        // setStartDate argument passes as is.
        switch (days.Kind()) {
            case DatePattern:
                days.setChosenDayOfWeek(weekday(rule[0]));
                days.setStartDate(dayOfMonth(rule[1]), month(rule[2]), rule[3]);
                break;
            case DateRange:
                days.setStartDate(dayOfMonth(rule[0]), month(rule[1]), rule[2]);
                days.setEndDate(dayOfMonth(rule[3]), month(rule[4]), rule[5]);
                break;
            case WeekAndDay:
                days.setChosenDayOfWeek(weekday(rule[0]));
                days.setChosenWeekOfMonth(rule[1] == -1 ? null : new WeekOfMonth(rule[1]));
                days.setStartDate(null, month(rule[2]), -1);
                break;
            default:
                break;
        }
        return days;
    }

    /**
     * -1 gives null; other values go to DayOfWeek.of, which throws a DateTimeException outside 1
     * to 7.
     */
    private static DayOfWeek weekday(int isoDay) {
        return isoDay == -1 ? null : DayOfWeek.of(isoDay);
    }

    private static DayOfMonth dayOfMonth(int day) {
        return day == -1 ? null : new DayOfMonth(day);
    }

    private static Month month(int month) {
        return month == -1 ? null : new Month(month);
    }
}
