/*
 * Shows a modal OK/Cancel dialog of restore options: four checked, disabled boxes (Applications,
 * Networks, Services, System) and an indented Ip Settings box, unchecked by default. prompt
 * returns the button result and records the box states. getSelected returns them in that order,
 * ending with the IP box at index 4. Before any prompt, getSelected returns the same defaults the
 * boxes start with.
 */
package com.renvotro.nE2Link.ui;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;

@SuppressWarnings("serial")
@NiagaraType
public class BNanoRestoreDialog
  extends BDialog
{
/*===============================================
* fields
*===============================================*/
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoRestoreDialog.class);

/*===============================================
* constructors
*===============================================*/
  public BNanoRestoreDialog()
  {
  }

/*===============================================
* api
*===============================================*/
  public int prompt(BWidget parent,  String title)
  {
    BGridPane content = new BGridPane(1);
    content.add("lbl0", new BLabel(lex.get("NanoBackupManager.messageChooseRestoreOptions")));

    BCheckBox apps;
    // These four boxes are checked and disabled, so the user cannot change them and their entries
    // in selected are always true.
    content.add("c0", apps = new BCheckBox("Applications", true), null);
    apps.setEnabled(false);
    BCheckBox nets;
    content.add("c1", nets = new BCheckBox("Networks", true), null);
    nets.setEnabled(false);
    BCheckBox srvs;
    content.add("c2", srvs = new BCheckBox("Services", true), null);
    srvs.setEnabled(false);
    BCheckBox sys;
    content.add("c3", sys = new BCheckBox("System", true), null);
    sys.setEnabled(false);
    
    // A two-column grid whose first cell is a blank label, used to indent the Ip Settings box
    // under the other options.
    BGridPane ipSettings = new BGridPane(2);
    ipSettings.add("lbl1", new BLabel("        "));
    BCheckBox ip;
    ipSettings.add("c4", ip = new BCheckBox("Ip Settings", false));
    content.add("ip", ipSettings, null);
    BLabel lbl2 = new BLabel("\n");
    content.add("lbl2", lbl2);
    
    int result = open(parent, title, content, OK_CANCEL, QUESTION_ICON);
    // The box states are recorded whatever button closed the dialog. Callers check the returned
    // result before reading getSelected.
    selected = new boolean[] {apps.getSelected(), nets.getSelected(), srvs.getSelected(), sys.getSelected(), ip.getSelected()};
    return result;
  }
  
  public boolean[] getSelected()
  {
    return selected;
  }
  
  /*===============================================
  * fields
  *===============================================*/
  private boolean[] selected = {true, true, true, true, false};
  /**
   * Supplies the option-prompt text shown at the top of the dialog.
   */
  Lexicon lex = Lexicon.make(BNanoRestoreDialog.class);
}
