// Stand-in for the Niagara host API (javax.baja.ui.BCheckBox): a labelled check box.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Keeps the selection in a plain field, not a Niagara property.
 */
public class BCheckBox extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCheckBox.class);

  public BCheckBox(String text, boolean selected) { this.text = text; this.selected = selected; }

  public String getText() { return text; }
  public boolean getSelected() { return selected; }
  public void setSelected(boolean selected) { this.selected = selected; }

  private final String text;
  private volatile boolean selected;
}
