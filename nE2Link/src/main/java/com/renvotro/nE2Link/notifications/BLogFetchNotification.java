package com.renvotro.nE2Link.notifications;

import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.nE2Link.jobs.BLogFilter;
import com.renvotro.nE2Link.utils.BFileTransfer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Asks the caller to fetch and show the controller log the filter describes. In this host, raising
 * it handles it: the log (/system/log/device.log) is fetched through the extension the filter
 * names, its lines timed within the filter's range (wall-clock readings; a NULL time leaves that
 * side open) are written to nE2Link/logs under the station home, and the station log tells where.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "logFilter", type = "BLogFilter", defaultValue = "new BLogFilter()")
})
public class BLogFetchNotification extends BComponent {

  //region Property "logFilter"

  public static final Property logFilter = newProperty(0, new BLogFilter(), null);

  public BLogFilter getLogFilter() {
    return (BLogFilter) get(logFilter);
  }

  public void setLogFilter(BLogFilter v) {
    set(logFilter, v, null);
  }

  //endregion Property "logFilter"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BLogFetchNotification.class);

  //endregion Type

  public static BLogFetchNotification make(BLogFilter logFilter) {
    BLogFetchNotification notification = new BLogFetchNotification();
    notification.setLogFilter((BLogFilter) logFilter.newCopy());
    return notification;
  }

  public void raise(Context cx) {
    BLogFilter filter = getLogFilter();
    LOGGER.info("Log fetch requested for " + filter.getControllerOrd() + " from " + filter.getStartTime() + " to " + filter.getEndTime());
    try {
      BNe2DeviceExt ext = (BNe2DeviceExt) filter.getControllerOrd().get(Sys.getStation());
      String log = new String(new BFileTransfer(ext).fileGet("/system/log", "device.log"), StandardCharsets.UTF_8);
      File file = new File(Sys.getStationHome(), BNe2DeviceExt.NANO_TARGET_DIR_NAME + "/logs/" + ext.getParent().getName() + "_"
          + DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss_SSS").format(LocalDateTime.now()) + ".log");
      file.getParentFile().mkdirs();
      Files.writeString(file.toPath(), log.lines().filter(line -> inRange(line, filter.getStartTime(), filter.getEndTime()))
          .map(line -> line + "\n").collect(Collectors.joining()));
      LOGGER.info("The controller log is in " + file);
    } catch (Exception e) {
      BMessageNotification.make(BMessageTypeEnum.error, "Log Fetch Error", String.valueOf(e.getMessage())).raise(cx);
    }
  }

  // A line starts with its local date-time; a line without one is kept only for the whole log.
  private static boolean inRange(String line, BAbsTime start, BAbsTime end) {
    if (start.isNull() && end.isNull()) {
      return true;
    }
    try {
      LocalDateTime time = LocalDateTime.parse(line.substring(0, line.indexOf(' ')));
      return (start.isNull() || !time.isBefore(wallClock(start))) && (end.isNull() || !time.isAfter(wallClock(end)));
    } catch (RuntimeException e) {
      return false;
    }
  }

  private static LocalDateTime wallClock(BAbsTime time) {
    return LocalDateTime.ofInstant(Instant.ofEpochMilli(time.getMillis() + time.getTimeZone().getCurrentUtcOffset(time.getMillis())), ZoneOffset.UTC);
  }

  private static final Logger LOGGER = Logger.getLogger("nE2Link");
}
