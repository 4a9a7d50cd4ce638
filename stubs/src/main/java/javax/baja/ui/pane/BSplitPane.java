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

  public BSplitPane(BOrientation orientation, double dividerPercent)
  {
    this.orientation = orientation;
    this.dividerPercent = dividerPercent;
  }

  public void setMoveableDivider(boolean moveable) { moveableDivider = moveable; }
  public void setWidget1(BWidget w) { setWidget("widget1", w); }
  public void setWidget2(BWidget w) { setWidget("widget2", w); }
  public BWidget getWidget1() { return getWidget("widget1"); }
  public BWidget getWidget2() { return getWidget("widget2"); }

  private final BOrientation orientation;
  private final double dividerPercent;
  private boolean moveableDivider;
}
