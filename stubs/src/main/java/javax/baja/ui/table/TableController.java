// Stand-in for the Niagara host API (javax.baja.ui.table.TableController): turns user input on a BTable
// into selection changes (a press selects just that row).
package javax.baja.ui.table;

import javax.baja.ui.event.BMouseEvent;

public class TableController
{
  public TableController() { }

  public TableSelection getSelection() { BTable t = table; return t == null ? null : t.getSelection(); }

  protected void cellPressed(BMouseEvent event, int row, int col)
  {
    TableSelection selection = getSelection();
    if (selection == null) return;
    selection.deselectAll();
    selection.select(row);
  }

  protected void cellEntered(BMouseEvent event, int row, int col) { }

  volatile BTable table;
}
