/*
 * Shows a modal OK/Cancel dialog with a message label, a blank line and a text field prefilled
 * with a suggested name. It returns the field text on OK and an empty string otherwise, which
 * DownloadBackupCmd takes to mean no download.
 */
package com.renvotro.nE2Link.ui;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;

@SuppressWarnings("serial")
@NiagaraType
public class BNanoDownloadBackupDialog
  extends BDialog
{
/*===============================================
* fields
*===============================================*/
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoDownloadBackupDialog.class);

/*===============================================
* constructors
*===============================================*/
  public BNanoDownloadBackupDialog()
  {
  }

/*===============================================
* api
*===============================================*/
  public String prompt(BWidget parent,  String title, String value)
  {
    // The text field's width in columns. It is wide enough to show the default
    // model_serial_ip_date_time name in one line.
    int fieldLength = 48;
    BGridPane content = new BGridPane(1);
    content.add("lbl0", new BLabel(lex.get("NanoBackupManager.messageDownloadBackup")));
    BLabel lbl2 = new BLabel("\n");
    content.add("lbl2", lbl2);
    BTextField tf = new BTextField(value, fieldLength);
    content.add("fld", tf);
    // open returns the button the user chose. Only OK gives back the edited text, and any other
    // result falls through to the empty string.
    int result = open(parent, title, content, OK_CANCEL, QUESTION_ICON);
    if (result == OK)
      return tf.getText();
    return "";
  }
  
  /*===============================================
  * fields
  *===============================================*/
  Lexicon lex = Lexicon.make(BNanoRestoreDialog.class);
}
