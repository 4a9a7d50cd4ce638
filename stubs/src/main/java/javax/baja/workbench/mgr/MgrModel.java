// Stand-in for the Niagara host API (javax.baja.workbench.mgr.MgrModel): the rows of a manager view, one
// per child component of the component the manager is loaded on (columns Name and Type).
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.ui.table.TableModel;

public class MgrModel extends TableModel
{
  public MgrModel(BAbstractManager manager) { this.manager = manager; }

  /** The listed components: the target's child components, in slot order. */
  public BComponent[] getRows()
  {
    BComponent target = manager.getTarget();
    return target == null ? new BComponent[0] : target.getChildren(BComponent.class);
  }

  public int getRowCount() { return getRows().length; }
  public int getColumnCount() { return 2; }
  public String getColumnName(int col) { return col == 0 ? "Name" : "Type"; }
  public Object getSubject(int row) { return getRows()[row]; }

  public Object getValueAt(int row, int col)
  {
    BComponent c = getRows()[row];
    return col == 0 ? c.getName() : c.getType().toString();
  }

  private final BAbstractManager manager;
}
