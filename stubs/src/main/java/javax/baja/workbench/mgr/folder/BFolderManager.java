// Stand-in for the Niagara host API (javax.baja.workbench.mgr.folder.BFolderManager): a manager that lists
// the children of its target and makes new folder children (newFolder, the "New Folder" action).
package javax.baja.workbench.mgr.folder;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

public class BFolderManager extends BAbstractManager
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFolderManager.class);

  protected MgrModel makeModel() { return new MgrModel(this); }
  protected MgrController makeController() { return new MgrController(this); }

  public Type getFolderType() { return BFolder.TYPE; }

  /** Adds a new folder of getFolderType() under the target, named name (or name1, name2... when taken). */
  public BComponent newFolder(String name)
  {
    BComponent target = getTarget();
    String n = name;
    for (int i = 1; target.get(n) != null; i++) n = name + i;
    BComponent folder = (BComponent) getFolderType().getInstance();
    target.add(n, folder);
    getModel().updateTable();
    return folder;
  }
}
