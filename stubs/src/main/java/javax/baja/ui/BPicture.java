// Stand-in for the Niagara host API (javax.baja.ui.BPicture): shows an image.
package javax.baja.ui;

import javax.baja.gx.BImage;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BPicture extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPicture.class);

  public void setImage(BImage image) { }
}
