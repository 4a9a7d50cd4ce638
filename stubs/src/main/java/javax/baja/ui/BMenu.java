// Stand-in for the Niagara host API (javax.baja.ui.BMenu): a menu whose items are its child slots, in slot order.
package javax.baja.ui;

import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.menu.BIMenuItem;

public class BMenu extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMenu.class);

  public BMenu(String label) { this.label = label; }

  public String getLabel() { return label; }

  /** Adds a menu item for the command under the slot name. */
  public BMenuItem add(String name, Command command)
  {
    BMenuItem item = new BMenuItem(command);
    add(name, item);
    return item;
  }

  public BIMenuItem getItem(String name)
  {
    BValue v = get(name);
    return v instanceof BIMenuItem ? (BIMenuItem) v : null;
  }

  /** Removes the item in the slot name; null when there is none. */
  public BIMenuItem removeItem(String name)
  {
    BIMenuItem item = getItem(name);
    if (item != null) remove(name);
    return item;
  }

  /** The items in menu order. */
  public BIMenuItem[] getItems() { return getChildren(BIMenuItem.class); }

  private final String label;
}
