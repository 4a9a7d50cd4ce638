// Stand-in for the Niagara host API (javax.baja.workbench.mgr.BAbstractManager): a component view that
// shows its target's children in a table built from the model and controller it makes on load.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableSelection;
import javax.baja.workbench.view.BWbComponentView;

public abstract class BAbstractManager extends BWbComponentView
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractManager.class);

  public void doLoadValue(BObject value, Context cx) throws Exception
  {
    super.doLoadValue(value, cx);
    MgrModel model = makeModel();
    makeController();
    makeTagDictionary();
    table = new BTable(model, new TableController(), new TableSelection());
    setContent(table);
  }

  protected abstract MgrModel makeModel();
  protected abstract MgrController makeController();
  protected MgrTagDictionary makeTagDictionary() { return null; }

  public BComponent getTarget() { BObject v = getCurrentValue(); return v instanceof BComponent ? (BComponent) v : null; }
  public BTable getTable() { return table; }

  private BTable table;
}
