// Stand-in for the Niagara host API (javax.baja.ui.table.BTable): a table widget tying a model, a
// controller, a selection and renderers together; rows are read back through getModel().
package javax.baja.ui.table;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BMouseEvent;

public class BTable extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTable.class);

  public BTable(TableModel model, TableController controller, TableSelection selection)
  {
    this(model, controller, selection, new TableHeaderRenderer(), new TableCellRenderer());
  }

  public BTable(TableModel model, TableController controller, TableSelection selection,
                TableHeaderRenderer headerRenderer, TableCellRenderer cellRenderer)
  {
    this.model = model;
    this.controller = controller;
    this.selection = selection;
    model.table = this;
    controller.table = this;
    selection.table = this;
    cellRenderer.table = this;
  }

  public TableModel getModel() { return model; }
  public TableSelection getSelection() { return selection; }

  public void setMultipleSelection(boolean multiple) { multipleSelection = multiple; }
  public boolean isMultipleSelection() { return multipleSelection; }

  public double getWidth() { return width; }

  /** Host helper: the user presses the cell at row, col (goes to the controller's cellPressed). */
  public void pressCell(int row, int col) { controller.cellPressed(new BMouseEvent(), row, col); }

  private final TableModel model;
  private final TableController controller;
  private final TableSelection selection;
  private volatile boolean multipleSelection = true;
  private volatile double width = 600;
}
