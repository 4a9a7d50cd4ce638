// Stand-in for the Niagara host API (javax.baja.ui.pane.BEdgePane): child widgets in the slots "top", "center", "bottom".
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BEdgePane extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEdgePane.class);

  public void setTop(BWidget w) { setWidget("top", w); }
  public void setCenter(BWidget w) { setWidget("center", w); }
  public void setBottom(BWidget w) { setWidget("bottom", w); }
}
