// Stand-in for the Niagara host API (javax.baja.ui.BMenuItem): a menu entry that runs a command.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.menu.BIMenuItem;

public class BMenuItem extends BWidget implements BIMenuItem
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMenuItem.class);

  public BMenuItem(Command command) { this.command = command; }

  public String getText() { return command == null ? "" : command.getLabel(); }
  public Command getCommand() { return command; }
  public void setCommand(Command command) { this.command = command; }

  private volatile Command command;
}
