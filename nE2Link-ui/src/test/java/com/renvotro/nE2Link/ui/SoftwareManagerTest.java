/*
 * Places OS and library files in the engine folder and loads the software manager. Each row reads
 * on-device flag|name|newest local|on device|chosen|action. The test picks versions, marks an
 * uninstall, and runs Update Device. It then waits for the restart call, reconnects, and checks
 * the refreshed table.
 */
package com.renvotro.nE2Link.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import javax.baja.ui.BDialog;

import org.junit.jupiter.api.Test;

class SoftwareManagerTest extends ViewFixture {
  @Test
  void comparesDeviceAndLocalFilesAndUpdatesTheDevice() throws Exception {
    // OS 3.3.0 is newer than the device's 3.2.1, so the OS row starts Out Of Date.
    engineFile("os/os-3.3.0.bin", "nE2-OS 3.3.0\n".getBytes(UTF_8));
    engineFile("libraries/Library.Points/Library.Points-1.2.0.pe", "nE2-Library Library.Points 1.2.0\n".getBytes(UTF_8));
    // Library.Points has 1.2.0 and 1.4.0 locally, so 1.4.0 shows as newest and 1.2.0 stays
    // available as a downgrade below the device's 1.3.0.
    engineFile("libraries/Library.Points/Library.Points-1.4.0.pe", "nE2-Library Library.Points 1.4.0\n".getBytes(UTF_8));
    engineFile("libraries/Library.Alarms/Library.Alarms-1.0.3.pe", "nE2-Library Library.Alarms 1.0.3\n".getBytes(UTF_8));
    // Library.Extra is not on the device, so its flag is false and its device, chosen and action
    // fields stay empty.
    engineFile("libraries/Library.Extra/Library.Extra-1.0.0.pe", "nE2-Library Library.Extra 1.0.0\n".getBytes(UTF_8));
    BNanoSoftwareManager view = load(new BNanoSoftwareManager(), ext.getSoftwareManager());
    assertEquals(List.of(
        "true:readonly|OS|3.3.0|3.2.1||Out Of Date",
        "true|Library.Alarms|1.0.3|1.0.3||Latest",
        "false|Library.Extra|1.0.0|||",
        "true|Library.Points|1.4.0|1.3.0||Out Of Date"), rows(view));

    // Choose an older version of Library.Points, mark the rest with Upgrade All, uninstall Library.Alarms.
    BDialog.queueAnswer("1.2.0");
    // The queued answer 1.2.0 is taken by the dialog that pressing row 3's chosen-version cell
    // opens.
    view.softwareManagerTable.pressCell(3, view.selectedColumn);
    // Upgrade All fills 3.3.0 for the OS but leaves Library.Points at its chosen 1.2.0.
    command(view, "Upgrade All").invoke();
    // Clearing the on-device flag of Library.Alarms turns its action into Uninstall.
    view.softwareManagerTable.pressCell(1, view.onDeviceColumn);
    assertEquals(List.of(
        "true:readonly|OS|3.3.0|3.2.1|3.3.0|Upgrade",
        "false|Library.Alarms|1.0.3|1.0.3||Uninstall",
        "false|Library.Extra|1.0.0|||",
        "true|Library.Points|1.4.0|1.3.0|1.2.0|Downgrade"), rows(view));

    command(view, "Update Device").invoke();
    // The restart call must carry OS 3.3.0 and Library.Points 1.2.0 and leave out the uninstalled
    // Library.Alarms.
    await(() -> called(" Restart "));
    String restart = calls("Restart").get(0);
    assertTrue(restart.contains("OS 3.3.0") && restart.contains("Library.Points 1.2.0") && !restart.contains("Library.Alarms"), restart);

    // Reconnected after the restart, a refreshed table shows what the device holds now.
    await(() -> !ext.isConnected());
    // The restart drops the connection, so the test connects again. The OS version field is then
    // filled on its own thread, hence the wait.
    connect();
    await(() -> "3.3.0".equals(ext.getSoftwareManager().getOSVersion()));
    // The table is refreshed by hand because the view does not redraw it after the reconnect.
    view.softwareManagerModel.updateTable();
    // Library.Points is now at 1.2.0 on the device and so is Out Of Date against the local 1.4.0.
    assertEquals(List.of(
        "true:readonly|OS|3.3.0|3.3.0||Latest",
        "false|Library.Alarms|1.0.3|||",
        "false|Library.Extra|1.0.0|||",
        "true|Library.Points|1.4.0|1.2.0||Out Of Date"), rows(view));
  }

  /**
   * Joins each row's values with "|" in column order; empty values leave empty fields between the
   * separators.
   */
  private static List<String> rows(BNanoSoftwareManager view) {
    List<String> rows = new ArrayList<>();
    for (int r = 0; r < view.softwareManagerModel.getRowCount(); r++) {
      Object[] values = view.softwareManagerModel.getRowValues(r);
      StringBuilder row = new StringBuilder();
      for (Object v : values) row.append(row.length() == 0 ? "" : "|").append(v);
      rows.add(row.toString());
    }
    return rows;
  }
}
