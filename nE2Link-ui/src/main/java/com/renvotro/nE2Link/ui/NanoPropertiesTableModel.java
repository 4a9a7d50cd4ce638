/*
 * Shows a fixed two-column name/value list of device facts read from a software manager component.
 * On each rebuild, the rows are refilled in a set order.
 */
package com.renvotro.nE2Link.ui;

import com.renvotro.nE2Link.utils.BSoftwareManager;

/**
 * Properties
 */
public class NanoPropertiesTableModel extends NanoTableModel
{
    private BSoftwareManager softwareManager;

    public NanoPropertiesTableModel(BSoftwareManager softwareManager, String[] columnNames) {
        this.softwareManager = softwareManager;
        this.columnNames = columnNames;

        this.rows = makeRows();
        updateTable(true);
    }

    @Override
    public Row[] makeRows() {
        removeAllRows();

        rows = new NanoTableModel.Row[0];
        // Slots are loaded before any getter is read, so the values come from the component's
        // current state.
        softwareManager.loadSlots();

        // Every row has two values, so columnNames must have exactly two entries; otherwise addRow
        // throws IllegalArgumentException.
        addRow(new Object[]{"Model", softwareManager.getModel()});
        addRow(new Object[]{"IP Address", softwareManager.getIpAddress()});
        addRow(new Object[]{"iFnet Port", softwareManager.getIFnetPort()});
        addRow(new Object[]{"Maximum Data Points", softwareManager.getMaximumDataPoints()});
        addRow(new Object[]{"Last Connected", softwareManager.getLastConnected()});
        addRow(new Object[]{"Ping", softwareManager.getPing()});
        addRow(new Object[]{"Serial number", softwareManager.getSerialNumber()});
        addRow(new Object[]{"OS Version", softwareManager.getOSVersion()});
        addRow(new Object[]{"Mac Address", softwareManager.getMacAddress()});

        return rows;
    }
}
