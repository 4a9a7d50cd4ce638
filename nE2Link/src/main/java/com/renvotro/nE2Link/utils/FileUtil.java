/*
 * Copies a station file, or a whole station directory tree, found by ord into a directory on the
 * local file system. The method calls itself once for each child, passing the new local
 * subdirectory as the next storage location, so the local tree mirrors the station tree. Existing
 * local files are kept unless overwriting is asked for.
 */
package com.renvotro.nE2Link.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

import javax.baja.file.BDirectory;
import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;

/**
 * File helpers
 */
public class FileUtil {
    public static final Logger LOGGER = Logger.getLogger(Sys.getModuleForClass(FileUtil.class).getModuleName());


    /**
     * Resolves the ord against the running station; anything other than a BIFile is silently
     * ignored.
     */
    public static void copyOrdTargetToFile(BOrd ord, File storageLocation, boolean recursive, boolean overwriteIfExisting ) {


        BObject sourceObj = ord.get( Sys.getStation() );

        if (!(sourceObj instanceof BIFile)) {
            return;
        }

        // A plain file already at the storage location is deleted so that a directory can be
        // created there; a failed mkdirs is not checked.
        if (storageLocation.exists() && !storageLocation.isDirectory()) {
            storageLocation.delete();
        }
        if (!storageLocation.exists()) {
            storageLocation.mkdirs();
        }

        BIFile sourceIFile = (BIFile) sourceObj;
        if (sourceIFile.isDirectory()) {


            File dirFile = new File(storageLocation, sourceIFile.getFileName());
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            // Without recursive, only the empty directory is created and its contents are skipped.
            if (recursive) {
                BIFile[] children = ((BDirectory) sourceIFile).listFiles();
                for (BIFile child : children) {
                    copyOrdTargetToFile(child.getOrdInSpace(), dirFile, recursive, overwriteIfExisting);
                }
            }

        } else { //not directory
            File dstFile = new File(storageLocation, sourceIFile.getFileName());
            // Without overwriteIfExisting, an existing destination file is left as it is and
            // nothing is written.
            if (dstFile.exists() && overwriteIfExisting) {
                dstFile.delete();
            }

            if (!dstFile.exists()) { //file itself
                try (FileOutputStream fos = new FileOutputStream(dstFile)) {
                    fos.write(sourceIFile.read());
                } catch (IOException t) {
                    // A write failure is only logged. The copy of the other files carries on, and
                    // the caller is not told.
                    LOGGER.severe("Failed to create file '" + dstFile.getPath() + "'\n" + t.getMessage());
                }
            }
        }

    }
}
