package com.renvotro.nE2Link.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;

import org.junit.jupiter.api.Test;

class BackupManagerTest extends ViewFixture {
  @Test
  void listsBackupsAndItsCommandsBackUpDownloadDeleteAndRestore() throws Exception {
    // The device takes 1.5 s for a backup: fast polls see it in progress.
    ext.setPollFrequency(BPollFrequency.fast);
    BNanoBackupManager view = load(new BNanoBackupManager(), nanoComponent("Backups"));
    assertEquals(List.of("Local Backups", "On Device Backups"), labels(view));
    assertEquals(0, view.onDeviceBackupsModel.getRowCount());

    // Backup: the device writes its archive; the view reloads its lists when the device is done.
    command(view, "Backup").invoke();
    await(() -> view.onDeviceBackupsModel.getRowCount() == 1);
    assertEquals("backup.zip", view.onDeviceBackupsModel.getValueAt(0, 0));
    assertEquals("nE2-24", view.onDeviceBackupsModel.getValueAt(0, 2));

    // Download under the dialog's default name into the station's backup folder.
    view.onDeviceBackupsTable.pressCell(0, 0);
    command(view, "Download Backup").invoke();
    await(() -> view.localBackupsModel.getRowCount() == 1);
    String local = (String) view.localBackupsModel.getValueAt(0, 0);
    assertTrue(local.matches("nE2-24_SN20240117_127\\.0\\.0\\.1_\\d{8}_\\d{6}\\.zip"), local);
    assertTrue(Files.isRegularFile(stationHome.resolve("nE2Link/nanoEdgeEngine/backup/" + local)));

    // Delete the device's backup (the view reloads itself).
    view.onDeviceBackupsTable.pressCell(0, 0);
    command(view, "Delete Backup").invoke();
    await(() -> view.onDeviceBackupsModel.getRowCount() == 0);
    assertTrue(nano.getFiles().keySet().stream().noneMatch(f -> f.startsWith("/system/backup/")));

    // Restore the local backup with its IP settings: the device takes back the backed-up address.
    engineFile("os/os-3.2.1.bin", "nE2-OS 3.2.1\n".getBytes(UTF_8));
    nano.set("Ethernet1", "iPAddress", "127.0.0.2");
    view.localBackupsTable.pressCell(0, 0);
    BDialog.queueAnswer(content -> {
      check((BWidget) content, "Ip Settings");
      return BDialog.OK;
    });
    command(view, "Restore").invoke();
    await(() -> "127.0.0.1".equals(nano.get("Ethernet1", "iPAddress")));
    await(() -> view.restoreInProgressDlg == null);
  }

  private static void check(BWidget widget, String text) {
    if (widget instanceof BCheckBox && text.equals(((BCheckBox) widget).getText())) ((BCheckBox) widget).setSelected(true);
    for (BWidget kid : widget.getChildren(BWidget.class)) check(kid, text);
  }
}
