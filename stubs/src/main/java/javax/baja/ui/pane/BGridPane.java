// Stand-in for the Niagara host API (javax.baja.ui.pane.BGridPane): a grid filled row by row with its child widgets in slot order.
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;

public class BGridPane extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGridPane.class);

  public BGridPane(int columns) { }
  public BGridPane(int columns, BWidget[] kids)
  {
    for (BWidget kid : kids) add(null, kid);
  }

  public void setRowAlign(BValign v) { }
  public void setRowGap(int gap) { }
  public void setColumnAlign(BHalign h) { }
  public void setColumnGap(int gap) { }
  public void setUniformColumnWidth(boolean uniform) { }
  public void setValign(BValign v) { }
  public void setHalign(BHalign h) { }
}
