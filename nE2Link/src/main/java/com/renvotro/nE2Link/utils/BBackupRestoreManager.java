package com.renvotro.nE2Link.utils;

import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.baja.file.BDirectory;
import javax.baja.file.BFileSystem;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Backups of the device of a device extension. A backup is one zip archive: on the device, a file
 * in /system/backup (the device keeps its newest there); in the station, a file in
 * nE2Link/nanoEdgeEngine/backup. A restore unpacks one into a temporary folder, renews its
 * manifest (getManifestHelper) and puts its files into /system/restore on the device.
 */
@NiagaraType
public class BBackupRestoreManager extends BObject {

  // <editor-fold defaultstate="collapsed" desc="Type Defintion">
  @Override
  public Type getType() {
    return TYPE;
  }
  public static final Type TYPE = Sys.loadType(BBackupRestoreManager.class);
  // </editor-fold>

  protected static Logger LOGGER = Logger.getLogger(TYPE.getTypeSpec().getModuleName());

  private static final String ARCHIVE_EXTENSION = ".zip";
  private static final BOrd TEMP_DIR_ORD = BOrd.make(BNe2DeviceExt.NANO_EDGE_ENGINE_SHARED_DIR_ORD,
      "file:" + BackupConstants.TempFolder + "/" + BackupConstants.RestoreDirName);

  private final BNe2DeviceExt ne2DeviceExt;
  private final String backupFileName;
  private final boolean takeFromDevice;
  private final File tempDir = toLocalFile(TEMP_DIR_ORD);
  private final ManifestHelper manifestHelper;

  public BBackupRestoreManager(BNe2DeviceExt ne2DeviceExt) {
    this(ne2DeviceExt, "", false, true);
  }

  /**
   * @param backupFileName the backup to restore (a file name in the station's or the device's
   *                       backup folder), or the station file name a download is stored under
   * @param withIpSettings whether a restore applies the IP settings of the backup
   * @param takeFromDevice whether the backup to restore is on the device
   */
  public BBackupRestoreManager(BNe2DeviceExt ne2DeviceExt, String backupFileName, boolean withIpSettings, boolean takeFromDevice) {
    this.ne2DeviceExt = ne2DeviceExt;
    this.backupFileName = backupFileName;
    this.takeFromDevice = takeFromDevice;
    this.manifestHelper = new ManifestHelper(tempDir, withIpSettings);
  }

  /** The backup files in /system/backup, with their times and the model of the device. */
  public BListOfBackupFiles doGetOnDeviceBackups() {
    BListOfBackupFiles backupFiles = new BListOfBackupFiles();
    for (Map.Entry<String, LocalDateTime> file : listDeviceBackups().entrySet()) {
      BBackupFile backupFile = new BBackupFile();
      backupFile.setBackupName(file.getKey());
      long millis = file.getValue().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
      backupFile.setTimestamp(BAbsTime.make(millis).toTimeString(null));
      backupFile.setDeviceModel(ne2DeviceExt.getSoftwareManager().getModel());
      backupFiles.addBackupFile(backupFile);
    }
    return backupFiles;
  }

  /** Stores the newest backup of the device as backupFile (".zip" added) in the station's backup folder. */
  public void downloadBackup(String backupFile) throws Exception {
    String deviceFile = listDeviceBackups().entrySet().stream().max(Map.Entry.comparingByValue())
        .map(Map.Entry::getKey).orElseThrow(() -> new IOException("There is no backup on the device."));
    byte[] archive = new BFileTransfer(ne2DeviceExt).fileGet(BackupConstants.BackupPath, deviceFile);
    String localName = backupFile.isEmpty() || backupFile.endsWith(ARCHIVE_EXTENSION) ? backupFile : backupFile + ARCHIVE_EXTENSION;
    File target = fileIn(toLocalFile(BNe2DeviceExt.BACKUPS_FILE_ORD), localName);
    target.getParentFile().mkdirs();
    Files.write(target.toPath(), archive);
  }

  /** Unpacks the backup to restore into the emptied temporary folder and returns that folder. */
  public BDirectory prepareTemporaryCopy() throws IOException {
    prepareArchiveTempDir();
    byte[] archive = takeFromDevice
        ? new BFileTransfer(ne2DeviceExt).fileGet(BackupConstants.BackupPath, backupFileName)
        : Files.readAllBytes(fileIn(toLocalFile(BNe2DeviceExt.BACKUPS_FILE_ORD), backupFileName).toPath());
    try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive))) {
      for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
        File file = new File(tempDir, entry.getName());
        if (!file.getCanonicalPath().startsWith(tempDir.getCanonicalPath() + File.separator)) {
          throw new IOException("Backup entry outside of the backup: " + entry.getName());
        }
        if (!entry.isDirectory()) {
          file.getParentFile().mkdirs();
          Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    return BFileSystem.INSTANCE.makeDir(filePath(TEMP_DIR_ORD));
  }

  public ManifestHelper getManifestHelper() {
    return manifestHelper;
  }

  /** Puts every file of the temporary folder into /system/restore, the manifest files last. */
  public boolean transferFilesIntoDevice() {
    List<String> lastOnes = List.of(BackupConstants.FilesManifestFileName, BackupConstants.ManifestFileName, BackupConstants.ManifestSignatureFileName);
    BFileTransfer fileTransfer = new BFileTransfer(ne2DeviceExt);
    try {
      List<Path> files = new ArrayList<>(ManifestHelper.listFiles(tempDir));
      files.sort(Comparator.comparingInt(file -> lastOnes.indexOf(ManifestHelper.relativePath(tempDir, file))));
      for (Path file : files) {
        String path = ManifestHelper.relativePath(tempDir, file);
        int slash = path.lastIndexOf('/');
        String targetDir = BackupConstants.RestorePath + (slash < 0 ? "" : "/" + path.substring(0, slash));
        fileTransfer.filePut(targetDir, file.getFileName().toString(), Files.readAllBytes(file));
      }
      return true;
    } catch (IOException e) {
      LOGGER.severe("[transferFilesIntoDevice] " + e.getMessage());
      return false;
    }
  }

  /** Leaves the temporary folder empty. */
  public void prepareArchiveTempDir() {
    try {
      if (tempDir.exists()) {
        try (Stream<Path> walk = Files.walk(tempDir.toPath())) {
          walk.sorted(Comparator.reverseOrder()).filter(path -> !path.equals(tempDir.toPath())).forEach(path -> path.toFile().delete());
        }
      }
      tempDir.mkdirs();
    } catch (IOException e) {
      LOGGER.severe("[prepareArchiveTempDir] " + e.getMessage());
    }
  }

  // The files directly in /system/backup with their times, as the device's Folder answer lists
  // them (answer form > folder form > one item {kind, name, time} per entry).
  private Map<String, LocalDateTime> listDeviceBackups() {
    Map<String, LocalDateTime> files = new LinkedHashMap<>();
    SerializableForm request = new SerializableForm(DataMarker.FolderData, new Object[] {BackupConstants.BackupPath});
    List<SerializableForm> response = ne2DeviceExt.getRemoteDevice().Remote.Folder(request);
    if (response != null) {
      for (SerializableForm responseElem : response) {
        for (SerializableForm folder : responseElem.elements.toSerializableForms()) {
          for (SerializableForm folderItem : folder.elements.toSerializableForms()) {
            if (folderItem.data[0] == DataMarker.FileData) {
              files.put((String) folderItem.data[1], (LocalDateTime) folderItem.data[2]);
            }
          }
        }
      }
    }
    return files;
  }

  // name as a file directly in directory; a name with a path in it is refused.
  private static File fileIn(File directory, String name) throws IOException {
    File file = new File(directory, name);
    if (name.isEmpty() || !directory.equals(file.getParentFile()) || name.equals(".") || name.equals("..")) {
      throw new IOException("Not a plain file name: " + name);
    }
    return file;
  }

  /** The file path an ORD of a station file ends in. */
  static FilePath filePath(BOrd ord) {
    OrdQuery[] queries = ord.normalize().parse();
    return (FilePath) queries[queries.length - 1];
  }

  /** The local file of a station file ORD ("file:^path" is below the station home). */
  static File toLocalFile(BOrd ord) {
    String body = filePath(ord).getBody();
    return body.startsWith("^") ? new File(Sys.getStationHome(), body.substring(1)) : new File(body);
  }
}
