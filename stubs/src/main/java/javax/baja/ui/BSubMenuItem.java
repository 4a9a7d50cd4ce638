// Stand-in for the Niagara host API (javax.baja.ui.BSubMenuItem): a menu entry that opens a submenu.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.menu.BIMenuItem;

public class BSubMenuItem extends BWidget implements BIMenuItem
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSubMenuItem.class);

  public BSubMenuItem(BMenu menu) { this.menu = menu; }

  public BMenu getMenu() { return menu; }
  public String getText() { return menu.getLabel(); }
  public Command getCommand() { return null; }

  private final BMenu menu;
}
