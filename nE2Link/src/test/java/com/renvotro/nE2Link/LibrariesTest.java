/*
 * Tests how library and OS files in the station home are listed, installed on the device and
 * uninstalled from it. Each test writes fake files with engineFile. It then either reads the
 * encoded listings from ext and turns them into a name-to-versions map through decode, or drives
 * the software manager and checks the simulated device's files, call log and reported versions. An
 * install changes the device's files at once, but the device reports new versions only after a
 * restart and reconnect.
 */
package com.renvotro.nE2Link;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvotro.nE2Link.actions.BSoftwareManagerArgs;
import com.renvotro.nE2Link.utils.BListOfLibraryFiles;
import com.renvotro.nE2Link.utils.BSoftwareManager;
import com.renvotro.nE2Link.utils.javabeans.LibraryComp;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import javax.baja.sys.BString;

import org.junit.jupiter.api.Test;

/** Library and OS files of the station home: listed, installed on the device and uninstalled from it. */
class LibrariesTest extends ConnectedFixture {

  @Test
  void libraryFilesAndOsImagesAreListedAsTheCodeFiltersThem() throws Exception {
    // Each listing takes the version from the file name after the library name, so these two files
    // give Library.Points the versions 1.4.0 and 1.3.0.
    engineFile("libraries/Library.Points/Library.Points-1.4.0.pe", "nE2-Library Library.Points 1.4.0".getBytes(UTF_8));
    engineFile("libraries/Library.Points/Library.Points-1.3.0.pe", "nE2-Library Library.Points 1.3.0".getBytes(UTF_8));
    engineFile("libraries/Library.Tools/Library.Tools-2.0.pe", "nE2-Library Library.Tools 2.0".getBytes(UTF_8));
    engineFile("libraries/Library.Speed/Library.Speed-1.0.pe", "nE2-Library Library.Speed 1.0".getBytes(UTF_8));
    // A file directly under libraries, outside a per-library folder, is expected to be left out of
    // the listing.
    engineFile("libraries/Loose-9.9.pe", "not in a library folder".getBytes(UTF_8));
    engineFile("os/os-3.3.0.bin", "nE2-OS 3.3.0".getBytes(UTF_8));
    engineFile("os/readme.txt", "neither an image nor a list".getBytes(UTF_8));
    // Only the image and the json list count; the readme adds nothing. Of the four names in the
    // list, only Framework.SDK.Core and Library.Points appear in the expected result, each with
    // the version 3.3.0 taken from the file names.
    engineFile("os/nE2-3.3.0.json", ("[{\"Name\": \"Framework.SDK.Core\"}, {\"Name\": \"Library.Points\"},"
        + " {\"Name\": \"Library.Points.SDK\"}, {\"Name\": \"Tools\"}]").getBytes(UTF_8));

    assertEquals(Map.of("Library.Points", Set.of("1.4.0", "1.3.0"), "Library.Tools", Set.of("2.0"),
        "Library.Speed", Set.of("1.0")),
        decode(ext.getLocalLibraries()));
    assertEquals(Map.of("OS", Set.of("3.3.0"), "Framework.SDK.Core", Set.of("3.3.0"), "Library.Points", Set.of("3.3.0")),
        decode(ext.getOsLibraries()));
  }

  @Test
  void installedOsImageAndLibraryAndAnUninstalledLibraryTakeEffectWhenTheDeviceRestarts() throws Exception {
    connect();
    engineFile("os/os-3.3.0.bin", "nE2-OS 3.3.0".getBytes(UTF_8));
    engineFile("libraries/Library.Points/Library.Points-1.4.0.pe", "nE2-Library Library.Points 1.4.0".getBytes(UTF_8));
    engineFile("libraries/Library.Photos/Library.Photos-1.0.pe", "nE2-Library Library.Photos 1.0".getBytes(UTF_8));
    BSoftwareManager manager = ext.getSoftwareManager();
    // The OS image is named relative to the os folder, and a library relative to the libraries
    // folder including its subfolder.
    manager.installFile(new BSoftwareManagerArgs("os-3.3.0.bin"));
    manager.installFile(new BSoftwareManagerArgs("Library.Points/Library.Points-1.4.0.pe"));
    manager.installFile(new BSoftwareManagerArgs("Library.Photos/Library.Photos-1.0.pe"));
    manager.uninstallFile(new BSoftwareManagerArgs("Library.Alarms.pe"));
    // An install lands on the device straight away, the library under its bare name without the
    // version. The reported OS version stays at the old value until the restart.
    assertEquals("nE2-OS 3.3.0", new String(nano.getFiles().get("/system/update/update.bin"), UTF_8));
    assertEquals("nE2-Library Library.Points 1.4.0", new String(nano.getFiles().get("/system/libraries/Library.Points.pe"), UTF_8));
    assertEquals("3.2.1", nano.get("Platform", "oSVersion"));

    manager.restartDevice();
    await(() -> !ext.isConnected());
    connect();
    await(() -> "3.3.0".equals(manager.getOSVersion()));
    // Library slot names carry the dot escaped as $2e.
    assertEquals("1.4.0", ((BLibrary) ext.getLibraries().get("Library$2ePoints")).getVersion());
    assertEquals("1.0", ((BLibrary) ext.getLibraries().get("Library$2ePhotos")).getVersion());
    assertNull(ext.getLibraries().get("Library$2eAlarms"));
  }

  @Test
  void installAndUninstallSendNothingWithoutADeviceForAMissingFileOrForANameOutsideTheirFolder() throws Exception {
    engineFile("os/os-3.3.0.bin", "nE2-OS 3.3.0".getBytes(UTF_8));
    engineFile("backup/Outside-1.0.pe", "nE2-Library Outside 1.0".getBytes(UTF_8));
    BSoftwareManager manager = ext.getSoftwareManager();
    // No connect has happened yet, so the install can only log an error.
    manager.installFile(new BSoftwareManagerArgs("os-3.3.0.bin"));
    assertTrue(logged("Install File Error"));

    connect();
    Map<String, byte[]> before = nano.getFiles();
    // None of these calls may put a file: a missing image, a missing library version, and names
    // that climb out of their folder with "..".
    manager.installFile(new BSoftwareManagerArgs("os-9.9.9.bin"));
    manager.installFile(new BSoftwareManagerArgs("Library.Points/Library.Points-9.9.pe"));
    manager.installFile(new BSoftwareManagerArgs("../backup/Outside-1.0.pe"));
    manager.uninstallFile(new BSoftwareManagerArgs("../update/update.bin"));
    manager.uninstallFile(new BSoftwareManagerArgs("Missing.pe"));
    // Files under /system/log are left out of both sides of the comparison, so only the remaining
    // files are compared.
    assertEquals(before.keySet().stream().filter(f -> !f.startsWith("/system/log")).collect(Collectors.toSet()),
        nano.getFiles().keySet().stream().filter(f -> !f.startsWith("/system/log")).collect(Collectors.toSet()));
    assertFalse(called("FilePut"));
  }

  /**
   * toMap would throw on a repeated name, so each library must come as one entry holding all its
   * versions; Set.copyOf makes their order irrelevant.
   */
  private static Map<String, Set<String>> decode(BString encoded) {
    return BListOfLibraryFiles.decodeFromString(encoded).stream()
        .collect(Collectors.toMap(LibraryComp::getNanoName, library -> Set.copyOf(library.getVersions())));
  }
}
