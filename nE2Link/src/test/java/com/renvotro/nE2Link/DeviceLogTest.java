/*
 * Checks that the controller log is written to a file under nE2Link/logs in the station home,
 * either whole through loadLogs or limited to a time window through the log service's
 * dumpLogForDateRange action. It also checks that without a connection the fetch raises an error
 * and creates no folder.
 */
package com.renvotro.nE2Link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvotro.nE2Link.actions.BBackupRestoreArgs;
import com.renvotro.nE2Link.jobs.BLogFilter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.timezone.BTimeZone;

import org.junit.jupiter.api.Test;

/** The controller's log, fetched into the station home by the log service's actions and by loadLogs. */
class DeviceLogTest extends ConnectedFixture {

  /** Runs the fetch and gives the lines of the file it wrote under nE2Link/logs. */
  private List<String> fetch(Runnable fetch) throws Exception {
    File logs = stationHome.resolve("nE2Link/logs").toFile();
    // Counting the folder's entries before the fetch lets the wait below notice a new file even
    // when earlier ones exist.
    int before = logs.exists() ? logs.list().length : 0;
    fetch.run();
    await(() -> logs.exists() && logs.list().length > before);
    // Of the files present, the one whose name sorts last is taken as the new one.
    File file = Arrays.stream(logs.listFiles()).max((a, b) -> a.getName().compareTo(b.getName())).get();
    assertTrue(stationLog.contains("The controller log is in " + file));
    return Files.readAllLines(file.toPath());
  }

  @Test
  void loadLogsFetchesTheWholeLogAndTheLogServiceActionsThePartInTheirTimeRange() throws Exception {
    // The device clock is put in UTC so its log times compare directly with the UTC start time
    // used for the range.
    nano.set("Time", "timezone", "UTC0");
    connect();
    List<String> whole = fetch(() -> ext.loadLogs());
    assertTrue(whole.get(0).matches("\\d{4}-\\d\\d-\\d\\dT[\\d:.]+ Login admin -> OK"), whole.get(0));
    // The whole fetch equals the first lines of the device's own call log, line for line.
    assertEquals(nano.getCallLog().subList(0, whole.size()), whole);

    // The start is taken after connect, so the login falls before the range, while the backup
    // listing below falls inside it.
    BAbsTime start = BAbsTime.make(System.currentTimeMillis(), BTimeZone.UTC);
    ext.getBackups(new BBackupRestoreArgs(true));
    BNanoLogService logService = (BNanoLogService) nanoComponent("Log");
    BLogFilter filter = (BLogFilter) logService.getActionParameterDefault(BNanoLogService.dumpLogForDateRange);
    filter.setStartTime(start);
    filter.setEndTime(start.add(BRelTime.makeDays(1)));
    List<String> range = fetch(() -> logService.dumpLogForDateRange(filter));
    assertTrue(range.stream().anyMatch(l -> l.contains("Folder [/system/backup] -> OK 1")));
    assertFalse(range.stream().anyMatch(l -> l.contains("Login")));
  }

  @Test
  void withoutADeviceTheFetchRaisesAnErrorAndWritesNothing() throws Exception {
    ext.loadLogs();
    idle();
    assertTrue(logged("Remote device is not connected"));
    assertFalse(Files.exists(stationHome.resolve("nE2Link/logs")));
  }
}
