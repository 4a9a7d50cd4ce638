package com.renvotro.nE2Link.utils;

import com.renvotro.nE2Link.BNe2DeviceExt;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import javax.baja.file.BDirectory;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.sys.Sys;

/**
 * The OS image of a restore: a backup restores together with the OS it names in update.bin at its
 * top level. When a backup has none, the station's image "os-<version>.bin" is put in its place,
 * for the OS version in the backup's manifest, or the device's current one if the manifest names
 * none.
 */
public class OsUpdateHelper {
  private static final Logger LOGGER = Logger.getLogger(Sys.getModuleForClass(OsUpdateHelper.class).getModuleName());
  private static final String UPDATE_FILE_NAME = "update.bin";

  public static boolean isOSUpdateInBackup(BDirectory tempDirectory) {
    for (BIFile file : tempDirectory.listFiles()) {
      if (!file.isDirectory() && file.getFileName().equals(UPDATE_FILE_NAME)) {
        return true;
      }
    }
    return false;
  }

  /** Copies the station's OS image into tempDirectory as update.bin; false if there is none. */
  public static boolean createOSUpdate(BNe2DeviceExt ne2DeviceExt, BDirectory tempDirectory) throws IOException {
    File directory = BBackupRestoreManager.toLocalFile(tempDirectory.getOrdInSpace());
    String version = ManifestHelper.readManifest(directory).get("osVersion");
    if (version == null || version.isEmpty()) {
      version = ne2DeviceExt.getSoftwareManager().getOSVersion();
    }
    String imageName = "os-" + version + ".bin";
    BDirectory osFolder = BFileSystem.INSTANCE.makeDir(BBackupRestoreManager.filePath(BNe2DeviceExt.OS_FILE_ORD));
    for (BIFile file : osFolder.listFiles()) {
      if (file.getFileName().equalsIgnoreCase(imageName)) {
        Files.write(new File(directory, UPDATE_FILE_NAME).toPath(), file.read());
        return true;
      }
    }
    LOGGER.severe("[createOSUpdate] no OS image " + imageName + " in the station's OS folder");
    return false;
  }
}
