package com.renvotro.nE2Link.utils.javabeans;

import java.util.List;

/**
 * One library as the software manager offers it: its name and the versions known for it. BLibrary
 * implements it, both for the libraries on the device and for the station's library and OS files
 * (BListOfLibraryFiles.decodeFromString groups the versions of one name into one entry).
 */
public interface LibraryComp {

  String getNanoName();

  /** All versions of this library; the same mutable list on every call. */
  List<String> getVersions();

  /** The highest of getVersions(), compared part by part ("1.10" is above "1.9"); null if none. */
  default String getLatestLocal() {
    String latest = null;
    for (String version : getVersions()) {
      if (latest == null || compareVersions(version, latest) > 0) {
        latest = version;
      }
    }
    return latest;
  }

  /** Compares dot-separated versions; numeric parts as numbers, others as text, missing parts as 0. */
  private static int compareVersions(String version1, String version2) {
    String[] parts1 = version1.split("\\.");
    String[] parts2 = version2.split("\\.");
    for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
      String part1 = i < parts1.length ? parts1[i] : "0";
      String part2 = i < parts2.length ? parts2[i] : "0";
      int result = part1.matches("\\d+") && part2.matches("\\d+")
          ? new java.math.BigInteger(part1).compareTo(new java.math.BigInteger(part2))
          : part1.compareTo(part2);
      if (result != 0) {
        return result;
      }
    }
    return 0;
  }
}
