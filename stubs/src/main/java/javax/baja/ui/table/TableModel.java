// Stand-in for the Niagara host API (javax.baja.ui.table.TableModel): rows and columns a BTable shows.
package javax.baja.ui.table;

import javax.baja.gx.BImage;
import javax.baja.ui.enums.BHalign;

public abstract class TableModel
{
  public abstract int getRowCount();
  public abstract int getColumnCount();
  public abstract String getColumnName(int col);
  public abstract Object getValueAt(int row, int col);

  public BImage getRowIcon(int row) { return null; }
  public Object getSubject(int row) { return null; }
  public boolean isColumnSortable(int col) { return false; }
  public void sortByColumn(int col, boolean ascending) { }
  public BHalign getColumnAlignment(int col) { return BHalign.left; }

  public Object[] getRowValues(int row)
  {
    Object[] values = new Object[getColumnCount()];
    for (int c = 0; c < values.length; c++) values[c] = getValueAt(row, c);
    return values;
  }

  public Object[] getColumnValues(int col)
  {
    Object[] values = new Object[getRowCount()];
    for (int r = 0; r < values.length; r++) values[r] = getValueAt(r, col);
    return values;
  }

  /** The rows changed: rebuild. */
  public void updateTable() { updateTable(true); }

  /** The rows changed: the table's selection drops rows that are gone and is told. */
  public void updateTable(boolean keepSelection)
  {
    TableSelection selection = getSelection();
    if (selection != null) selection.modelChanged(keepSelection);
  }

  public TableSelection getSelection() { BTable t = table; return t == null ? null : t.getSelection(); }

  volatile BTable table;
}
