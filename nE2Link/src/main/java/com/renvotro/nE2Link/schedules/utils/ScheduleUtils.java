package com.renvotro.nE2Link.schedules.utils;

import com.renvotro.nE2Link.schedules.BNanoDateSchedule;
import com.renvotro.nE2Link.schedules.BNanoWeekAndDaySchedule;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Objects;
import java.util.stream.Stream;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDate;
import javax.baja.sys.BMonth;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BTime;
import javax.baja.sys.BWeekday;
import javax.baja.sys.Context;
import javax.baja.timezone.BTimeZone;
import javax.baja.timezone.DstRule;
import javax.baja.timezone.TimeZoneDatabase;
import javax.baja.util.Lexicon;

/**
 * Miscellaneous utility functions regarding schedules (array level)
 */
public class ScheduleUtils {

    /**
     * Get the 'next' start date of a yearless date schedule.<br>
     * Years are not considered here.
     * @param after used as a benchmark
     * @param start start date
     * @return corresponding LocalDate
     */
    public static LocalDate getStartDateWithoutYear(BAbsTime after, BNanoDateSchedule start){
        // Codes used throughout: month -1 is any month, 12 odd months, 13 even months, and
        // anything else a 0-based month. Day -1 is any day, 32 the last day, 33 odd days and 34
        // even days. Weekday -1 is any weekday.
        if(start.getMonth() == -1){
            return getStartDateWithoutYearWithoutMonth(after, start);
        } else {
            return getStartDateWithoutYearWithMonth(after, start);
        }
    }

    /**
     * Get the 'next' start date of a date schedule with a specific year.
     * @param after used as a benchmark
     * @param start start date
     * @return corresponding LocalDate
     */
    public static LocalDate getStartDateWithYear(BAbsTime after, BNanoDateSchedule start){
        // Same split as above, but the schedule's own year is kept.
        if(start.getMonth() == -1){
            return getStartDateWithYearWithoutMonth(after, start);
        } else {
            return getStartDateWithYearWithMonth(after, start);
        }
    }

    /**
     * The year comes from the schedule and is never changed below. Only month and day are moved
     * forward from the date of after.
     */
    static LocalDate getStartDateWithYearWithoutMonth(BAbsTime after, BNanoDateSchedule start){
        int weekday = start.getWeekday();
        int day = start.getDay();
        int month = start.getMonth()+1;
        int year = start.getYear();
        // BMonth ordinals start at 0, hence the +1 for LocalDate's 1-based months.
        LocalDate today = LocalDate.of(after.getYear(), after.getMonth().getOrdinal()+1, after.getDay());

        // do not schedule in the past
        year = start.getYear();
        if(start.getDay() == -1) {
            // any day in month
            if(year == today.getYear()){
                // same year, so check weekday
                if(weekday != -1) {
                    // match weekday
                    if(today.getDayOfWeek().getValue() == weekday){
                        return today;
                    } else {
                        int diff = Math.floorMod(weekday - today.getDayOfWeek().getValue(), 7);
                        return today.plusDays(diff);
                    }
                } else {
                    // any day in this month?
                    return today;
                }
            } else {
                // different year, pick the beginning of that year
                month = 1;
                day = 1;
            }
        } else {
            // specific day
            if(year > today.getYear()){
                // if the year is different, we can use anything
                month = 1;
            } else {
                // same year, is this startDate's month before or after today's month?
                if (start.getDay() >= today.getDayOfMonth()) {
                    // this day comes later this month
                    month = today.getMonthValue();
                } else {
                    // this day has passed for this month, must apply to next month
                    month = today.getMonthValue() + 1;
                    if (month > 12) {
                        month = 1;

                    }
                }
            }
            // day might have edge case conditions for month, okay, fix that now
            day = start.getDay();
            // might have special edge case days
            if (day == 32) {
                // last day of the month
                day = getLastDay(month, year);
            } else if (day == 33) {
                // odd days of the month
                // if the year is different, ahead of time is always okay, so use first odd day
                if (year > today.getYear()) {
                    day = 1;
                } else {
                    // in this year, month has already passed?
                    if (month > today.getMonthValue()) {
                        // can use first odd day
                        day = 1;
                    } else {
                        // in progress, find next odd day
                        if (today.getDayOfMonth() % 2 == 1) {
                            // today is an odd day
                            day = today.getDayOfMonth();
                        } else {
                            // get the next odd day
                            day = today.getDayOfMonth() + 1;
                        }
                    }
                }
            } else if (day == 34) {
                // even days of the month
                // if the year is different, ahead of time is always okay, so use first even day
                if (year > today.getYear()) {
                    day = 2;
                } else {
                    // in this year, month has already passed?
                    if (month > today.getMonthValue()) {
                        // can use first even day
                        day = 2;
                    } else {
                        // in progress, find next even day
                        if (today.getDayOfMonth() % 2 == 1) {
                            // today is an odd day, so get next even
                            day = today.getDayOfMonth() + 1;
                        } else {
                            // today is even, so this is valid
                            day = today.getDayOfMonth();
                        }
                    }
                }
            } else if (day > getLastDay(month, year)) {
                // the date goes beyond the last day of the month, so add months until this is solved
                while(day > getLastDay(month, year)){
                    // Steps one month at a time until the day fits. For example, day 31 asked for
                    // in April moves to May.
                    if(++month > 12){
                        month = 1; // wrap around
                    }
                }
            }
        }
        // Odd (33) or even (34) days run past the month's end when today is its last day; the
        // next one is then looked for from tomorrow.
        if ((start.getDay() == 33 || start.getDay() == 34) && day > getLastDay(month, year)) {
            return getStartDateWithYearWithoutMonth(after.nextDay(), start);
        }
        // LocalDate.of throws DateTimeException for a day that does not exist in the resulting
        // month.
        return LocalDate.of(year, month, day);
    }
    static LocalDate getStartDateWithYearWithMonth(BAbsTime after, BNanoDateSchedule start){
        int day = start.getDay();
        int month = start.getMonth()+1;
        int year = start.getYear();

        LocalDate today = LocalDate.of(after.getYear(), after.getMonth().getOrdinal()+1, after.getDay());
        // do not schedule in the past
        year = start.getYear();
        // Codes 12 and 13 are checked before the plain month because they are not calendar months.
        if(start.getMonth() == 12) {
            // odd months
            if(start.getDay() == -1) {
                // same day every odd month
                if(year > today.getYear()){
                    // use first odd month
                    month = 1;
                    day = 1;
                } else {
                    // if this is today's month, then stay in it
                    // otherwise find next odd month
                    if(isOddMonth(today.getMonthValue())){
                        // today's month is okay
                        month = today.getMonthValue();
                    } else {
                        // today's month is not valid, so get the next one
                        month = today.getMonthValue()+1;
                    }
                    if(month > 12){
                        // use first odd month
                        month = 1;
                        day = 1;
                    } else {
                        if(month == today.getMonthValue()){
                            // still this month, so today is valid
                            day = today.getDayOfMonth();
                        } else {
                            // cannot be today, so first day
                            day = 1;
                        }
                    }
                }
            } else {
                // specific day of every odd month
                if(year > today.getYear()){
                    // if the year is different, we can use anything
                    month = 1;
                } else {
                    // in this year, we need to pick the correct odd month accordingly
                    if(isOddMonth(today.getMonthValue())){
                        // we are in an odd month, so is the specified day in the past or future?
                        if (start.getDay() >= today.getDayOfMonth()) {
                            // this day comes later this month
                            month = today.getMonthValue();
                        } else {
                            // this day has passed for this month, must apply to next odd month
                            month = today.getMonthValue() + 2;
                        }
                    } else {
                        // we are in an even month, so go forward to next odd month
                        month = today.getMonthValue() + 1;
                    }
                    // since over both cases we might have jumped to next year, simply check
                    if (month > 12) {
                        month = 1;
                    }
                }
                // day might have edge case conditions for month, okay, fix that now
                day = start.getDay();
                if (day == 32) {
                    // last day of the month
                    day = getLastDay(month, year);
                } else if (day == 33) {
                    // odd days of the month
                    // if the year is different, ahead of time is always okay, so use first odd day
                    if (year > today.getYear()) {
                        day = 1;
                    } else {
                        // in this year, month has already passed?
                        if (month > today.getMonthValue()) {
                            // can use first odd day
                            day = 1;
                        } else {
                            // in progress, find next odd day
                            if (today.getDayOfMonth() % 2 == 1) {
                                // today is an odd day
                                day = today.getDayOfMonth();
                            } else {
                                // get the next odd day
                                day = today.getDayOfMonth() + 1;
                            }
                        }
                    }
                } else if (day == 34) {
                    // even days of the month
                    // if the year is different, ahead of time is always okay, so use first even day
                    if (year > today.getYear()) {
                        day = 2;
                    } else {
                        // in this year, month has already passed?
                        if (month > today.getMonthValue()) {
                            // can use first even day
                            day = 2;
                        } else {
                            // in progress, find next even day
                            if (today.getDayOfMonth() % 2 == 1) {
                                // today is an odd day, so get next even
                                day = today.getDayOfMonth() + 1;
                            } else {
                                // today is even, so this is valid
                                day = today.getDayOfMonth();
                            }
                        }
                    }
                } else if (day > getLastDay(month, year)) {
                    // the date goes beyond the last day of the month, so add months until this is solved
                    while(day > getLastDay(month, year)){
                        // Stepping by two stays on odd months. For example, day 31 from September
                        // goes 9 → 11 → 1, and January has 31 days.
                        month += 2;
                        if(month > 12){
                            month = 1; // wrap around
                        }
                    }
                }
            }
        } else if(start.getMonth() == 13) {
            // even months
            if(start.getDay() == -1) {
                // same day every even month
                if(year > today.getYear()){
                    // use first even month
                    month = 2;
                    day = 1;
                } else {
                    // if this is today's month, then stay in it
                    // otherwise find next even month
                    if(isOddMonth(today.getMonthValue())){
                        // today's month is wrong, so get the next one
                        month = today.getMonthValue()+1;
                        if(month > 12){
                            // second month
                            month = 2;
                            day = 1;
                        } else {
                            // next even month, from its first day
                            day = 1;
                        }
                    } else {
                        // today's month is okay
                        month = today.getMonthValue();
                        if(month > 12){
                            // use first even month
                            month = 2;
                            day = 1;
                        } else {
                            day = today.getDayOfMonth();
                        }
                    }
                }
            } else {
                // specific day of even months
                if(year > today.getYear()){
                    // if the year is different, we can use anything
                    month = 2;
                } else {
                    // in this year, we need to pick the correct even month accordingly
                    if(isOddMonth(today.getMonthValue())){
                        // we are in an odd month, so go forward to next even month
                        month = today.getMonthValue() + 1;
                    } else {
                        // we are in an even month, so is the specified day in the past or future?
                        if (start.getDay() >= today.getDayOfMonth()) {
                            // this day comes later this month
                            month = today.getMonthValue();
                        } else {
                            // this day has passed for this month, must apply to next even month
                            month = today.getMonthValue() + 2;
                        }
                    }
                    // since over both cases we might have jumped to next year, simply check
                    if (month > 12) {
                        month = 2; // wrap around
                    }
                }
                // day might have edge case conditions for month, okay, fix that now
                day = start.getDay();
                if (day == 32) {
                    // last day of the month
                    day = getLastDay(month, year);
                } else if (day == 33) {
                    // odd days of the month
                    // if the year is different, ahead of time is always okay, so use first odd day
                    if (year > today.getYear()) {
                        day = 1;
                    } else {
                        // in this year, month has already passed?
                        if (month > today.getMonthValue()) {
                            // can use first odd day
                            day = 1;
                        } else {
                            // in progress, find next odd day
                            if (today.getDayOfMonth() % 2 == 1) {
                                // today is an odd day
                                day = today.getDayOfMonth();
                            } else {
                                // get the next odd day
                                day = today.getDayOfMonth() + 1;
                            }
                        }
                    }
                } else if (day == 34) {
                    // even days of the month
                    // if the year is different, ahead of time is always okay, so use first even day
                    if (year > today.getYear()) {
                        day = 2;
                    } else {
                        // in this year, month has already passed?
                        if (month > today.getMonthValue()) {
                            // can use first even day
                            day = 2;
                        } else {
                            // in progress, find next even day
                            if (today.getDayOfMonth() % 2 == 1) {
                                // today is an odd day, so get next even
                                day = today.getDayOfMonth() + 1;
                            } else {
                                // today is even, so this is valid
                                day = today.getDayOfMonth();
                            }
                        }
                    }
                } else if (day > getLastDay(month, year)) {
                    // the date goes beyond the last day of the month, so add months until this is solved
                    while(day > getLastDay(month, year)){
                        // Stepping by two stays on even months. For example, day 31 from April
                        // goes 4 → 6 → 8, and August has 31 days.
                        month += 2;
                        if(month > 12){
                            month = 2; // wrap around
                        }
                    }
                }
            }
        } else {
            // month is set
            month = start.getMonth() + 1;
            if (start.getDay() == -1) {
                // any day in month
                if (year > today.getYear()) {
                    // future year, use beginning of month
                    day = 1;
                } else {
                    if (month > today.getMonthValue()) {
                        // month is in the future, use beginning of month
                        day = 1;
                    } else {
                        if (month == today.getMonthValue()) {
                            // same month, so today is good
                            day = today.getDayOfMonth();
                        } else {
                            // month has already happened, not good
                            day = 1;
                        }
                    }
                }
            } else {
                // specific day
                day = start.getDay();
                // might have special edge case days
                if (day == 32) {
                    // last day of the month
                    day = getLastDay(month, year);
                } else if (day == 33) {
                    // odd days of the month
                    // if the year is different, ahead of time is always okay, so use first odd day
                    if (year > today.getYear()) {
                        day = 1;
                    } else {
                        // in this year, month has already passed?
                        if (month > today.getMonthValue()) {
                            // can use first odd day
                            day = 1;
                        } else {
                            // in progress, find next odd day
                            if (today.getDayOfMonth() % 2 == 1) {
                                // today is an odd day
                                day = today.getDayOfMonth();
                            } else {
                                // get the next odd day
                                day = today.getDayOfMonth() + 1;
                            }
                        }
                    }
                } else if (day == 34) {
                    // even days of the month
                    // if the year is different, ahead of time is always okay, so use first even day
                    if (year > today.getYear()) {
                        day = 2;
                    } else {
                        // in this year, month has already passed?
                        if (month > today.getMonthValue()) {
                            // can use first even day
                            day = 2;
                        } else {
                            // in progress, find next even day
                            if (today.getDayOfMonth() % 2 == 1) {
                                // today is an odd day, so get next even
                                day = today.getDayOfMonth() + 1;
                            } else {
                                // today is even, so this is valid
                                day = today.getDayOfMonth();
                            }
                        }
                    }
                }
            }
        }
        // Odd (33) or even (34) days run past the month's end when today is its last day; the
        // next one is then looked for from tomorrow.
        if ((start.getDay() == 33 || start.getDay() == 34) && day > getLastDay(month, year)) {
            return getStartDateWithYearWithMonth(after.nextDay(), start);
        }
        return LocalDate.of(year, month, day);
    }

    /**
     * The year comes from the date of after. It moves on when the target day has passed and
     * December wraps into January.
     */
    static LocalDate getStartDateWithoutYearWithoutMonth(BAbsTime after, BNanoDateSchedule start){
        int weekday = start.getWeekday();
        int day = start.getDay();
        int month = start.getMonth()+1;
        int year = start.getYear();
        LocalDate today = LocalDate.of(after.getYear(), after.getMonth().getOrdinal()+1, after.getDay());

        if(start.getDay() == -1) {
            // any day, so check weekday
            if(weekday != -1) {
                // match weekday
                if(today.getDayOfWeek().getValue() == weekday){
                    return today;
                } else {
                    int diff = Math.floorMod(weekday - today.getDayOfWeek().getValue(), 7);
                    return today.plusDays(diff);
                }
            }
            // any day, so today is good
            return today;
        }
        // specific day, does it come later this month or next month?
        if (start.getDay() >= today.getDayOfMonth()) {
            // this day comes later this month
            month = today.getMonthValue();
            year = today.getYear();
        } else {
            // this day has passed for this month, must apply to next month
            month = today.getMonthValue() + 1;
            // Example: on Dec 20, a schedule for day 5 gives Jan 5 of the next year.
            if (month > 12) {
                month = 1;
                // next year
                year = today.getYear()+1;
            } else {
                year = today.getYear();
            }
        }

        // day might have edge case conditions for month, okay, fix that now
        day = start.getDay();
        if (day == 32) {
            // last day of the month
            day = getLastDay(month, year);
        } else if (day == 33) {
            // odd days of the month
            // if the year is different, ahead of time is always okay, so use first odd day
            if (year > today.getYear()) {
                day = 1;
            } else {
                // in this year, month has already passed?
                if (month > today.getMonthValue()) {
                    // can use first odd day
                    day = 1;
                } else {
                    // in progress, find next odd day
                    if (today.getDayOfMonth() % 2 == 1) {
                        // today is an odd day
                        day = today.getDayOfMonth();
                    } else {
                        // get the next odd day
                        day = today.getDayOfMonth() + 1;
                    }
                }
            }
        } else if (day == 34) {
            // even days of the month
            // if the year is different, ahead of time is always okay, so use first even day
            if (year > today.getYear()) {
                day = 2;
            } else {
                // in this year, month has already passed?
                if (month > today.getMonthValue()) {
                    // can use first even day
                    day = 2;
                } else {
                    // in progress, find next even day
                    if (today.getDayOfMonth() % 2 == 1) {
                        // today is an odd day, so get next even
                        day = today.getDayOfMonth() + 1;
                    } else {
                        // today is even, so this is valid
                        day = today.getDayOfMonth();
                    }
                }
            }
        } else if (day > getLastDay(month, year)) {
            // the date goes beyond the last day of the month, so add months until this is solved
            while(day > getLastDay(month, year)){
                // Example: on Nov 15, day 31 first lands in November, which has 30 days, and moves
                // to Dec 31. The year is raised at most once, when the wrap starts from the
                // current year.
                if(++month > 12){
                    month = 1; // next year
                    if(year == today.getYear()){
                        // cannot be this year
                        year++;
                    }
                }
            }
        }
        // Odd (33) or even (34) days run past the month's end when today is its last day; the
        // next one is then looked for from tomorrow.
        if ((start.getDay() == 33 || start.getDay() == 34) && day > getLastDay(month, year)) {
            return getStartDateWithoutYearWithoutMonth(after.nextDay(), start);
        }
        return LocalDate.of(year, month, day);
    }

    /**
     * The schedule has no year. The year is taken from after and moves on when the month or day
     * has passed.
     */
    static LocalDate getStartDateWithoutYearWithMonth(BAbsTime after, BNanoDateSchedule start){
        // weekday not supported in this case
        int day = start.getDay();
        int month = start.getMonth()+1;
        int year = start.getYear();

        LocalDate today = LocalDate.of(after.getYear(), after.getMonth().getOrdinal()+1, after.getDay());

        // do not schedule in the past
        if(start.getMonth() == 12) {
            // odd months
            if(start.getDay() == -1) {
                // same day every odd month, we can use whatever day today is
                // if this is today's month, then stay in it
                // otherwise find next odd month
                if(isOddMonth(today.getMonthValue())){
                    // today's month is okay
                    month = today.getMonthValue();
                } else {
                    // today's month is not valid, so get the next one
                    month = today.getMonthValue()+1;
                }
                // Example: on Dec 10 the next odd month is January of the next year, starting on
                // day 1.
                if(month > 12){
                    // use first odd month
                    month = 1;
                    // next year
                    year = today.getYear()+1;
                    day = 1;
                } else {
                    if(month == today.getMonthValue()){
                        // still this month, so today is valid
                        day = today.getDayOfMonth();
                    } else {
                        // cannot be today, so first day
                        day = 1;
                    }
                    year = today.getYear();
                }
            } else {
                // specific day of every odd month
                // in this year, we need to pick the correct odd month accordingly
                if(isOddMonth(today.getMonthValue())){
                    // we are in an odd month, so is the specified day in the past or future?
                    if (start.getDay() >= today.getDayOfMonth()) {
                        // this day comes later this month
                        month = today.getMonthValue();
                    } else {
                        // this day has passed for this month, must apply to next odd month
                        month = today.getMonthValue() + 2;
                    }
                } else {
                    // we are in an even month, so go forward to next odd month
                    month = today.getMonthValue() + 1;
                }
                // since over both cases we might have jumped to next year, simply check
                if (month > 12) {
                    // Example: on Nov 20, a schedule for day 10 of odd months gives 11 + 2 = 13,
                    // which becomes Jan 10 of the next year.
                    month = 1;
                    // next year
                    year = today.getYear()+1;
                } else {
                    year = today.getYear();
                }

                // day might have edge case conditions for month, okay, fix that now
                day = start.getDay();
                if (day == 32) {
                    // last day of the month
                    day = getLastDay(month, year);
                } else if (day == 33) {
                    // odd days of the month
                    // if the year is different, ahead of time is always okay, so use first odd day
                    if (year > today.getYear()) {
                        day = 1;
                    } else {
                        // in this year, month has already passed?
                        if (month > today.getMonthValue()) {
                            // can use first odd day
                            day = 1;
                        } else {
                            // in progress, find next odd day
                            if (today.getDayOfMonth() % 2 == 1) {
                                // today is an odd day
                                day = today.getDayOfMonth();
                            } else {
                                // get the next odd day
                                day = today.getDayOfMonth() + 1;
                            }
                        }
                    }
                } else if (day == 34) {
                    // even days of the month
                    // if the year is different, ahead of time is always okay, so use first even day
                    if (year > today.getYear()) {
                        day = 2;
                    } else {
                        // in this year, month has already passed?
                        if (month > today.getMonthValue()) {
                            // can use first even day
                            day = 2;
                        } else {
                            // in progress, find next even day
                            if (today.getDayOfMonth() % 2 == 1) {
                                // today is an odd day, so get next even
                                day = today.getDayOfMonth() + 1;
                            } else {
                                // today is even, so this is valid
                                day = today.getDayOfMonth();
                            }
                        }
                    }
                } else if (day > getLastDay(month, year)) {
                    // the date goes beyond the last day of the month, so add months until this is solved
                    while(day > getLastDay(month, year)){
                        // The year is raised once when stepping wraps from the current year into
                        // January.
                        month += 2;
                        if(month > 12){
                            month = 1; // next year
                            if(year == today.getYear()){
                                // cannot be this year
                                year++;
                            }
                        }
                    }
                }
            }
        } else if(start.getMonth() == 13) {
            // even months
            if(start.getDay() == -1) {
                // same day every even month
                // if this is today's month, then stay in it
                // otherwise find next even month
                if(isOddMonth(today.getMonthValue())){
                    // today's month is wrong, so get the next one
                    month = today.getMonthValue()+1;
                    if(month > 12){
                        // next year, second month
                        month = 2;
                        // next year
                        year = today.getYear()+1;
                        day = 1;
                    } else {
                        // next even month, from its first day
                        day = 1;
                        year = today.getYear();
                    }
                } else {
                    // today's month is okay
                    month = today.getMonthValue();
                    if(month > 12){
                        // use first even month
                        month = 2;
                        day = 1;
                        // next year
                        year = today.getYear()+1;
                    } else {
                        day = today.getDayOfMonth();
                        year = today.getYear();
                    }
                }
            } else {
                // specific day of even months
                // in this year, we need to pick the correct even month accordingly
                if(isOddMonth(today.getMonthValue())){
                    // we are in an odd month, so go forward to next even month
                    month = today.getMonthValue() + 1;
                } else {
                    // we are in an even month, so is the specified day in the past or future?
                    if (start.getDay() >= today.getDayOfMonth()) {
                        // this day comes later this month
                        month = today.getMonthValue();
                    } else {
                        // this day has passed for this month, must apply to next even month
                        month = today.getMonthValue() + 2;
                    }
                }
                // since over both cases we might have jumped to next year, simply check
                if (month > 12) {
                    // Example: on Dec 20, a schedule for day 10 of even months gives 12 + 2 = 14,
                    // which becomes Feb 10 of the next year.
                    month = 2;
                    // next year
                    year = today.getYear()+1;
                } else {
                    year = today.getYear();
                }

                // day might have edge case conditions for month, okay, fix that now
                day = start.getDay();
                if (day == 32) {
                    // last day of the month
                    day = getLastDay(month, year);
                } else if (day == 33) {
                    // odd days of the month
                    // if the year is different, ahead of time is always okay, so use first odd day
                    if (year > today.getYear()) {
                        day = 1;
                    } else {
                        // in this year, month has already passed?
                        if (month > today.getMonthValue()) {
                            // can use first odd day
                            day = 1;
                        } else {
                            // in progress, find next odd day
                            if (today.getDayOfMonth() % 2 == 1) {
                                // today is an odd day
                                day = today.getDayOfMonth();
                            } else {
                                // get the next odd day
                                day = today.getDayOfMonth() + 1;
                            }
                        }
                    }
                } else if (day == 34) {
                    // even days of the month
                    // if the year is different, ahead of time is always okay, so use first even day
                    if (year > today.getYear()) {
                        day = 2;
                    } else {
                        // in this year, month has already passed?
                        if (month > today.getMonthValue()) {
                            // can use first even day
                            day = 2;
                        } else {
                            // in progress, find next even day
                            if (today.getDayOfMonth() % 2 == 1) {
                                // today is an odd day, so get next even
                                day = today.getDayOfMonth() + 1;
                            } else {
                                // today is even, so this is valid
                                day = today.getDayOfMonth();
                            }
                        }
                    }
                } else if (day > getLastDay(month, year)) {
                    // the date goes beyond the last day of the month, so add months until this is solved
                    while(day > getLastDay(month, year)){
                        month += 2;
                        if(month > 12){
                            // For even months the wrap restarts at February.
                            month = 2; // next year
                            if(year == today.getYear()){
                                // cannot be this year
                                year++;
                            }
                        }
                    }
                }
            }
        } else {
            // month is set
            month = start.getMonth() + 1;
            // Any day in the given month: today if we are in that month, its first day if the
            // month is still ahead this year, otherwise its first day next year.
            if(start.getDay() == -1) {
                // any day in month
                if (month > today.getMonthValue()) {
                    // month is in the future, use beginning of month
                    day = 1;
                    year = today.getYear();
                } else {
                    if (month == today.getMonthValue()) {
                        // same month, so today is good
                        day = today.getDayOfMonth();
                        year = today.getYear();
                    } else {
                        // month has already happened, not good
                        day = 1;
                        // next year
                        year = today.getYear()+1;
                    }
                }
            } else {
                // The year is this year while the month is still ahead, or while it is the current
                // month and the day has not passed; otherwise it is next year. Example: on Jun 15,
                // day 20 of June stays in this year and day 10 of June goes to next year.
                if (month > today.getMonthValue()) {
                    // month is in the future, so this year
                    year = today.getYear();
                } else if (month == today.getMonthValue()) {
                    // same month, check if day has passed
                    if(day >= today.getDayOfMonth()){
                        year = today.getYear();
                    } else {
                        year = today.getYear()+1;
                    }
                } else {
                    // next year
                    year = today.getYear()+1;
                }
                // specific day

                day = start.getDay();
                // might have special edge case days
                if (day == 32) {
                    // last day of the month
                    day = getLastDay(month, year);
                } else if (day == 33) {
                    // odd days of the month
                    // if the year is different, ahead of time is always okay, so use first odd day
                    if (year > today.getYear()) {
                        day = 1;
                    } else {
                        // in this year, month has already passed?
                        if (month > today.getMonthValue()) {
                            // can use first odd day
                            day = 1;
                        } else {
                            // in progress, find next odd day
                            if (today.getDayOfMonth() % 2 == 1) {
                                // today is an odd day
                                day = today.getDayOfMonth();
                            } else {
                                // get the next odd day
                                day = today.getDayOfMonth() + 1;
                            }
                        }
                    }
                } else if (day == 34) {
                    // even days of the month
                    // if the year is different, ahead of time is always okay, so use first even day
                    if (year > today.getYear()) {
                        day = 2;
                    } else {
                        // in this year, month has already passed?
                        if (month > today.getMonthValue()) {
                            // can use first even day
                            day = 2;
                        } else {
                            // in progress, find next even day
                            if (today.getDayOfMonth() % 2 == 1) {
                                // today is an odd day, so get next even
                                day = today.getDayOfMonth() + 1;
                            } else {
                                // today is even, so this is valid
                                day = today.getDayOfMonth();
                            }
                        }
                    }
                }
            }
        }
        // Odd (33) or even (34) days run past the month's end when today is its last day; the
        // next one is then looked for from tomorrow.
        if ((start.getDay() == 33 || start.getDay() == 34) && day > getLastDay(month, year)) {
            return getStartDateWithoutYearWithMonth(after.nextDay(), start);
        }
        return LocalDate.of(year, month, day);
    }

    /**
     * Get the 'next', valid start date of weekAndDaySchedule
     */
    public static LocalDate getStartDateWeekAndDay(BAbsTime after, BNanoWeekAndDaySchedule weekAndDaySchedule){
        // Week codes: 1 to 5 are the 7-day blocks starting on days 1, 8, 15, 22 and 29. 6 and 7
        // start on days 1 and 8, 8 starts on day 15, and higher codes start on day 22; -1 is any
        // week. Weekday -1 is any weekday. Month -1 is any month; otherwise the month is 0-based.
        LocalDate realStartDate;

        // from the start day, calculate corresponding month and day
        int month = after.getDate().getMonth().getOrdinal()+1;
        // 1, 2, 3, 4, 5
        int week;
        // Days 1-7 are week 1, 8-14 week 2, 15-21 week 3, 22-28 week 4, and 29-31 week 5.
        if(after.getDay() <= 7){
            // in the first week, this month
            week = 1;
        } else if(after.getDay() <= 14){
            // in the second week
            week = 2;
        } else if(after.getDay() <= 21){
            // in the third week
            week = 3;
        } else if(after.getDay() <= 28){
            // in the fourth week
            week = 4;
        } else {
            // in the fifth week
            week = 5;
        }

        // within the week, what day are we?
        int diffInDaysToStartDate = 0;
        // A specified month earlier than after's month can only come in the next year.
        if(weekAndDaySchedule.getMonth()+1 != month && weekAndDaySchedule.getMonth() != -1){ // month is specified and different to month of after
            // if previous month, then next year
            if(weekAndDaySchedule.getMonth()+1 > month){
                // simple as next month corresponds to same year
                int day = getStartDayOfMonth(weekAndDaySchedule.getWeek());
                // The first day of the block is moved on to the schedule's weekday.
                realStartDate = onWeekday(LocalDate.of(after.getYear(), weekAndDaySchedule.getMonth()+1, day), weekAndDaySchedule.getWeekday());
            } else {
                // a month in the past is next year
                int day = getStartDayOfMonth(weekAndDaySchedule.getWeek());
                realStartDate = onWeekday(LocalDate.of(after.getYear()+1, weekAndDaySchedule.getMonth()+1, day), weekAndDaySchedule.getWeekday());
            }
        } else {
            // this is current month
            if(weekAndDaySchedule.getWeek() != week && weekAndDaySchedule.getWeek() != -1){
                // different week of the same month
                if(weekAndDaySchedule.getWeek() > week){
                    // can be this month
                    int days = 0; // from after to the beginning of the week block

                    if(weekAndDaySchedule.getWeek() <= 5){
                        // specific week, 1 to 5, in same month
                        days += (weekAndDaySchedule.getWeek() - 1) * 7 + 1 - after.getDay();
                    } else if(weekAndDaySchedule.getWeek() == 6){
                        // first half, nothing to compensate
                    } else if(weekAndDaySchedule.getWeek() == 7){
                        // second half
                        if(week < 2){
                            // now in first half
                            days += 1 + 7 - after.getDay();
                        } // else do nothing
                    } else if(weekAndDaySchedule.getWeek() == 8){
                        // third quarter
                        if(week < 3){
                            // now in first or second half
                            days += 1 + 14 - after.getDay();
                        } // else do nothing
                    } else {
                        // fourth quarter
                        if(week < 4){
                            // now in first, second or third
                            days += 1 + 21 - after.getDay();
                        } // else do nothing
                    }
                    // check how many days in the current month
                    int targetDay = after.getDay()+days;
                    // The result stays in the current month only while after's day plus the offset
                    // fits within the month's length.
                    if(targetDay <= getLastDay(month, after.getYear())){
                        // should be okay; the block's first day is moved on to the schedule's weekday
                        realStartDate = onWeekday(LocalDate.of(after.getYear(), month, after.getDay()).plusDays(days), weekAndDaySchedule.getWeekday());
                    } else {
                        days = getStartDayOfMonth(weekAndDaySchedule.getWeek());
                        if(weekAndDaySchedule.getMonth()+1 == month){
                            // next year
                            realStartDate = onWeekday(LocalDate.of(after.getYear()+1, month, days), weekAndDaySchedule.getWeekday());
                        } else {
                            // next month
                            month++;
                            // month may be 13 here. Example: 13 gives the next year and (13 - 1) %
                            // 12 + 1 = 1.
                            int targetYear = month <= 12 ? after.getYear() : after.getYear()+1;
                            realStartDate = onWeekday(LocalDate.of(targetYear, (month - 1) % 12 + 1, days), weekAndDaySchedule.getWeekday());
                        }
                    }
                } else if(weekAndDaySchedule.getWeek() < week) {
                    // next month
                    int day = getStartDayOfMonth(weekAndDaySchedule.getWeek());
                    // A specified month is pushed 12 ahead so the result always falls in the next
                    // year. For example, code 4 gives 17, which means the next year, month 5. With
                    // any month allowed, the result just moves to the following month.
                    month = weekAndDaySchedule.getMonth() == -1 ? (month+1) : (weekAndDaySchedule.getMonth()+1 + 12);
                    int targetYear = month > 12 ? after.getYear()+1 : after.getYear();
                    month = (month - 1) % 12 + 1;
                    // In case of a schedule where the weekday is also set
                    // meaning, we should search for instance for the first monday of the next month
                    // we should adjust the actual day further so that this requirement is satisfied
                    BWeekday blockStartWeekday = BAbsTime.getWeekday(targetYear, BMonth.make(month-1), day);
                    int daysToWeekday = 0;
                    // The weekday offset is measured again from the block's first day in the target
                    // month, because the month has changed. Example: that day on ordinal 5 with
                    // target ordinal 1 gives 7 - (5 - 1) = 3.
                    if(weekAndDaySchedule.getWeekday() != -1 && weekAndDaySchedule.getWeekday() != blockStartWeekday.getOrdinal()){
                        // diff in day within the same week
                        if(weekAndDaySchedule.getWeekday() > blockStartWeekday.getOrdinal()){
                            daysToWeekday = weekAndDaySchedule.getWeekday() - blockStartWeekday.getOrdinal();
                        } else {
                            daysToWeekday = 7 - (blockStartWeekday.getOrdinal() - weekAndDaySchedule.getWeekday());
                        }
                    } // else okay
                    realStartDate = LocalDate.of(targetYear, month, day).plusDays(daysToWeekday);
                } else {
                    // weekAndDaySchedule.getWeek() == week, same week
                    realStartDate = LocalDate.of(after.getYear(), month, after.getDay());
                }
            } else {
                // same week from today or next month
                if(weekAndDaySchedule.getWeekday() != after.getWeekday().getOrdinal() && weekAndDaySchedule.getWeekday() != -1){
                    // find distance to next weekday
                    diffInDaysToStartDate = weekAndDaySchedule.getWeekday() > after.getWeekday().getOrdinal() ? weekAndDaySchedule.getWeekday() - after.getWeekday().getOrdinal() :
                            7 - (after.getWeekday().getOrdinal() - weekAndDaySchedule.getWeekday());
                    // make sure it is in the same month
                    // check how many days in the current month
                    int targetDay = after.getDay()+diffInDaysToStartDate;
                    if(targetDay <= getLastDay(month, after.getYear())){
                        // should be okay
                        realStartDate = LocalDate.of(after.getYear(), month, after.getDay()).plusDays(diffInDaysToStartDate);
                    } else {
                        // next month
                        int day = 1;
                        if(weekAndDaySchedule.getWeek() == -1){
                            day = 1;
                        } else if(weekAndDaySchedule.getWeek() <= 5){
                            // specific week, 1 to 5, in same month
                            day = (weekAndDaySchedule.getWeek() - 1) * 7 + 1;
                        } else if(weekAndDaySchedule.getWeek() == 6){
                            // first half
                            day = 1;
                        } else if(weekAndDaySchedule.getWeek() == 7){
                            // second half
                            day = 8;
                        } else if(weekAndDaySchedule.getWeek() == 8){
                            // third quarter
                            day = 15;
                        } else {
                            // fourth quarter
                            day = 22;
                        }

                        // When moving to the next month, the year is pushed the same way as above.
                        month = weekAndDaySchedule.getMonth() == -1 ? (month+1) : (weekAndDaySchedule.getMonth()+1 + 12);
                        int targetYear = month > 12 ? after.getYear()+1 : after.getYear();
                        month = (month - 1) % 12 + 1;
                        // In case of a schedule where the weekday is also set
                        // meaning, we should search for instance for the first monday of the next month
                        // we should adjust the actual day further so that this requirement is satisfied
                        BWeekday blockStartWeekday = BAbsTime.getWeekday(targetYear, BMonth.make(month-1), day);
                        int daysToWeekday = 0;
                        if(weekAndDaySchedule.getWeekday() != -1 && weekAndDaySchedule.getWeekday() != blockStartWeekday.getOrdinal()){
                            // diff in day within the same week
                            if(weekAndDaySchedule.getWeekday() > blockStartWeekday.getOrdinal()){
                                daysToWeekday = weekAndDaySchedule.getWeekday() - blockStartWeekday.getOrdinal();
                            } else {
                                daysToWeekday = 7 - (blockStartWeekday.getOrdinal() - weekAndDaySchedule.getWeekday());
                            }
                        } // else okay
                        realStartDate = LocalDate.of(targetYear, month, day).plusDays(daysToWeekday);
                    }
                } else {
                    // same week and weekday from today
                    realStartDate = LocalDate.of(after.getYear(), month, after.getDay());
                }
            }
        }
        return realStartDate;
    }

    /**
     * Helper function to find the corresponding day for today according to the weeks rule
     * @param weekInMonth formatted to [limited weekInMonth interval]
     * @return the corresponding day
     */
    private static int getStartDayOfMonth(int weekInMonth){
        // -1 (any week) gives 1. 1 to 5 give days 1, 8, 15, 22 and 29. 6 gives 1, 7 gives 8, 8
        // gives 15, and any higher value gives 22.
        int day = 1;
        if(weekInMonth == -1){
            // any week
            day = 1;
        } else if(weekInMonth <= 5){
            // specific week, 1 to 5
            day = (weekInMonth - 1) * 7 + 1;
        } else if(weekInMonth == 6){
            // first half
            day = 1;
        } else if(weekInMonth == 7){
            // second half
            day = 8;
        } else if(weekInMonth == 8){
            // third quarter
            day = 15;
        } else {
            // fourth quarter
            day = 22;
        }
        return day;

    }

    /**
     * The first date from date on that falls on the weekday (0 is Sunday, as BWeekday ordinals
     * count); -1, any weekday, gives date itself.
     */
    private static LocalDate onWeekday(LocalDate date, int weekday){
        return weekday == -1 ? date : date.plusDays(Math.floorMod(weekday - date.getDayOfWeek().getValue(), 7));
    }

    static int[] oddMonths = new int[] {1,3,5,7,9,11};
    static int[] evenMonths = new int[] {2,4,6,8,10,12};
    /**
     * Only 1 to 12 are checked, so any other value is not odd.
     */
    static boolean isOddMonth(int month){
        boolean isOddMonth = false;
        // loop through odd month array
        for (int oddMonth : oddMonths) {
            if (month == oddMonth) {
                isOddMonth = true;
                break;
            }
        }
        return isOddMonth;
    }
    static boolean isEvenMonth(int month){
        // As a result, values outside 1 to 12 count as even.
        return !isOddMonth(month);
    }
    static int getLastDay(int month, int year){
        // Takes a 1-based month. Example: getLastDay(2, 2024) returns 29.
        return BAbsTime.getDaysInMonth(year, BMonth.make(month - 1));
    }
    static boolean isLeapYear(int year){
        return BAbsTime.isLeapYear(year);
    }

    /**
     * Nanofox uses system .net epoch as base time
     */
    public static String BACNET_PRIORITY = "bacnetPriority";
    /**
     * Milliseconds from 0001-01-01T00:00Z, the .NET DateTime epoch, to 1970-01-01T00:00Z. That is
     * 719162 days × 86 400 000 ms = 62 135 596 800 000. Adding it turns Unix millis into .NET
     * millis, and subtracting it reverses the step.
     */
    private static long NET_TO_UNIX_EPOCH_OFFSET_MILLIS = 62135596800000L;
    /**
     * A .NET tick is 100 ns, so one millisecond holds 10 000 ticks.
     */
    public static long NET_TICKS_PER_MILLI = 10_000L;
    public static long unixToDotnetEpochMillis(long unixMillis) {
        return unixMillis + NET_TO_UNIX_EPOCH_OFFSET_MILLIS;
    }

    public static long dotnetToUnixEpochMillis(long dotnetMillis) {
        return dotnetMillis - NET_TO_UNIX_EPOCH_OFFSET_MILLIS;
    }
    public static long niagaraTimeToNanoUtcMillis(BAbsTime niagaraTime) {
        // The time is converted to UTC first, and its millis are then shifted from the Unix epoch
        // to the .NET epoch.
        return unixToDotnetEpochMillis(niagaraTime.toUtcTime().getMillis());
    }
    public static long niagaraTimeToNanoUtcTicks(BAbsTime niagaraTime) {
        // Example: the Unix epoch gives 62 135 596 800 000 ms and 621 355 968 000 000 000 ticks,
        // well inside the long range. Because ticks come from whole milliseconds, they are always
        // a multiple of 10 000.
        return niagaraTimeToNanoUtcMillis(niagaraTime) * NET_TICKS_PER_MILLI;
    }

    private static String POSIX_TIME_FORMAT = "%02d:%02d:%02d";
    private static String POSIX_WEEKDAY_RULE_FORMAT = "M%d.%d.%d";

    /**
     * Parse a nE BTimeZone to it equivalent POSIX
     */
    public static String timeZoneToPosix(BTimeZone timeZone, Context cx) {
        // The result has the standard name and standard offset, then, only for zones with both DST
        // rules, the DST name, DST offset and ",start,end". For UTC+1 with a one hour adjustment
        // the shape is "STD-01:00:00DST-02:00:00,M3.5.0/02:00:00,M10.5.0/03:00:00".
        StringBuilder str = new StringBuilder(makeTimeZoneAbbreviation(timeZone.getShortDisplayName(false, cx)));
        str.append(offsetMillisToPosix(timeZone.getUtcOffset()));

        // A zone that has only one of the two rules is written as a plain standard-time zone.
        if((timeZone.getDaylightStartRule() != null) && (timeZone.getDaylightEndRule() != null)) {
            str.append(makeTimeZoneAbbreviation(timeZone.getShortDisplayName(true, cx)));
            // UTC offset changes for DST, by the dst adjustment
            str.append(offsetMillisToPosix(timeZone.getUtcOffset() + timeZone.getDaylightAdjustment()));

            // since the POSIX format does not specify a calendar year, we need to refer to an anchor year for our calculations
            str.append(dstRulesToPosix(timeZone));
        }
        return str.toString();
    }

    /**
     * helper method to decorate a time zone name for Posix format
     */
    private static String makeTimeZoneAbbreviation(final String shortDisplayName) {
        // names containing ':', '+' or '-' must be quoted in angle brackets
        if (shortDisplayName.contains(":") || shortDisplayName.contains("+") || shortDisplayName.contains("-")) {
            // POSIX accepts such names only in the quoted <...> form. Names without these
            // characters are written unchanged.
            return '<' + shortDisplayName + '>';
        } else {
            return shortDisplayName;
        }
    }

    private static String offsetMillisToPosix(final int offset) {
        // abs() strips the sign so the hour, minute and second parts are all non-negative. The
        // sign is added back below in the POSIX sense.
        BRelTime utcOffsetRel = BRelTime.make(offset).abs();
        String utcOffset = String.format(POSIX_TIME_FORMAT, utcOffsetRel.getHoursPart(), utcOffsetRel.getMinutesPart(), utcOffsetRel.getSecondsPart());

        // POSIX offsets are the value added to local time to get UTC,
        // so zones east of UTC get a negative sign
        if(offset > 0){
            // Example: UTC+05:30 (19 800 000 ms) becomes "-05:30:00". UTC-05:00 becomes "05:00:00"
            // with no sign, and a zero offset stays "00:00:00".
            utcOffset = '-'+utcOffset;
        }
        return utcOffset;
    }
    private static String timeToPosix(final BTime time) {
        // A rule without a time gets an empty string after its "/".
        if (time == null) {
            return "";
        }
        // Example: 2:00 AM becomes "02:00:00".
        return String.format(POSIX_TIME_FORMAT, time.getHour(), time.getMinute(), time.getSecond());
    }

    /**
     * Build the ",start,end" DST transition part of a POSIX time zone string
     */
    private static String dstRulesToPosix(BTimeZone timeZone){
        // The start rule is converted with 0 and the end rule with 1. If either conversion yields
        // null, the whole transition part is left out.
        DstRule dstStartRule = timeZone.getDaylightStartRule() != null ? timeZone.getDaylightStartRule().asWallTimeRule(0, timeZone) : null;
        DstRule dstEndRule = timeZone.getDaylightEndRule() != null ? timeZone.getDaylightEndRule().asWallTimeRule(1, timeZone) : null;
        if(dstStartRule == null || dstEndRule == null){
            return "";
        }
        String posixStartRule = dstRuleToPosix(dstStartRule);
        String posixEndRule = dstRuleToPosix(dstEndRule);
        // Both rules are always written together, start first, each behind a comma.
        return ","+posixStartRule +','+posixEndRule;
    }

    /**
     * Parse off the POSIX string for a nE dstRule
     * @param dstRule daylight saving rule to parse
     * @return the corresponding string for the POSIX time
     */
    private static String dstRuleToPosix(DstRule dstRule) {
        String dstRuleString;
        try {
            // The encoded text only feeds error messages. An IOException here becomes a
            // placeholder so it never stops the conversion.
            dstRuleString = dstRule.encodeToString();
        } catch (IOException e) {
            dstRuleString = "invalid dstRule";
        }

        // BMonth ordinals start at 0, where POSIX months start at 1
        int monthOfYear = dstRule.getMonth().getMonthOfYear();
        String posixRule = "";
        switch (dstRule.getDayMode()) {
            // A day-of-month rule is written as a day of the year. Jn counts 1 to 365 and never
            // counts Feb 29. The bare n form counts from 0 and does count Feb 29, so it is the
            // only form that can name that day.
            case DstRule.DAY_OF_MONTH:
                // specific day of the month, expressed as day of the year
                BMonth month = dstRule.getMonth();
                // The anchor year is the year of the call, so the day number for the same rule
                // differs between leap and non-leap years.
                int year = BDate.today().getYear();
                int day = dstRule.getDay();
                BDate dstDate = BDate.make(year, month, day);
                int dayOfYear = dstDate.getDayOfYear();

                // With a 1-based day of year, Feb 29 is day 60 and is written in the zero-based
                // form as "59".
                if(dstDate.isLeapDay()){
                    // up until and excluding feb 29
                    posixRule = String.valueOf(dayOfYear-1);
                } else if(BAbsTime.isLeapYear(year) && dstDate.isAfter(BDate.make(year, BMonth.february, 28))) {
                    // Jn never counts feb 29, so days after the leap day shift back by one
                    posixRule = "J"+String.valueOf(dayOfYear-1);
                } else {
                    // In non-leap years, and up to Feb 28 in any year, the day of year equals the
                    // Jn value. For example, Mar 1 of a non-leap year is J60. In a leap year Mar 1
                    // is day 61 and is shifted above to the same J60.
                    posixRule = "J"+String.valueOf(dayOfYear);
                }
                break;
            case DstRule.WEEK_OF_MONTH:
            // Both these modes name a weekday, DAY_OF_MONTH names a fixed day, and any other mode
            // throws with the encoded rule in the message.
            case DstRule.WEEKDAY_ON_OR_AFTER: {
                // weekday rule: M{month}.{week occurrence}.{weekday}
                int weekday = dstRule.getWeekday().getOrdinal();
                // Written as M<month>.<week>.<weekday>. In POSIX, week 5 means the last occurrence
                // in the month and weekday 0 is Sunday. The weekday ordinal is written unchanged.
                BPosixDstWeekEnum weekEnum = getWeekdayOccurrance(dstRule);
                posixRule = String.format(POSIX_WEEKDAY_RULE_FORMAT, monthOfYear, weekEnum.getOrdinal(), weekday);
                break;
            }
            default:
                throw new IllegalStateException("[getDstRuleToPosix]: Unsupported dayMode for "+dstRuleString);
        }

        // append the transition time, e.g. M3.2.0/02:00:00
        return posixRule + '/' + timeToPosix(dstRule.getTime());
    }

    /**
     * Determine which occurrence of its weekday within the month a weekday based DstRule refers to
     */
    private static BPosixDstWeekEnum getWeekdayOccurrance(DstRule dstRule){
        String dstRuleString;
        try {
            dstRuleString = dstRule.encodeToString();
        } catch (IOException e) {
            dstRuleString = "invalid dstRule";
        }

        int dayMode = dstRule.getDayMode();
        switch(dayMode) {
            case DstRule.WEEK_OF_MONTH:
                // This mode carries the week directly. The stored value is shifted by one, and
                // anything outside 0..5 is rejected.
                int week = dstRule.getWeek() + 1;

                if(week < 0 || week > 5){
                    throw new IllegalStateException("[getWeekdayOccurrance]: Unsupported week for "+dstRuleString);
                }
                return BPosixDstWeekEnum.make(week);
            // This mode means the first target weekday on or after the rule's day of month. Its
            // occurrence is worked out from the real date in the current year.
            case DstRule.WEEKDAY_ON_OR_AFTER:
                BWeekday dstTargetWeekday = dstRule.getWeekday();

                int day = dstRule.getDay();
                BMonth month = dstRule.getMonth();
                int currentYear = BDate.today().getYear();
                BDate dstDate = BDate.make(currentYear, month, day);
                BWeekday dstDateWeekday = dstDate.getWeekday();

                // find number of days until target weekday
                int dayDiff = dstTargetWeekday.getOrdinal() - dstDateWeekday.getOrdinal();
                if (dayDiff < 0) {
                    // dayDiff ends in 0..6. Example: day 8 falling on ordinal 3 with target
                    // ordinal 0 gives -3 + 7 = 4. That lands on the 12th, the second occurrence.
                    dayDiff += 7;
                }
                BDate firstMatchingDate = dstDate.add(dayDiff); // first date on or after the rule's day with the target weekday
                int firstMatchingDay = firstMatchingDate.getDay();

                // 1-7, 8-14, 15-21, 22-28
                if (1 <= firstMatchingDay && firstMatchingDay <= 7) {
                    return BPosixDstWeekEnum.first;
                } else if (8 <= firstMatchingDay && firstMatchingDay <= 14) {
                    return BPosixDstWeekEnum.second;
                } else if (15 <= firstMatchingDay && firstMatchingDay <= 21) {
                    return BPosixDstWeekEnum.third;
                } else if (22 <= firstMatchingDay && firstMatchingDay <= 28) {
                    // A match on days 22 to 28 is the fourth occurrence only if another one
                    // follows 7 days later in the same month; otherwise it is the last (POSIX week
                    // 5). In a 31-day month the 24th is fourth, because the 31st follows. The 25th
                    // is last.
                    BDate nextMatchingDate = firstMatchingDate.add(7);
                    if (nextMatchingDate.getMonth().equals(firstMatchingDate.getMonth())) {
                        return BPosixDstWeekEnum.fourth;
                    } else {
                        // no further occurrence this month
                        return BPosixDstWeekEnum.last;
                    }
                } else if (firstMatchingDay > 28) {
                   // A first match on days 29 to 31 can only be the last occurrence.
                   return BPosixDstWeekEnum.last;
                }
            default:
                throw new IllegalStateException("[getWeekdayOccurrance]: Unsupported day mode for "+dstRuleString);
        }

    }

    /**
     * Debug helper: returns all supported time zone ids, optionally printing their details
     */
    public static String[] getNiagaraTimeZoneInfo(Context context, boolean showDebugOutput) throws IOException {
        // The id list is returned whether or not details are printed. With printing on, a zone
        // whose DST rule has an unsupported mode or week makes the POSIX conversion throw
        // IllegalStateException.
        String[] timeZoneIds = TimeZoneDatabase.getAllSupportedZoneIds();
        if(showDebugOutput) {
            for (String timeZoneId : timeZoneIds) {
                BTimeZone timeZone = TimeZoneDatabase.getTimeZone(timeZoneId);
                System.out.println(String.format("-------------------------------------------\n" +
                                "time zone id: '%s', UTC offset: '%s', Java time zone: '%s', tz-support: '%s',\n" +
                                "displayName not in DST: '%s', displayName in DST: '%s'\n" +
                                "shortDisplayName not in DST: '%s', shortDisplayName in DST: '%s'\n" +
                                "DstStartRule: '%s', DstEndRule: : '%s'\n" +
                                "posix Time Zone format: '%s'",
                        timeZoneId, timeZone.getUtcOffset(), timeZone.isJavaTimeZone(), timeZone.tzSupport(), timeZone.getDisplayName(false, context),
                        timeZone.getDisplayName(true, context),
                        timeZone.getShortDisplayName(false, context),timeZone.getShortDisplayName(true, context),
                        (timeZone.getDaylightStartRule() != null ? timeZone.getDaylightStartRule().encodeToString() : "no daylight start rule"),
                        (timeZone.getDaylightEndRule() != null ? timeZone.getDaylightEndRule().encodeToString() : "no daylight end rule"),
                        timeZoneToPosix(timeZone, context)
                ));
            }
        }
        return timeZoneIds;
    }

    /**
     * Calendar difference in years, months and days between two instants. All three fields are
     * negated together when the start lies after the end.
     */
    public static class DateDiff {
        int years;
        int months;
        int days;

        public int getYears() {
            return years;
        }

        public int getMonths() {
            return months;
        }

        public int getDays() {
            return days;
        }

        /**
         * equals and hashCode use exactly the same three fields, so equal diffs hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DateDiff dateDiff = (DateDiff) o;
            return years == dateDiff.years && months == dateDiff.months && days == dateDiff.days;
        }

        @Override
        public int hashCode() {
            return Objects.hash(years, months, days);
        }

        /**
         * The constructor is private, so instances only come from make.
         */
        private DateDiff(int years, int months, int days) {
            this.years = years;
            this.months = months;
            this.days = days;
        }

        /**
         * Convert two BAbsTimes to a calendar diff
         */
        public static DateDiff make(BAbsTime start,
                             BAbsTime end){
            int yearDiff = 0;
            int monthDiff = 0;
            int dayDiff = 0;
            BAbsTime startAsUtc = null;
            BAbsTime endAsUtc = null;

            // The pair is ordered so the arithmetic below always runs from the earlier instant to
            // the later one. Signs are flipped at the end.
            boolean invert = start.isAfter(end);

            if(!invert){
                // Both ends are read as UTC calendar fields, so day boundaries are UTC midnights.
                startAsUtc = start.toUtcTime();
                endAsUtc = end.toUtcTime();
            }else{
                startAsUtc = end.toUtcTime();
                endAsUtc = start.toUtcTime();
            }

            yearDiff = endAsUtc.getYear() - startAsUtc.getYear();
            monthDiff = endAsUtc.getMonth().getMonthOfYear() - startAsUtc.getMonth().getMonthOfYear();
            // A negative month count borrows a year. For example, 2023-11 to 2024-02 turns 1 year
            // and -9 months into 0 years and 3 months.
            if(monthDiff < 0 && yearDiff >= 1){
                yearDiff--;
                monthDiff += 12;
            }
            dayDiff = endAsUtc.getDay() - startAsUtc.getDay();
            // With no month to borrow the day count from, a year is borrowed first.
            if(dayDiff < 0 && monthDiff == 0 && yearDiff >= 1){
                yearDiff--;
                monthDiff += 12;
            }
            // A negative day count borrows a month, the one before the end month. The days become
            // the rest of the borrowed month plus the end day: with a 31-day month, start day 20
            // and end day 5 give 31 - 20 + 5 = 16.
            if(dayDiff < 0 && monthDiff >= 1){
                monthDiff--;

                // calculate number of days of the adjusted month
                int adjustedMonthOrdinal = (startAsUtc.getMonth().getOrdinal() + monthDiff) % 12;
                BMonth adjustedMonth = BMonth.make(adjustedMonthOrdinal);
                // must adjust the year as well use the overflow from the month adjustment
                int adjustedYear = startAsUtc.getYear() + yearDiff + (startAsUtc.getMonth().getOrdinal() + monthDiff) / 12;
                int daysInMonth = BAbsTime.getDaysInMonth(adjustedYear, adjustedMonth);
                dayDiff = daysInMonth-startAsUtc.getDay() + endAsUtc.getDay();
            }

            if(invert){
                // Reversed input gives the same magnitudes with every field negated.
                yearDiff *= -1;
                monthDiff *= -1;
                dayDiff *= -1;
            }
            return new DateDiff(yearDiff, monthDiff, dayDiff);
        }

        @Override
        public String toString() {
            String yearTag = (years != 0) ? years + " years" : "";
            String monthTag = (months > 0) ? months + " months" : "";
            String dayTag = (days > 0) ? days + " days" : "";
            // Example: 1 year, 0 months, 3 days gives "1 years, 3 days". Zero or negative months
            // and days are left out, but a negative year count is still shown.
            return String.join(", ", Stream.of(yearTag, monthTag, dayTag).filter(tag -> !tag.isEmpty()).toArray(String[]::new));
        }

        public String toString(Context cx) {
            // Labels come from the nE2Link lexicon. The English text is the fallback when a key is
            // missing.
            Lexicon lex = Lexicon.make("nE2Link", cx);
            // The order of checks matters. A zero diff is "Today", exactly one day is "Tomorrow",
            // all non-negative is "Occurs in ...", and any negative field gives "Past".
            if(years == 0 && months == 0 && days == 0){
                return lex.get("ScheduleUtils.today", "Today");
            } else if(years == 0 && months == 0 && days == 1){
                return lex.get("ScheduleUtils.tomorrow", "Tomorrow");
            } else if(years >= 0 && months >= 0 && days >= 0) {
                String yearTag = (years != 0) ? years + " " + lex.get("ScheduleUtils.years" ,"years") : "";
                String monthTag = (months > 0) ? months + " " + lex.get("ScheduleUtils.months" ,"months") : "";
                String dayTag = (days > 0) ? days + " " + lex.get("ScheduleUtils.days" ,"days") : "";
                return lex.get("ScheduleUtils.occursIn" , "Occurs in")+ " " +
                        String.join(", ", Stream.of(yearTag, monthTag, dayTag).filter(tag -> !tag.isEmpty()).toArray(String[]::new));
            } else {
                return lex.get("ScheduleUtils.past", "Past");
            }
        }
    }

}
