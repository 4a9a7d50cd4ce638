// Stand-in for the Niagara host API (javax.baja.ui.pane.BSplitPane): two child widgets ("widget1", "widget2") split by a divider.
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BOrientation;

public class BSplitPane extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSplitPane.class);

  public BSplitPane(BOrientation orientation, double dividerPercent) { }

  public void setMoveableDivider(boolean moveable) { }
  public void setWidget1(BWidget w) { setWidget("widget1", w); }
  public void setWidget2(BWidget w) { setWidget("widget2", w); }
}
