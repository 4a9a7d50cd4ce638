// Stand-in for the Niagara host API (javax.baja.ui.BWidgetShell): the window widgets live in.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWidgetShell extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWidgetShell.class);

  public BWidgetShell getShell() { return this; }
}
