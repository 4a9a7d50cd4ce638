// Stand-in for the Niagara host API (javax.baja.ui.table.TableSelection): the selected rows of a BTable;
// every change calls updateTable(), which subclasses override to follow the selection.
package javax.baja.ui.table;

import java.util.TreeSet;

public class TableSelection
{
  public TableSelection() { }

  public TableModel getModel() { BTable t = table; return t == null ? null : t.getModel(); }

  public void select(int row)
  {
    synchronized (rows)
    {
      if (table != null && !table.isMultipleSelection()) rows.clear();
      rows.add(row);
    }
    updateTable();
  }

  public void deselectAll()
  {
    synchronized (rows) { rows.clear(); }
    updateTable();
  }

  /** The first selected row, or -1. */
  public int getRow() { synchronized (rows) { return rows.isEmpty() ? -1 : rows.first(); } }

  /** Called on every change of the selection or the rows. */
  public void updateTable() { }

  void modelChanged(boolean keepSelection)
  {
    TableModel model = getModel();
    synchronized (rows)
    {
      if (!keepSelection) rows.clear();
      else if (model != null) rows.removeIf(r -> r >= model.getRowCount());
    }
    updateTable();
  }

  volatile BTable table;
  private final TreeSet<Integer> rows = new TreeSet<>();
}
