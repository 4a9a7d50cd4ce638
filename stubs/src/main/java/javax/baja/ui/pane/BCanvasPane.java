// Stand-in for the Niagara host API (javax.baja.ui.pane.BCanvasPane): child widgets laid on a scaled canvas.
package javax.baja.ui.pane;

import javax.baja.gx.BSize;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BScaleMode;

public class BCanvasPane extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCanvasPane.class);

  public void setViewSize(BSize size) { }
  public void setScale(BScaleMode mode) { }
}
