/*
 * Builds a table of the backup files for one device, one row per backup holding its name,
 * timestamp and device model. The constructor stores the device extension, column names and local
 * flag, then calls makeRows. makeRows asks the device extension for an encoded backup list,
 * decodes it and appends the rows through the base class addRow.
 */
package com.renvotro.nE2Link.ui;

import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.nE2Link.actions.BBackupRestoreArgs;
import com.renvotro.nE2Link.utils.BBackupFile;
import com.renvotro.nE2Link.utils.BListOfBackupFiles;

import java.util.List;

/**
 * Backup jobs onNe2 device
 */
public class NanoBackupsTableModel extends NanoTableModel
{

    private boolean localBackups = false;

    /**
     * Backups on the Ne2 device or local backups
     *
     * @param ne2DeviceExt
     * @param columnNames
     * @param localBackups flag is it local or not
     */
    public NanoBackupsTableModel(BNe2DeviceExt ne2DeviceExt, String[] columnNames, boolean localBackups) {
        this.ne2DeviceExt = ne2DeviceExt;
        this.columnNames = columnNames;
        this.localBackups = localBackups;
        // localBackups must be assigned before this call, because makeRows reads it to choose
        // which backups to request.
        this.rows = makeRows();
        updateTable(true);
    }

    @Override
    public Row[] makeRows() {
        removeAllRows();

        // The request argument is built from the negated flag, so a local model passes false and a
        // device model passes true.
        List<BBackupFile> backupFiles = BListOfBackupFiles.decodeFromString(
            ne2DeviceExt.getBackups(new BBackupRestoreArgs(!localBackups))
        );

        // An empty array makes addRow grow storage from nothing. Each row has three values, so
        // columnNames needs exactly three entries or addRow throws IllegalArgumentException.
        rows = new NanoTableModel.Row[0];

        for (BBackupFile backupFile : backupFiles) {
            addRow(new Object[]{
                backupFile.getBackupName(),
                backupFile.getTimestamp(),
                backupFile.getDeviceModel()
            });
        }

        return rows;
    }

}
