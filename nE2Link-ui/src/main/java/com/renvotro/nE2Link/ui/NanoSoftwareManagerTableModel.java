/*
 * Builds the software library table by matching two decoded library lists against what the device
 * reports as installed. OS libraries are processed first, then local libraries. A library whose
 * name matches an installed one gets its version compared and is marked Latest or Out Of Date. If
 * a row with that name already exists, it is updated in place rather than duplicated. The three
 * lists are kept in fields after each rebuild so package code can read them.
 */
package com.renvotro.nE2Link.ui;

import com.renvotro.nE2Link.BLibraries;
import com.renvotro.nE2Link.BLibrary;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.nE2Link.utils.BListOfLibraryFiles;
import com.renvotro.nE2Link.utils.BSoftwareManager;
import com.renvotro.nE2Link.utils.javabeans.LibraryComp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Software manager libraries
 */
public class NanoSoftwareManagerTableModel extends NanoTableModel
{

    /**
     * These are refilled by each makeRows call and exposed by the package getters below.
     */
    List<LibraryComp> localLibraries = new ArrayList<>();
    List<LibraryComp> osLibraries = new ArrayList<>();
    List<BLibrary> onDeviceLibraries = new ArrayList<>();

    public NanoSoftwareManagerTableModel(BNe2DeviceExt ne2DeviceExt, String[] columnNames) {
        this.ne2DeviceExt = ne2DeviceExt;
        this.columnNames = columnNames;

        // The inherited updateTable calls makeRows and then refreshes the view, so the rows exist
        // before the constructor returns.
        updateTable();
    }

    @Override
    public Row[] makeRows() {
        removeAllRows();

        rows = new NanoTableModel.Row[0];

        BLibraries libraries = ne2DeviceExt.getLibraries();
        // Slots must be loaded before getChildren, so the list reflects the device's current
        // libraries.
        libraries.loadSlots();

        // Collects every BLibrary child of the device libraries for the name matching below, in
        // place of those of the last refresh.
        onDeviceLibraries.clear();
        Arrays.asList(libraries.getChildren(BLibrary.class)).stream().forEach(f -> onDeviceLibraries.add(f));

        BSoftwareManager softwareManager = ne2DeviceExt.getSoftwareManager();
        softwareManager.loadSlots();
        // A synthetic entry named "OS" carries the device OS version, so that an OS list entry
        // named "OS" can match it like an installed library.
        onDeviceLibraries.add(new BLibrary(0, "OS", softwareManager.getOSVersion()));

        osLibraries = BListOfLibraryFiles.decodeFromString(ne2DeviceExt.getOsLibraries());
        for (LibraryComp library : osLibraries) {
            String onDevice = "false";
            // Default status for an OS-list library. It changes to Out Of Date only when a name
            // match is found and the version compares lower.
            String status = library.getNanoName().equals("OS") ? "Latest" : "Latest, part of OS";

            for (BLibrary child : onDeviceLibraries) {
                child.loadSlots();
                if (library.getNanoName().equals(child.getNanoName())) {
                    onDevice = "true:readonly";
                    String deviceOsVersion = softwareManager.getOSVersion();
                    String libVersion = library.getLatestLocal();

                    // The device OS version, not the matched library's own version, is compared
                    // with the latest local version. For example, "1.2" against "1.10" gives 2 <
                    // 10, so compareVersions returns 2 and the status becomes Out Of Date.
                    if(compareVersions(
                        deviceOsVersion,
                        libVersion) == 2) {
                        status = library.getNanoName().equals("OS") ? "Out Of Date" : "Out Of Date, part of OS";
                    }

                    boolean rowUpdated = false;
                    int nameColumn = 1;
                    int latestLocalColumn = 2;
                    int statusColumn = 5;

                    // Column 1 holds the name. A matching row gets columns 2 and 5 rewritten, and
                    // each set call refreshes the table.
                    for (int i = 0; i < getRowCount(); i++) {
                        if (getValueAt(i, nameColumn).toString().equals(library.getNanoName())) {
                            set(i, latestLocalColumn, library.getLatestLocal());
                            set(i, statusColumn, status);
                            rowUpdated = true;
                            break;
                        }
                    }

                    if (!rowUpdated) {
                        addRow(new Object[]{
                            onDevice,
                                library.getNanoName(),
                                library.getLatestLocal(),
                                deviceOsVersion,
                                "",
                                status
                        });
                    }
                    // Only the first installed library with a matching name is used.
                    break;
                }
            }

            // No installed library matched this name, so the row is added as not installed.
            if (onDevice.equals("false")) {
                onDevice = "false:readonly";
                addRow(new Object[]{
                    onDevice,
                    library.getNanoName(),
                    library.getLatestLocal(),
                    "",
                    "",
                    "Not Installed, part of OS"});
            }
        }

        // Local libraries are processed after OS libraries. If a name appears in both lists, this
        // pass rewrites the row the first pass added instead of adding a second one.
        localLibraries = BListOfLibraryFiles.decodeFromString(ne2DeviceExt.getLocalLibraries());
        for (LibraryComp library : localLibraries) {
            String onDevice = "false";
            String status = "Latest";

            for (BLibrary child : onDeviceLibraries) {
                child.loadSlots();
                if (library.getNanoName().equals(child.getNanoName())) {
                    onDevice = "true";

                    String childVersion = child.getVersion();
                    String libVersion = library.getLatestLocal();

                    // Here the matched library's own version is compared, unlike the OS pass
                    // above.
                    if(compareVersions(childVersion, libVersion) == 2) {
                        status = "Out Of Date";
                    }

                    boolean rowUpdated = false;
                    int nameColumn = 1;
                    int latestLocalColumn = 2;
                    int statusColumn = 5;

                    for (int i = 0; i < getRowCount(); i++) {
                        if (getValueAt(i, nameColumn).toString().equals(library.getNanoName())) {
                            set(i, latestLocalColumn, library.getLatestLocal());
                            set(i, statusColumn, status);
                            rowUpdated = true;
                            break;
                        }
                    }

                    if (!rowUpdated) {
                        addRow(new Object[]{
                            onDevice,
                                library.getNanoName(),
                                library.getLatestLocal(),
                                child.getVersion(),
                                "",
                                status
                        });
                    }
                    break;
                }
            }

            // An uninstalled local library gets an empty status and keeps the plain "false"
            // marker.
            if (onDevice.equals("false")) {
                addRow(new Object[]{
                    onDevice,
                    library.getNanoName(),
                    library.getLatestLocal(),
                    "",
                    "",
                    ""
                });
            }
        }

        return rows;
    }

    /**
     * Compare versions without most issues
     *
     * @param version1
     * @param version2
     *
     * @return 0 equal, 2 version1 is less than version2, 1 version1 is greater than version2
     */
    private int compareVersions(String version1, String version2) {
        // Versions are split on dots and compared numerically part by part. A missing or empty
        // part counts as 0, so "2" and "2.0" return 0. A non-numeric part such as "2a" makes
        // Integer.parseInt throw NumberFormatException.
        int ret = 0;

        String[] version1Parts = version1.split("\\.");
        String[] version2Parts = version2.split("\\.");

        int length = Math.max(version1Parts.length, version2Parts.length);

        for (int i = 0; i < length; i++) {
          int version1Part = (i >= version1Parts.length || version1Parts[i].equals("")) ? 0 : Integer.parseInt(version1Parts[i]);
          int version2Part = (i >= version2Parts.length || version2Parts[i].equals("")) ? 0 : Integer.parseInt(version2Parts[i]);

          if (version1Part > version2Part) {
            ret = 1;
            break;
          } else if (version1Part < version2Part) {
            ret = 2;
            break;
          }
        }

        return ret;
    }

    /**
     * Each of these returns the live list from the latest makeRows call.
     */
    List<LibraryComp> getLocalLibraries() {
        return localLibraries;
    }

    List<LibraryComp> getOsLibraries() {
        return osLibraries;
    }

    List<BLibrary> getOnDeviceLibraries() {
        return onDeviceLibraries;
    }

}
