// Stand-in for the Niagara host API (javax.baja.ui.pane.BBorderPane): one child widget ("content") with a border and padding.
package javax.baja.ui.pane;

import javax.baja.gx.BInsets;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BWidget;

public class BBorderPane extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBorderPane.class);

  public BBorderPane(BWidget content, BBorder border, BInsets padding) { setWidget("content", content); }
}
