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

  public BGridPane(int columns) { this.columns = columns; }
  public BGridPane(int columns, BWidget[] kids)
  {
    this(columns);
    for (BWidget kid : kids) add(null, kid);
  }

  public int getColumnCount() { return columns; }
  public void setRowAlign(BValign v) { rowAlign = v; }
  public void setRowGap(int gap) { rowGap = gap; }
  public void setColumnAlign(BHalign h) { columnAlign = h; }
  public void setColumnGap(int gap) { columnGap = gap; }
  public void setUniformColumnWidth(boolean uniform) { uniformColumnWidth = uniform; }
  public void setValign(BValign v) { valign = v; }
  public void setHalign(BHalign h) { halign = h; }

  private final int columns;
  private BValign rowAlign = BValign.center, valign = BValign.center;
  private BHalign columnAlign = BHalign.left, halign = BHalign.center;
  private int rowGap, columnGap;
  private boolean uniformColumnWidth;
}
