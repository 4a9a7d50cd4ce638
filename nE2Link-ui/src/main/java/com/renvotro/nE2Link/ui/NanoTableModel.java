/*
 * Base table model that stores rows in a growable array plus a used-row count; the array may be
 * larger than the count. Subclasses implement makeRows to fill rows through addRow. Each change to
 * the rows calls updateTable(true) to refresh the view.
 */
package com.renvotro.nE2Link.ui;

import com.renvotro.nE2Link.BNe2DeviceExt;

import java.util.List;

import javax.baja.gx.BImage;
import javax.baja.nre.util.SortUtil;
import javax.baja.ui.table.TableModel;

public abstract class NanoTableModel extends TableModel
{

    /**
     * This is the number of used slots in rows. getRowCount reports it instead of the array
     * length.
     */
    protected int count;

    // Reference to BNe2DeviceExt to get data.
    protected BNe2DeviceExt ne2DeviceExt = null;

    protected Row[] rows;
    protected String[] columnNames;

    public abstract Row[] makeRows();

    @Override
    public void updateTable() {
        // makeRows fills the rows field itself through addRow, and its return value is then stored
        // back into rows.
        rows = makeRows();
        updateTable(true);
    }

    @Override
    public int getRowCount() {
        return count;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int index) {
        return columnNames[index];
    }

    @Override
    public Object getValueAt(int row, int col) {
        return rows[row].columns[col];
    }

    @Override
    public synchronized BImage getRowIcon(int row) {
        return rows[row].icon;
    }

    public synchronized Object getSubject(int row) {
        return getRowValues(row);
    }

    public boolean isColumnSortable(int col) {
        return true;
    }

    /**
     * The rows are sorted in parallel with the column keys, over the first keys.length entries, by
     * sorting a copy and then swapping it in.
     */
    public synchronized void sortByColumn(int col, boolean ascending) {
        Object[] keys = getColumnValues(col);
        Row[] temp = new Row[keys.length];
        System.arraycopy(rows, 0, temp, 0, temp.length);
        SortUtil.sort(keys, temp, ascending);
        rows = temp;
    }

    public synchronized void set(int row, int col, Object value) {
        rows[row].columns[col] = value;

        updateTable(true);
    }

    public void addRow(Object[] rowValues) {
        addRow(new Row(null, rowValues));
    }

    public void addRow(BImage icon, Object[] rowValues) {
        addRow(new Row(icon, rowValues));
    }

    public void addRow(List<Object> rowData) {
        addRow(new Row(null, rowData.toArray()));
    }

    public void addRow(BImage icon, List<Object> rowData) {
        addRow(new Row(icon, rowData.toArray()));
    }

    private synchronized void addRow(Row row) {
        // Every row must have exactly one value per column name.
        if (row.columns.length != columnNames.length) {
            throw new IllegalArgumentException("invalid number of columns");
        }

        // Capacity grows as count*2+1: 0 to 1, 1 to 3, 3 to 7.
        if (count >= rows.length) {
            Row[] temp = new Row[count * 2 + 1];
            System.arraycopy(rows, 0, temp, 0, count);
            rows = temp;
        }

        rows[count++] = row;

        updateTable(true);
    }

    public Row getRow(int index) {
        return rows[index];
    }

    public synchronized void removeAllRows() {
        // Only the count is reset. Old Row objects stay in the array until later addRow calls
        // overwrite them.
        count = 0;
        updateTable(true);
    }

    public synchronized void removeRow(int row) {
        // Later rows shift one slot left and the freed last slot is cleared. The index must be
        // less than count.
        System.arraycopy(rows, row + 1, rows, row, count - row - 1);
        rows[count - 1] = null;
        count--;
        updateTable(true);
    }

    protected static class Row
    {

        /**
         * The column array is stored as given, so later set calls change it in place.
         */
        Row(BImage icon, Object[] columns) {
            this.icon = icon;
            this.columns = columns;
        }

        BImage icon;
        Object[] columns;
    }

}
