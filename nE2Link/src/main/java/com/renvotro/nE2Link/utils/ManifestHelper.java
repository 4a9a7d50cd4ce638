package com.renvotro.nE2Link.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The manifest files of an unpacked backup (see BackupConstants): manifest.yml, one "key: value"
 * per line; files.yml, one "- path/size/sha256" entry per other file of the backup; manifest.sig,
 * the hex SHA-256 of manifest.yml. Handed out by BBackupRestoreManager for its temporary copy.
 */
public class ManifestHelper {

  private final File directory;
  private final boolean withIpSettings;

  ManifestHelper(File directory, boolean withIpSettings) {
    this.directory = directory;
    this.withIpSettings = withIpSettings;
  }

  /**
   * Rewrites files.yml for the files the directory now holds, then manifest.yml with the chosen
   * IP settings flag, the current time (ticks) and the hash of files.yml, then manifest.sig.
   */
  public void prepareNewVersionOfManifest() throws IOException {
    Map<String, String> manifest = readManifest(directory);
    StringBuilder files = new StringBuilder();
    for (Path file : listFiles(directory)) {
      String path = relativePath(directory, file);
      if (!path.equals(BackupConstants.ManifestFileName) && !path.equals(BackupConstants.FilesManifestFileName)
          && !path.equals(BackupConstants.ManifestSignatureFileName)) {
        files.append("- path: ").append(path).append('\n')
            .append("  size: ").append(Files.size(file)).append('\n')
            .append("  sha256: ").append(sha256(Files.readAllBytes(file))).append('\n');
      }
    }
    byte[] filesContent = files.toString().getBytes(StandardCharsets.UTF_8);
    manifest.put("ipSettings", String.valueOf(withIpSettings));
    manifest.put("timestamp", String.valueOf(BackupConstants.TICKS_AT_EPOCH + System.currentTimeMillis() * BackupConstants.TICKS_PER_MILLISECOND));
    manifest.put("filesSha256", sha256(filesContent));
    StringBuilder manifestText = new StringBuilder();
    manifest.forEach((key, value) -> manifestText.append(key).append(": ").append(value).append('\n'));
    byte[] manifestContent = manifestText.toString().getBytes(StandardCharsets.UTF_8);
    Files.write(new File(directory, BackupConstants.FilesManifestFileName).toPath(), filesContent);
    Files.write(new File(directory, BackupConstants.ManifestFileName).toPath(), manifestContent);
    Files.write(new File(directory, BackupConstants.ManifestSignatureFileName).toPath(),
        sha256(manifestContent).getBytes(StandardCharsets.US_ASCII));
  }

  /** The keys and values of directory/manifest.yml in file order. */
  static Map<String, String> readManifest(File directory) throws IOException {
    Map<String, String> manifest = new LinkedHashMap<>();
    for (String line : Files.readAllLines(new File(directory, BackupConstants.ManifestFileName).toPath(), StandardCharsets.UTF_8)) {
      int separator = line.indexOf(": ");
      if (separator > 0) {
        manifest.put(line.substring(0, separator), line.substring(separator + 2));
      }
    }
    return manifest;
  }

  /** Every file below directory, sorted by path. */
  static List<Path> listFiles(File directory) throws IOException {
    try (Stream<Path> walk = Files.walk(directory.toPath())) {
      return walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
    }
  }

  /** The path of file below directory with '/' separators. */
  static String relativePath(File directory, Path file) {
    return directory.toPath().relativize(file).toString().replace(File.separatorChar, '/');
  }

  private static String sha256(byte[] content) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("SHA-256").digest(content)) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
