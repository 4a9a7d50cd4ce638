// Stand-in for the Niagara host API (javax.baja.ui.BListDropDown): a drop-down over a BList.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BListDropDown extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BListDropDown.class);

  public BList getList() { return list; }
  public Object getSelectedItem() { return list.getSelectedItem(); }

  private final BList list = new BList();
}
