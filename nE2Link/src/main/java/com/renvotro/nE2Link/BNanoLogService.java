package com.renvotro.nE2Link;

import com.renvotro.nE2Link.jobs.BLogFilter;
import com.renvotro.nE2Link.notifications.BLogFetchNotification;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The log service handles functions for getting nano logging information.
 *
 */
@NiagaraType
@NiagaraActions({
  // All five actions run asynchronously and start from an empty BLogFilter.
  // getActionParameterDefault fills it in per action.
  @NiagaraAction(
    name = "dumpLog",
    parameterType = "BLogFilter",
    defaultValue = "new BLogFilter()",
    flags = Flags.ASYNC
  ),
  @NiagaraAction(
    name = "dumpLogForDateRange",
    parameterType = "BLogFilter",
    defaultValue = "new BLogFilter()",
    flags = Flags.ASYNC
  ),
  @NiagaraAction(
    name = "dumpLogForLast24h",
    parameterType = "BLogFilter",
    defaultValue = "new BLogFilter()",
    flags = Flags.ASYNC
  ),
  @NiagaraAction(
    name = "dumpLogForToday",
    parameterType = "BLogFilter",
    defaultValue = "new BLogFilter()",
    flags = Flags.ASYNC
  ),
  @NiagaraAction(
    name = "dumpLogForLast7Days",
    parameterType = "BLogFilter",
    defaultValue = "new BLogFilter()",
    flags = Flags.ASYNC
  )
})
public class BNanoLogService extends BNanoBaseComponent {

  // <editor-fold defaultstate="collapsed" desc="Niagara Action Slots">

  // DumpLog.
  /**
   * Dump the entire log.
   *
   * @see #dumpLog
   * @see #doDumpLog
   */
  public static final Action dumpLog = newAction(
    Flags.ASYNC,
    new BLogFilter(),
    null
  );
  /**
   * Invoke the {@code dumpLog} action.
   * @see #dumpLog
   */
  public void dumpLog(BLogFilter parameter) {
    invoke(dumpLog, parameter, null);
  }

  // DumpLogForDateRange.
  /**
   * Dump the log entries for the given date range.
   *
   * @see #dumpLogForDateRange
   * @see #doDumpLogForDateRange
   */
  public static final Action dumpLogForDateRange = newAction(
    Flags.ASYNC,
    new BLogFilter(),
    null
  );
  /**
   * Invoke the {@code dumpLogForDateRange} action.
   * @see #dumpLogForDateRange
   */
  public void dumpLogForDateRange(BLogFilter parameter) {
    invoke(dumpLogForDateRange, parameter, null);
  }

  // DumpLogForLast24h.
  /**
   * Dump the log entries from the last 24 hours.
   *
   * @see #dumpLogForLast24h
   * @see #doDumpLogForLast24h
   */
  public static final Action dumpLogForLast24h = newAction(
    Flags.ASYNC,
    new BLogFilter(),
    null
  );
  /**
   * Invoke the {@code dumpLogForLast24h} action.
   * @see #dumpLogForLast24h
   */
  public void dumpLogForLast24h(BLogFilter parameter) {
    invoke(dumpLogForLast24h, parameter, null);
  }

  // DumpLogForToday.
  /**
   * Dump the log entries from today.
   *
   * @see #dumpLogForToday
   * @see #doDumpLogForToday
   */
  public static final Action dumpLogForToday = newAction(
    Flags.ASYNC,
    new BLogFilter(),
    null
  );
  /**
   * Invoke the {@code dumpLogForToday} action.
   * @see #dumpLogForToday
   */
  public void dumpLogForToday(BLogFilter parameter) {
    invoke(dumpLogForToday, parameter, null);
  }

  // dumpLogForLast7Days.
  /**
   * Dump the log entries from the last 7 days.
   *
   * @see #dumpLogForLast7Days
   * @see #doDumpLogForLast7Days
   */
  public static final Action dumpLogForLast7Days = newAction(
    Flags.ASYNC,
    new BLogFilter(),
    null
  );
  /**
   * Invoke the {@code dumpLogForLast7Days} action.
   * @see #dumpLogForLast7Days
   */
  public void dumpLogForLast7Days(BLogFilter parameter) {
    invoke(dumpLogForLast7Days, parameter, null);
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Type Defintion">
  @Override
  public Type getType() {
    return TYPE;
  }
  public static final Type TYPE = Sys.loadType(BNanoLogService.class);
  // </editor-fold>

  // <editor-fold desc="Default Action Parameters">

  @Override
  public BValue getActionParameterDefault(Action action) {
    // Each branch casts the slot default to BLogFilter and targets this device through its handle
    // ord. Other actions keep the plain default.
    BValue actionParameterDefault = super.getActionParameterDefault(action);

    // Entire log.
    if (action.equals(dumpLog)) {
      BLogFilter logFilter = (BLogFilter) actionParameterDefault;
      logFilter.setControllerOrd(getNe2DeviceExt().getHandleOrd());

      // All Dates
      logFilter.setFlags(
        BLogFilter.startTime,
        logFilter.getFlags(BLogFilter.startTime) | Flags.HIDDEN
      );
      logFilter.setFlags(
        BLogFilter.endTime,
        logFilter.getFlags(BLogFilter.endTime) | Flags.HIDDEN
      );

      actionParameterDefault = logFilter;
    } else if (action.equals(dumpLogForDateRange)) {
      BLogFilter logFilter = (BLogFilter) actionParameterDefault;
      logFilter.setControllerOrd(getNe2DeviceExt().getHandleOrd());

      // Start and End Time.
      BAbsTime endTime = sameTimeAsUTC(BAbsTime.now());
      BAbsTime startTime = endTime.prevDay();

      logFilter.setEndTime(endTime);
      logFilter.setStartTime(startTime);

      actionParameterDefault = logFilter;
    } else if (action.equals(dumpLogForLast24h)) {
      BLogFilter logFilter = (BLogFilter) actionParameterDefault;
      logFilter.setControllerOrd(getNe2DeviceExt().getHandleOrd());

      // Hide StartTime and EndTime properties..
      logFilter.setFlags(
        BLogFilter.startTime,
        logFilter.getFlags(BLogFilter.startTime) | Flags.HIDDEN
      );
      logFilter.setFlags(
        BLogFilter.endTime,
        logFilter.getFlags(BLogFilter.endTime) | Flags.HIDDEN
      );

      // Start and End Time.
      BAbsTime endTime = sameTimeAsUTC(BAbsTime.now());
      BAbsTime startTime = endTime.prevDay();

      logFilter.setEndTime(endTime);
      logFilter.setStartTime(startTime);

      actionParameterDefault = logFilter;
    }
    // Today
    else if (action.equals(dumpLogForToday)) {
      BLogFilter logFilter = (BLogFilter) actionParameterDefault;
      logFilter.setControllerOrd(getNe2DeviceExt().getHandleOrd());

      // Hide StartTime and EndTime properties.
      logFilter.setFlags(
        BLogFilter.startTime,
        logFilter.getFlags(BLogFilter.startTime) | Flags.HIDDEN
      );
      logFilter.setFlags(
        BLogFilter.endTime,
        logFilter.getFlags(BLogFilter.endTime) | Flags.HIDDEN
      );

      // Start and End Time.
      BAbsTime endTime = sameTimeAsUTC(
        BAbsTime.now().timeOfDay(23, 59, 59, 999)
      );
      BAbsTime startTime = endTime.timeOfDay(0, 0, 0, 0);

      logFilter.setEndTime(endTime);
      logFilter.setStartTime(startTime);

      actionParameterDefault = logFilter;
    }
    // Last 7 days
    else if (action.equals(dumpLogForLast7Days)) {
      BLogFilter logFilter = (BLogFilter) actionParameterDefault;
      logFilter.setControllerOrd(getNe2DeviceExt().getHandleOrd());

      // Hide StartTime and EndTime properties.
      logFilter.setFlags(
        BLogFilter.startTime,
        logFilter.getFlags(BLogFilter.startTime) | Flags.HIDDEN
      );
      logFilter.setFlags(
        BLogFilter.endTime,
        logFilter.getFlags(BLogFilter.endTime) | Flags.HIDDEN
      );

      // Start and End Time.
      BAbsTime endTime = sameTimeAsUTC(
        BAbsTime.now().nextDay().timeOfDay(0, 0, 0, 0)
      );
      BAbsTime startTime = endTime.subtract(BRelTime.makeDays(7));

      logFilter.setEndTime(endTime);
      logFilter.setStartTime(startTime);

      actionParameterDefault = logFilter;
    }

    return actionParameterDefault;
  }

  /**
   * Converts the time to UTC and shifts it by the time zone's current
   * UTC offset, keeping the local wall-clock reading.
   */
  private BAbsTime sameTimeAsUTC(BAbsTime time) {
    // 10:00 local at UTC+2 becomes 08:00 UTC, then plus two hours gives 10:00 in UTC. The offset
    // is taken for that instant, so daylight saving applies.
    return time
      .toUtcTime()
      .add(
        BRelTime.make(time.getTimeZone().getCurrentUtcOffset(time.getMillis()))
      );
  }

  // </editor-fold>

  // <editor-fold desc="Action Handlers">

  /**
   * Dump the entire log on the nano.
   *
   * @param logFilter The filter with the log filter parameters.
   * @param context The current context of the action.
   * @see #dumpLog
   * @see #doDumpLog
   */
  public void doDumpLog(BLogFilter logFilter, Context context) {
    // All five handlers only raise a log fetch notification with the filter. They differ solely in
    // the default filter prepared above.
    BLogFetchNotification logFetchNotification = BLogFetchNotification.make(
      logFilter
    );
    logFetchNotification.raise(context);
  }

  /**
   * Dump the log entries for the given date range.
   *
   * @param logFilter The filter with the log filter parameters.
   * @param context The current context of the action.
   * @see #dumpLogForDateRange
   * @see #doDumpLogForDateRange
   */
  public void doDumpLogForDateRange(BLogFilter logFilter, Context context) {
    BLogFetchNotification logFetchNotification = BLogFetchNotification.make(
      logFilter
    );
    logFetchNotification.raise(context);
  }

  /**
   * Dump the log entries for the last 24h.
   *
   * @param logFilter The filter with the log filter parameters.
   * @param context The current context of the action.
   * @see #dumpLogForLast24h
   * @see #doDumpLogForLast24h
   */
  public void doDumpLogForLast24h(BLogFilter logFilter, Context context) {
    BLogFetchNotification logFetchNotification = BLogFetchNotification.make(
      logFilter
    );
    logFetchNotification.raise(context);
  }

  /**
   * Dump the log entries for this day.
   *
   * @param logFilter The filter with the log filter parameters.
   * @param context The current context of the action.
   * @see #dumpLogForToday
   * @see #doDumpLogForToday
   */
  public void doDumpLogForToday(BLogFilter logFilter, Context context) {
    BLogFetchNotification logFetchNotification = BLogFetchNotification.make(
      logFilter
    );
    logFetchNotification.raise(context);
  }

  /**
   * Dump the log entries for the last 7 days.
   *
   * @param logFilter The filter with the log filter parameters.
   * @param context The current context of the action.
   * @see #dumpLogForLast7Days
   * @see #doDumpLogForLast7Days
   */
  public void doDumpLogForLast7Days(BLogFilter logFilter, Context context) {
    BLogFetchNotification logFetchNotification = BLogFetchNotification.make(
      logFilter
    );
    logFetchNotification.raise(context);
  }
  // </editor-fold>
}
