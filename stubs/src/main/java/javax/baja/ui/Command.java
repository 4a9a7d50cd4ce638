// Stand-in for the Niagara host API (javax.baja.ui.Command): a user command with a label and an enabled flag.
package javax.baja.ui;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Command
{
  public Command(BWidget owner, String label)
  {
    this.owner = owner;
    this.label = label;
  }

  public BWidget getOwner() { return owner; }
  public String getLabel() { return label; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }
  public BWidgetShell getShell() { return owner == null ? null : owner.getShell(); }

  /** Runs doInvoke when enabled, as a click does; a failure is reported in the log, as Workbench shows it. */
  public CommandArtifact invoke()
  {
    if (!enabled) return null;
    try
    {
      return doInvoke();
    }
    catch (Exception e)
    {
      LOG.log(Level.SEVERE, "command '" + label + "' failed", e);
      return null;
    }
  }

  public CommandArtifact doInvoke() throws Exception { return null; }

  public String toString() { return label; }

  private static final Logger LOG = Logger.getLogger("bajaui");
  private final BWidget owner;
  private final String label;
  private volatile boolean enabled = true;
}
