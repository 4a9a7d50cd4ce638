// Stand-in for the Niagara host API (javax.baja.ui.BButton): a button showing a command or a text.
package javax.baja.ui;

import javax.baja.gx.BBrush;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.event.BKeyEvent;

/**
 * Drops the constructor text and ignores foreground and alignment, which Niagara's button shows.
 */
public class BButton extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BButton.class);

  public BButton(String text) { this.command = null; }
  public BButton(Command command, boolean showLabel, boolean showIcon) { this.command = command; }

  public Command getCommand() { return command; }
  public void setForeground(BBrush foreground) { }
  public void setHalign(BHalign halign) { }

  public void keyPressed(BKeyEvent e) { }
  public boolean isMouseOver() { return false; }
  public boolean isPressed() { return false; }

  private final Command command;
}
