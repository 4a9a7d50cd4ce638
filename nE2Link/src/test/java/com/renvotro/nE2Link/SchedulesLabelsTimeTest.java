/*
 * Tests schedules and calendars, dynamic choice labels, the controller's clock and restart, and
 * how numeric values are shown, against the simulated device. The first helpers turn schedule
 * parts into short strings such as "08:00-17:00 true" or "-1/25/11/-1 priority16", so a whole load
 * can be checked in a few assertions. The date-helper tests run ScheduleUtils directly on dates
 * built by at, date and weekAndDay, and the second of them needs no device. Edit tests change a
 * schedule, calendar, label range or the time, wait with idle, and check the device's call log and
 * values, two of them also through a fresh loadTree.
 */
package com.renvotro.nE2Link;

import static java.util.stream.Collectors.joining;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvotro.nE2Link.actions.BNanoScheduleChangedArg;
import com.renvotro.nE2Link.actions.BNanoTimeChangeArg;
import com.renvotro.nE2Link.choice.BDynamicChoiceRange;
import com.renvotro.nE2Link.schedules.BNanoCalendar;
import com.renvotro.nE2Link.schedules.BNanoDateRangeSchedule;
import com.renvotro.nE2Link.schedules.BNanoDateSchedule;
import com.renvotro.nE2Link.schedules.BNanoSchedule;
import com.renvotro.nE2Link.schedules.BNanoWeekAndDaySchedule;
import com.renvotro.nE2Link.schedules.BNanoWeekSchedule;
import com.renvotro.nE2Link.schedules.utils.ScheduleUtils;
import com.renvotro.nE2Link.utils.BConnectionStatus;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;
import com.tridium.platform.BPlatformServiceContainer;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import javax.baja.schedule.BDailySchedule;
import javax.baja.schedule.BDaySchedule;
import javax.baja.schedule.BScheduleReference;
import javax.baja.schedule.BTimeSchedule;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.BTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Slot;
import javax.baja.units.BUnit;

import org.junit.jupiter.api.Test;

/** Schedules and calendars, labels, the controller's time, restart, value presentation. */
class SchedulesLabelsTimeTest extends ConnectedFixture {
  private BNanoSchedule schedule(String name) {
    // The weekly schedule sits in the NanoWeeklySchedule child of the named component; the cast
    // fails if that slot holds something else.
    return (BNanoSchedule) nanoComponent(name).get("NanoWeeklySchedule");
  }

  private BNanoCalendar calendar() {
    return (BNanoCalendar) nanoComponent("Calendar1").get("NanoCalendar");
  }

  /** The intervals of a day as "hh:mm-hh:mm value". */
  private static String times(BDaySchedule day) {
    // Each time interval becomes "start-finish value"; a day without intervals gives an empty
    // string because joining nothing yields "".
    return Arrays.stream(day.getChildren(BTimeSchedule.class))
        .map(t -> hm(t.getStart()) + "-" + hm(t.getFinish()) + " " + t.getEffectiveValue().valueToString(null)).collect(joining(", "));
  }

  private static String hm(BTime t) {
    return String.format("%02d:%02d", t.getHour(), t.getMinute());
  }

  private static String date(BValue v) {
    BNanoDateSchedule d = (BNanoDateSchedule) v;
    // The fields are weekday/day/month/year, where -1 means any. Months count from 0, as the 11 on
    // Christmas here and the December 25 result in a later test show. The last part is the
    // bacnetPriority slot, printed as null when there is none.
    return d.getWeekday() + "/" + d.getDay() + "/" + d.getMonth() + "/" + d.getYear() + " " + d.get("bacnetPriority");
  }

  @Test
  void schedulesAndCalendarsLoadWithTheirEventsValuesPrioritiesAndUnits() throws Exception {
    connect();
    BNanoCalendar calendar = calendar();
    assertEquals("-1/25/11/-1 priority16", date(calendar.get("Christmas")));
    BNanoDateRangeSchedule summer = (BNanoDateRangeSchedule) calendar.get("Summer");
    assertEquals("-1/1/6/-1 null", date(summer.getStart()));
    assertEquals("-1/31/7/-1 null", date(summer.getEnd()));
    BNanoWeekAndDaySchedule fair = (BNanoWeekAndDaySchedule) calendar.get("Fair");
    assertEquals("1/2/9 priority12", fair.getWeekday() + "/" + fair.getWeek() + "/" + fair.getMonth() + " " + fair.get("bacnetPriority"));

    BNanoSchedule binary = schedule("Schedule1");
    assertEquals(1, binary.getScheduleType().getOrdinal());
    assertEquals("08:00-17:00 true", times(binary.getWeekSchedule().schedule(1).getDay()));
    assertEquals("08:00-12:00 true", times(binary.getWeekSchedule().schedule(5).getDay()));
    assertEquals("", times(binary.getWeekSchedule().schedule(6).getDay()));
    BDailySchedule holidays = (BDailySchedule) binary.getSpecialEvents().get("Holidays");
    BScheduleReference ref = (BScheduleReference) holidays.getDays();
    // The reference resolves against the station to the very calendar instance.
    assertSame(calendar, ref.getRef().get(station));
    assertEquals("priority10", ref.get("bacnetPriority").toString());
    assertEquals("00:00-00:00 false", times(holidays.getDay()));
    BDailySchedule newYear = (BDailySchedule) binary.getSpecialEvents().get("NewYear");
    assertEquals("-1/1/0/-1 priority5", date(newYear.getDays()));
    assertEquals("10:00-12:00 true", times(newYear.getDay()));
    // The binary schedule's labels map the keys 0.0 and 1.0 to Off and On.
    assertEquals("{0.0=Off,1.0=On}", binary.getLabels().toString(null));

    BNanoSchedule analog = schedule("Schedule2");
    assertEquals("10:00-14:00 21.5", times(analog.getWeekSchedule().schedule(6).getDay()));
    BDailySchedule xmas = (BDailySchedule) analog.getSpecialEvents().get("Xmas");
    assertEquals("-1/24/11/-1 null", date(((BNanoDateRangeSchedule) xmas.getDays()).getStart()));
    assertEquals("00:00-12:00 18.5", times(xmas.getDay()));
    // The units facet must be the same instance as the celsius unit from the unit database.
    assertSame(BUnit.getUnit("celsius"), analog.getSlotFacets(analog.getSlot("facets")).getFacet("units"));
  }

  @Test
  void scheduleAndCalendarEditsReachTheDeviceAndThePollFollows() throws Exception {
    connect();
    // The week is edited on a copy and then set back as a whole.
    BNanoWeekSchedule week = (BNanoWeekSchedule) schedule("Schedule1").getWeekSchedule().newCopy();
    ((BTimeSchedule) week.schedule(1).getDay().get("time")).setFinish(BTime.make(18, 0, 0));
    schedule("Schedule1").setWeekSchedule(week);
    BNanoDateSchedule mayDay = new BNanoDateSchedule();
    mayDay.setDay(1);
    mayDay.setMonth(4);
    // The entry is added with USER_CX, and its later load from the device shows it arrived.
    calendar().add("MayDay", mayDay, USER_CX);
    idle();
    List<String> log = nano.getCallLog();
    // For each of the two Schedule calls, the first log line after its OK that is not a Subscribe
    // must be a Poll. So each accepted edit is followed by a poll before any other call.
    for (String pid : new String[]{"[1017]", "[1016]"}) {
      int i = log.indexOf(log.stream().filter(l -> l.contains("Schedule " + pid + " -> OK")).findFirst().orElseThrow());
      assertTrue(log.subList(i + 1, log.size()).stream().filter(l -> !l.contains(" Subscribe ")).findFirst().orElseThrow().contains(" Poll "));
    }

    // The device's next answers carry the edits: a new load shows them, the rest unchanged.
    ext.loadTree();
    idle();
    assertEquals("08:00-18:00 true", times(schedule("Schedule1").getWeekSchedule().schedule(1).getDay()));
    assertEquals("10:00-12:00 true", times(((BDailySchedule) schedule("Schedule1").getSpecialEvents().get("NewYear")).getDay()));
    assertSame(calendar(), ((BScheduleReference) ((BDailySchedule) schedule("Schedule1").getSpecialEvents().get("Holidays")).getDays()).getRef().get(station));
    assertEquals("{0.0=Off,1.0=On}", schedule("Schedule1").getLabels().toString(null));
    assertEquals("-1/1/4/-1 priority16", date(calendar().get("MayDay")));
    assertTrue(calendar().get("Fair") instanceof BNanoWeekAndDaySchedule);
  }

  @Test
  void aRefusedScheduleFailsTheActionWithTheDevicesMessage() throws Exception {
    connect();
    String modePid = nanoComponent("Mode").getPersistentId();
    // A calendar is sent for Mode, which holds no schedule of that kind, so the device refuses it.
    BNanoScheduleChangedArg arg = new BNanoScheduleChangedArg(modePid, (BNanoCalendar) calendar().newCopy());
    Exception e = assertThrows(LocalizableRuntimeException.class, () -> ext.doHandleNanoScheduleChanged(arg));
    assertTrue(e.getMessage().startsWith("The device refused the schedule: Mode holds no schedule of that kind"), e.getMessage());
    assertTrue(called("Schedule [1013] -> REFUSED Mode holds no schedule of that kind"));
    // The patch flag is cleared even though the request failed.
    assertFalse(ext.isProcessingPatchRequest());
  }

  @Test
  void dateHelpersGiveTheNextOccurrenceOfEachSpecialEvent() throws Exception {
    connect();
    BAbsTime march = at(2026, 3, 10);
    // From 10 March 2026, the next Christmas is 25 December of the same year.
    assertEquals(LocalDate.of(2026, 12, 25), ScheduleUtils.getStartDateWithoutYear(march, (BNanoDateSchedule) calendar().get("Christmas")));
    BNanoDateRangeSchedule summer = (BNanoDateRangeSchedule) calendar().get("Summer");
    assertEquals(LocalDate.of(2026, 7, 1), ScheduleUtils.getStartDateWithoutYear(march, summer.getStart()));
    // From 15 July the 1 July start has passed, so the next one falls in 2027. Likewise New Year
    // seen from March and 24 December seen from 25 December both fall in 2027.
    assertEquals(LocalDate.of(2027, 7, 1), ScheduleUtils.getStartDateWithoutYear(at(2026, 7, 15), summer.getStart()));
    BDailySchedule newYear = (BDailySchedule) schedule("Schedule1").getSpecialEvents().get("NewYear");
    assertEquals(LocalDate.of(2027, 1, 1), ScheduleUtils.getStartDateWithoutYear(march, (BNanoDateSchedule) newYear.getDays()));
    BDailySchedule xmas = (BDailySchedule) schedule("Schedule2").getSpecialEvents().get("Xmas");
    assertEquals(LocalDate.of(2027, 12, 24), ScheduleUtils.getStartDateWithoutYear(at(2026, 12, 25),
        ((BNanoDateRangeSchedule) xmas.getDays()).getStart()));
  }

  @Test
  void dateHelpersKeepWeekdaysMonthEndsAndBorrowsRight() {
    // Any day on Mondays, from a Thursday; any day of even months, from January 31; even days from
    // January 31 and odd days from April 30 (codes 34 and 33; months and weekdays -1 are any)
    assertEquals(LocalDate.of(2026, 12, 21), ScheduleUtils.getStartDateWithoutYear(at(2026, 12, 17), date(1, -1, -1)));
    assertEquals(LocalDate.of(2026, 2, 1), ScheduleUtils.getStartDateWithoutYear(at(2026, 1, 31), date(-1, -1, 13)));
    assertEquals(LocalDate.of(2026, 2, 2), ScheduleUtils.getStartDateWithoutYear(at(2026, 1, 31), date(-1, 34, -1)));
    assertEquals(LocalDate.of(2026, 5, 1), ScheduleUtils.getStartDateWithoutYear(at(2026, 4, 30), date(-1, 33, -1)));
    // Any week of June; the Wednesday of June's second week; the Wednesday of this month's fourth week
    assertEquals(LocalDate.of(2026, 6, 1), ScheduleUtils.getStartDateWeekAndDay(at(2026, 3, 10), weekAndDay(-1, -1, 5)));
    // The second week spans days 8 to 14, and its Wednesday (weekday 3, with 1 being Monday as
    // above) is June 10.
    assertEquals(LocalDate.of(2026, 6, 10), ScheduleUtils.getStartDateWeekAndDay(at(2026, 3, 10), weekAndDay(3, 2, 5)));
    // With the month any, the fourth week of March is days 22 to 28, whose Wednesday is March 25.
    assertEquals(LocalDate.of(2026, 3, 25), ScheduleUtils.getStartDateWeekAndDay(at(2026, 3, 10), weekAndDay(3, 4, -1)));

    // 20 November to 5 December is one month short by 15 days; borrowing November's 30 days gives
    // 0 months and 30 − 15 = 15 days.
    assertEquals(List.of(0, 0, 15), diff(at(2026, 11, 20), at(2026, 12, 5)));
    // One year short by 15 days borrows a month and then a year: 0 years, 11 months and 28 − 15 =
    // 13 days, which borrows the 28 days of February 2025.
    assertEquals(List.of(0, 11, 13), diff(at(2024, 3, 20), at(2025, 3, 5)));
  }

  private static BNanoDateSchedule date(int weekday, int day, int month) {
    // Only weekday, day and month are set; the year keeps whatever a new BNanoDateSchedule holds.
    BNanoDateSchedule date = new BNanoDateSchedule();
    date.setWeekday(weekday);
    date.setDay(day);
    date.setMonth(month);
    return date;
  }

  private static BNanoWeekAndDaySchedule weekAndDay(int weekday, int week, int month) {
    BNanoWeekAndDaySchedule weekAndDay = new BNanoWeekAndDaySchedule();
    weekAndDay.setWeekday(weekday);
    weekAndDay.setWeek(week);
    weekAndDay.setMonth(month);
    return weekAndDay;
  }

  private static List<Integer> diff(BAbsTime start, BAbsTime end) {
    ScheduleUtils.DateDiff diff = ScheduleUtils.DateDiff.make(start, end);
    return List.of(diff.getYears(), diff.getMonths(), diff.getDays());
  }

  private static BAbsTime at(int year, int month, int day) {
    // Midnight of the date in the system zone, so the helpers see that calendar date in whatever
    // zone the tests run.
    return BAbsTime.make(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
  }

  @Test
  void aLabelsEditReachesTheDeviceAndValuesShowTheNewTags() throws Exception {
    connect();
    BNanoBaseComponent mode = nanoComponent("Mode");
    Slot value = mode.getSlot("value");
    // With the slot's facets, the value shows its label and status.
    assertEquals("Low {ok}", mode.get("value").toString(mode.getSlotFacets(value)));
    BDynamicChoiceRange german = BDynamicChoiceRange.make(null, -1, "labels", new Object[]{0.0, 1.0, 2.0}, new String[]{"Aus", "Niedrig", "Hoch"}, "---");
    mode.set(mode.getProperty("labels"), german, USER_CX);
    idle();
    assertEquals("{0.0=Aus,1.0=Niedrig,2.0=Hoch}", mode.get("labels").toString(null));
    assertTrue(logged("Updated labels 'labels' of 'Mode'"));

    // The subscription lets the poll bring the device's new value 2.0, which then shows under the
    // new tag Hoch.
    ext.requestNanoSubscription(mode);
    nano.set("Mode", "value", 2.0);
    await(() -> mode.get("value").toString(null).startsWith("Hoch"));
    // The reload shows that the device itself kept the new labels.
    ext.loadTree();
    idle();
    assertEquals("{0.0=Aus,1.0=Niedrig,2.0=Hoch}", nanoComponent("Mode").get("labels").toString(null));
  }

  @Test
  void rangesOfEveryKeyKindKeepTheirKeysThroughEncodingFormsAndFacets() throws Exception {
    // Without an id; a string key holding ',' and '='; integer keys
    BDynamicChoiceRange mixed = BDynamicChoiceRange.make(null, -1, null, new Object[]{1.0, "a,b=c"}, new String[]{"One", "Mixed"}, "---");
    // Encoding and decoding must give an equal range even with ',' and '=' inside a string key.
    assertEquals(mixed, mixed.decodeFromString(mixed.encodeToString()));
    // In the enum range facet only the key 1.0 appears, as 1; the string key is missing from it.
    assertEquals("One=1", ((BFacets) mixed.asFacets(BDynamicEnum.TYPE, null)).getFacet("range").toString());
    BDynamicChoiceRange counts = BDynamicChoiceRange.make(null, 1, "counts", new Object[]{1, 2}, new String[]{"One", "Two"}, "---");
    // After a trip through the serializable form the integer keys stay integers, shown as 1 and 2
    // rather than 1.0 and 2.0.
    assertEquals("{1=One,2=Two}", BDynamicChoiceRange.parse(counts.getSerializableForm(), null).toString(null));
  }

  @Test
  void aRefusedLabelsEditKeepsTheOldRangeAndRaisesAnError() throws Exception {
    connect();
    BNanoBaseComponent mode = nanoComponent("Mode");
    // The device itself makes the range read-only; the station hears of it in its next poll.
    SerializableForm readOnly = new SerializableForm(DataMarker.LabelsData, new Object[]{(short) 13});
    // Flags.READONLY marks this range as read-only in the form the device sends.
    readOnly.elements.add(BDynamicChoiceRange.make(null, -1, "labels", new Object[]{0.0, 1.0, 2.0},
        new String[]{"Off", "Low", "High"}, "---", Flags.READONLY).getSerializableForm(mode.getPersistentId(), true));
    nano.act("LabelsUpdate", readOnly);
    // The wait lasts until a poll has brought the read-only range to the station.
    await(() -> ((BDynamicChoiceRange) mode.get("labels")).isReadOnly());
    BDynamicChoiceRange old = (BDynamicChoiceRange) mode.get("labels");
    mode.set(mode.getProperty("labels"), BDynamicChoiceRange.make(null, -1, "labels", new Object[]{0.0}, new String[]{"Aus"}, "---"), USER_CX);
    idle();
    // The refused edit leaves the very same range object in place.
    assertSame(old, mode.get("labels"));
    assertTrue(logged("[error] Label Update Error: Updating labels 'labels' of 'Mode' failed: range labels is read-only"));
  }

  @Test
  void setNanoTimeSetsTheClockThenTheZoneAndReadsBack() throws Exception {
    connect();
    station.add("PlatformServices", new BPlatformServiceContainer());
    // The current time cut to whole seconds, the lowest value the station time may have.
    long before = System.currentTimeMillis() / 1000 * 1000;
    long stationTime = ext.getStationCurrentTime().getLong();
    // The station time must be whole seconds, not before the cut start and not after now.
    assertTrue(stationTime >= before && stationTime % 1000 == 0 && stationTime <= System.currentTimeMillis(), "" + stationTime);

    BComponent time = (BComponent) nanoComponent("Platform").get("Time");
    ext.requestNanoSubscription((BNanoBaseComponent) time);
    await(() -> called("Subscribe [2, 4] -> OK"));
    BNanoTimeChangeArg arg = new BNanoTimeChangeArg();
    arg.setDesiredTime(BAbsTime.make(Instant.parse("2030-06-15T10:30:00Z").toEpochMilli()));
    // The zone is given as an id followed by a description in brackets.
    arg.setDesiredTimezone("America/New_York (Eastern Time)");
    ext.setNanoTime(arg);
    idle();
    assertTrue(called("Invoke [4, SetUTCTime, 640433466000000000] -> OK"));
    // The New York zone reaches the device as a rule string with the standard and daylight offsets
    // and switch dates.
    assertEquals("EST05:00:00EDT04:00:00,M3.2.0/02:00:00,M11.1.0/02:00:00", nano.get("Time", "timezone"));
    // 10:30 UTC in mid-June is 06:30 in New York, which is then on daylight time at UTC−4. Only
    // the first digit of the minutes is compared, since the clock keeps running.
    await(() -> ext.doGetControllerCurrentTime().startsWith("2030-06-15 06:3"));
    await(() -> time.get("timezone").toString(null).startsWith("EST05:00:00EDT04:00:00,M3.2.0/02:00:00,M11.1.0/02:00:00"));
    // Setting the time alone does not restart the device.
    assertFalse(called("RestartDevice"));
  }

  @Test
  void aFailedTimeStepRaisesItsError() throws Exception {
    connect();
    nano.dropConnections();
    // Waiting for permanentlyDisconnected ensures that the time step runs with no device to reach.
    await(() -> status(ext) == BConnectionStatus.permanentlyDisconnected);
    BNanoTimeChangeArg arg = new BNanoTimeChangeArg();
    arg.setDesiredTime(BAbsTime.make(0));
    arg.setDesiredTimezone("UTC");
    arg.setRestartDevice(true);
    // Even with restartDevice set, the failure ends the step: an error is logged and no Invoke is
    // made.
    ext.setNanoTime(arg);
    idle();
    assertTrue(logged("[error] Set Time Error"));
    assertFalse(called("Invoke"));
  }

  @Test
  void restartDropsTheConnectionAndANewConnectSucceeds() throws Exception {
    connect();
    ext.getSoftwareManager().restartDevice();
    // The restart shows up as a RestartDevice invoke, and the status becomes
    // permanentlyDisconnected until a new connect.
    await(() -> status(ext) == BConnectionStatus.permanentlyDisconnected);
    assertTrue(called("Invoke [8, RestartDevice, null] -> OK"));
    assertTrue(logged("[deviceDisconnected"));
    connect();
    assertEquals(BConnectionStatus.connected, status(ext));
  }

  @Test
  void numericValuesShowCaptionUnitsPrecisionAndSeparators() throws Exception {
    connect();
    BNanoBaseComponent numeric = nanoComponent("Numeric1");
    BFacets facets = numeric.getSlotFacets(numeric.getSlot("value"));
    assertEquals("21.5 \u00B0C {ok}", numeric.get("value").toString(facets));
    // With unitConversion 2 the Celsius value is converted: 21.5 × 9/5 + 32 = 70.7 °F.
    assertEquals("70.7 \u00B0F {ok}", numeric.get("value").toString(BFacets.make(facets, "unitConversion", BInteger.make(2))));
    // Without facets the unit is left out.
    assertEquals("21.5 {ok}", numeric.get("value").toString(null));
    ext.requestNanoSubscription(numeric);
    nano.set("Numeric1", "value", 12345.5);
    nano.set("Numeric1", "units", 3.0);
    // The wait needs both the new value and units ordinal 3 before the separator check runs.
    await(() -> numeric.get("value").toString(null).startsWith("12345.5") && ((BStatusEnum) numeric.get("units")).getValue().getOrdinal() == 3);
    // showSeparators groups thousands, so 12345.5 becomes 12,345.5, now shown in °F after the
    // units change.
    assertEquals("12,345.5 \u00B0F {ok}", numeric.get("value").toString(BFacets.make(facets, "showSeparators", BBoolean.TRUE)));
    // A closing brace in the caption's text before a slot section
    assertEquals("Set} 12345.5 {ok}", numeric.get("value").toString(BFacets.make(facets, "nano_attr_caption", BString.make("Set} {slot:<this>}"))));
  }
}
