// Stand-in for the Niagara host API (javax.baja.ui.menu.BIMenuItem): what a menu entry offers.
package javax.baja.ui.menu;

import javax.baja.ui.Command;

public interface BIMenuItem
{
  String getText();
  Command getCommand();
}
