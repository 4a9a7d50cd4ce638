// Stand-in for the Niagara host API (javax.baja.ui.BLabel): a text label.
package javax.baja.ui;

import javax.baja.gx.BFont;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.enums.BHalign;

/**
 * Keeps only the text, dropping the font and alignment Niagara's label stores.
 */
public class BLabel extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLabel.class);

  public BLabel(String text) { this(text, null, BHalign.center); }
  public BLabel(String text, BHalign halign) { this(text, null, halign); }
  public BLabel(String text, BFont font, BHalign halign)
  {
    this.text = text;
  }

  public String getText() { return text; }
  public void setText(String text) { this.text = text; }
  public String toString() { return text; }

  private volatile String text;
}
