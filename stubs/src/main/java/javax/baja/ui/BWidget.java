// Stand-in for the Niagara host API (javax.baja.ui.BWidget): base of every widget; a BComponent whose
// child widgets are its properties; it holds state and paints nothing.
package javax.baja.ui;

import javax.baja.gx.Graphics;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWidget extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWidget.class);

  public void setEnabled(boolean enabled) { }

  public void paint(Graphics g) { }

  /** The context of the user looking at the widget (the host has one user). */
  public Context getCurrentContext() { return Context.NULL; }

  /** The shell the widget sits in: asked of the parent widget. */
  public BWidgetShell getShell()
  {
    BComplex parent = getParent();
    return parent instanceof BWidget ? ((BWidget) parent).getShell() : null;
  }

  /** Puts w in the child slot name, replacing what was there (panes with named parts). */
  protected void setWidget(String name, BWidget w)
  {
    if (get(name) != null) remove(name);
    if (w != null) add(name, w);
  }

  protected BWidget getWidget(String name) { return (BWidget) get(name); }
}
