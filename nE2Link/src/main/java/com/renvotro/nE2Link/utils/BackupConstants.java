package com.renvotro.nE2Link.utils;

/**
 * Shared names and device paths for backup and restore. A Unix millisecond time t becomes ticks as
 * TICKS_AT_EPOCH + t * TICKS_PER_MILLISECOND, so t = 1 gives TICKS_AT_EPOCH + 10000.
 */
public class BackupConstants {
    /**
     * The number of tick units in a millisecond
     */
    public final static long TICKS_PER_MILLISECOND = 10000;

    /**
     * The number of ticks (counted from midnight 00:00:00 January 1, 0001)
     * at the Unix epoch, midnight 00:00:00 January 1, 1970.
     */
    public final static long TICKS_AT_EPOCH = 621_355_968_000_000_000L;
    /**
     * These three hold the same values as ManifestSignatureFileName, ManifestFileName and
     * FilesManifestFileName below.
     */
    public static final String ManifestSig = "manifest.sig";
    public static final String ManifestYml = "manifest.yml";
    public static final String FilesYml = "files.yml";
    public static final String ManifestSignatureFileName = "manifest.sig";
    public static final String ManifestFileName = "manifest.yml";
    public static final String FilesManifestFileName = "files.yml";
    public static final String RootPath = "/system";
    public static final String BackupPath = "/system/backup";
    public static final String UpdatePath = "/system/update";
    public static final String RestorePath = "/system/restore";
    public static final String RestoreDirName = "restore";
    public static final String TempFolder = "temp";



}
