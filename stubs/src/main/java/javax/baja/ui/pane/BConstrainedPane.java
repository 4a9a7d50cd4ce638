// Stand-in for the Niagara host API (javax.baja.ui.pane.BConstrainedPane): one child widget ("content") held to a size.
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BConstrainedPane extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BConstrainedPane.class);

  public BConstrainedPane(BWidget content) { setWidget("content", content); }

  public void setFixedSize(double width, double height) { }
}
