/*
 * Runs the device extension's backup actions against the fixture's device nano: the device writes
 * a backup when the Backups component's CreateBackup action is invoked, and the tests then list,
 * download, delete and restore it, checking the device's files and values, the station files and
 * the log. Each action is followed by idle() or await() before anything is checked, and
 * backUpAndDownload is the shared start that leaves site1.zip in the station.
 */
package com.renvotro.nE2Link;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvotro.nE2Link.actions.BBackupRestoreArgs;
import com.renvotro.nE2Link.utils.BBackupFile;
import com.renvotro.nE2Link.utils.BBackupStatus;
import com.renvotro.nE2Link.utils.BListOfBackupFiles;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.baja.sys.BBoolean;

import org.junit.jupiter.api.Test;

/** Backups: made on the device, listed, downloaded into the station, deleted, restored. */
class BackupsTest extends ConnectedFixture {
  /**
   * Where the device keeps the backup CreateBackup writes; listings show only its file name,
   * backup.zip.
   */
  private static final String ON_DEVICE = "/system/backup/backup.zip";

  /** Connects, has the device write a backup (as the backup manager's Backup command does) and downloads it as site1.zip. */
  private Path backUpAndDownload() throws Exception {
    connect();
    BNanoBaseComponent backups = nanoComponent("Backups");
    backups.requestNanoSubscription();
    backups.invoke(backups.getAction("CreateBackup"), null, null);
    await(() -> nano.getFiles().containsKey(ON_DEVICE));
    // Stored as site1.zip, because downloadBackup appends .zip to a name that lacks it; that is
    // the path returned below.
    ext.downloadBackup(new BBackupRestoreArgs("site1", true));
    idle();
    return stationHome.resolve("nE2Link/nanoEdgeEngine/backup/site1.zip");
  }

  /**
   * Names of the listed backups: from the device when onDevice is true, otherwise from the
   * station's backup folder.
   */
  private List<String> backups(boolean onDevice) throws Exception {
    return BListOfBackupFiles.decodeFromString(ext.getBackups(new BBackupRestoreArgs(onDevice)))
        .stream().map(BBackupFile::getBackupName).collect(Collectors.toList());
  }

  @Test
  void aDeviceBackupIsListedDownloadedAndDeletedInTheStationAndOnTheDevice() throws Exception {
    Path local = backUpAndDownload();
    assertEquals(List.of("backup.zip"), backups(true));
    assertEquals("nE2-24", BListOfBackupFiles.decodeFromString(ext.getBackups(new BBackupRestoreArgs(true))).get(0).getDeviceModel());
    assertArrayEquals(nano.getFiles().get(ON_DEVICE), Files.readAllBytes(local));
    assertEquals(BBackupStatus.none, nanoComponent("Backups").get("download"));
    // An empty name stays empty, since only non-empty names get .zip appended, and fileIn refuses
    // it, so the station still lists only site1.zip.
    ext.downloadBackup(new BBackupRestoreArgs("", true));
    idle();
    assertEquals(List.of("site1.zip"), backups(false));

    assertEquals(BBoolean.TRUE, ext.deleteBackup(new BBackupRestoreArgs("site1.zip", false)));
    assertFalse(Files.exists(local));
    // A device backup that does not exist reports FALSE and leaves backup.zip listed.
    assertEquals(BBoolean.FALSE, ext.deleteBackup(new BBackupRestoreArgs("other.zip", true)));
    assertEquals(List.of("backup.zip"), backups(true));
    assertEquals(BBoolean.TRUE, ext.deleteBackup(new BBackupRestoreArgs("backup.zip", true)));
    assertEquals(List.of(), backups(true));
  }

  @Test
  void withoutADeviceOrAFileNothingIsListedDownloadedOrDeletedAndTheProgressEnds() throws Exception {
    assertEquals(List.of(), backups(true));
    assertTrue(logged("Device Disconnected"));
    connect();
    // Connected, but with no backup on the device, the download finds no newest file, writes
    // nothing and still resets the status to none.
    ext.downloadBackup(new BBackupRestoreArgs("site1", true));
    idle();
    assertFalse(Files.exists(stationHome.resolve("nE2Link/nanoEdgeEngine/backup/site1.zip")));
    assertEquals(BBackupStatus.none, nanoComponent("Backups").get("download"));
    assertEquals(BBoolean.FALSE, ext.deleteBackup(new BBackupRestoreArgs("site1.zip", false)));
    assertEquals(BBoolean.FALSE, ext.deleteBackup(new BBackupRestoreArgs("backup.zip", true)));
  }

  @Test
  void restoringAStationBackupBringsBackItsApplicationAndOsButKeepsTheIpSettingsWhenAskedTo() throws Exception {
    backUpAndDownload();
    // The image for the backup's OS version; the device then moves to 3.3.0, and the restore
    // brings back 3.2.1 through update.bin.
    engineFile("os/os-3.2.1.bin", "nE2-OS 3.2.1".getBytes(UTF_8));
    nano.set("Numeric1", "value", 99.0);
    nano.set("Platform", "oSVersion", "3.3.0");
    nano.set("Ethernet1", "gateway", "127.0.0.2");

    // The text is the file name, a colon and the IP settings flag; false keeps the changed
    // gateway, and the second argument false takes the file from the station.
    ext.restoreBackup(new BBackupRestoreArgs("site1.zip:false", false));
    idle();
    await(() -> !ext.isConnected());
    assertEquals(21.5, nano.get("Numeric1", "value"));
    assertEquals("3.2.1", nano.get("Platform", "oSVersion"));
    assertEquals("127.0.0.2", nano.get("Ethernet1", "gateway"));
    assertTrue(called("FilePut [/system/restore/update.bin"));
    // Afterwards nothing is left in /system/restore on the device, and the station's temporary
    // restore folder is empty.
    assertTrue(nano.getFiles().keySet().stream().noneMatch(f -> f.startsWith("/system/restore/")));
    assertEquals(0, stationHome.resolve("nE2Link/nanoEdgeEngine/temp/restore").toFile().list().length);
  }

  @Test
  void aRestoreThatFailsRaisesItsNotificationAndLeavesTheDeviceAsItWas() throws Exception {
    BBackupRestoreArgs fromUser = new BBackupRestoreArgs("site1.zip:true", false);
    ext.invoke(BNe2DeviceExt.restoreBackup, fromUser, USER_CX);
    idle();
    assertTrue(logged("Device Disconnected"));
    // The user's context goes with the argument, for the notification to reach that user
    assertEquals(USER, fromUser.getCallContext().gets("user", null));
    backUpAndDownload();
    nano.set("Numeric1", "value", 99.0);
    // A missing file, a name without ":<ipSettings>", and no OS image for the backup's OS version
    ext.restoreBackup(new BBackupRestoreArgs("missing.zip:true", false));
    ext.restoreBackup(new BBackupRestoreArgs("site1.zip", false));
    ext.restoreBackup(new BBackupRestoreArgs("site1.zip:true", false));
    idle();
    // None of the three failing restores puts any file into the device's restore folder.
    assertFalse(called("/system/restore"));
    assertTrue(logged("Restore Backup Error"));
    stationLog.clear();
    // A backup the device refuses
    engineFile("os/os-3.2.1.bin", "nE2-OS 3.2.1".getBytes(UTF_8));
    // This backup names OS 3.2.1, whose image now exists, so it gets as far as the device, which
    // refuses it.
    engineFile("backup/damaged.zip", zip("manifest.yml", "osVersion: 3.2.1\n", "application.dat", "not an application"));
    ext.restoreBackup(new BBackupRestoreArgs("damaged.zip:true", false));
    idle();
    assertTrue(logged("Restore Backup Error"));
    // A refused restore leaves the device connected, its values unchanged and its restore folder
    // empty.
    assertTrue(ext.isConnected());
    assertEquals(99.0, nano.get("Numeric1", "value"));
    assertTrue(nano.getFiles().keySet().stream().noneMatch(f -> f.startsWith("/system/restore/")));
  }

  /**
   * Builds a zip in memory from alternating entry names and contents; an odd count makes the last
   * content lookup throw.
   */
  private static byte[] zip(String... namesAndContents) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      for (int i = 0; i < namesAndContents.length; i += 2) {
        zip.putNextEntry(new ZipEntry(namesAndContents[i]));
        zip.write(namesAndContents[i + 1].getBytes(UTF_8));
      }
    }
    return bytes.toByteArray();
  }
}
