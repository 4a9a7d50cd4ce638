// Stand-in for the Niagara host API (javax.baja.workbench.BWbShell): the Workbench window a view is shown in.
package javax.baja.workbench;

import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.view.BWbView;

public class BWbShell extends BWidgetShell
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbShell.class);

  public BWbShell(BWbView view) { this.view = view; }

  /** Reloads the active view on its current value. */
  public Command getRefreshCommand()
  {
    return new Command(this, "Refresh")
    {
      public CommandArtifact doInvoke() throws Exception
      {
        view.loadValue(view.getCurrentValue(), null);
        return null;
      }
    };
  }

  /** Shows the document at ord in the shell (no screen here: it becomes the active ord and is logged). */
  public void hyperlink(BOrd ord)
  {
    activeOrd = ord;
    Logger.getLogger("workbench").info("hyperlink: " + ord);
  }

  public BOrd getActiveOrd() { return activeOrd; }

  private final BWbView view;
  private volatile BOrd activeOrd;
}
