// Stand-in for the Niagara host API (javax.baja.ui.pane.BScrollPane): one child widget ("content") that scrolls.
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BScrollBarPolicy;

public class BScrollPane extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BScrollPane.class);

  public BScrollPane(BWidget content) { setWidget("content", content); }

  public void setBorderPolicy(BScrollBarPolicy policy) { }
  public void setHpolicy(BScrollBarPolicy policy) { }
}
