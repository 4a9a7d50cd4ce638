// Stand-in for the Niagara host API (javax.baja.ui.BTextField): a one-line text entry.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BTextField extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextField.class);

  public BTextField(String text, int columns) { this.text = text; }

  public String getText() { return text; }
  public void setText(String text) { this.text = text; }

  private volatile String text;
}
