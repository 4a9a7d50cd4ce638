/*
 * Builds a modal dialog with a prompt label and a drop-down of version strings, preselects the
 * first entry, and returns the chosen string only when the dialog closes with OK.
 */
package com.renvotro.nE2Link.ui;

import java.util.List;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;

@NiagaraType		   
public class BNanoSelectVersionDialog extends BDialog{

   public Type getType() { return TYPE; }
   public static final Type TYPE = Sys.loadType(BNanoSelectVersionDialog.class);

   /**
    * Returns the chosen version when the dialog closes with OK, or null on any other close.
    */
   public String prompt(BWidget parent, String title, List<String> versions)
   {
      int maxColumns = 48;
      
      BGridPane p = new BGridPane(2);
      p.add("lbl0", new BLabel(lex.get("NanoSoftwareManager.messageSelectVersion")));

      list = makeVersionsList(versions);
      p.add("fld", list);

      // The returned button code decides below whether the current drop-down selection is handed
      // back.
      int res = open(parent, title, p, OK, INFO_ICON);
      
      return (res == OK) ? (String)list.getSelectedItem() : null; 
   }

   /**
    * Appends the versions to the shared list field in the given order and selects index 0, so
    * callers sort beforehand to control which entry starts preselected.
    */
   private BListDropDown makeVersionsList(List<String> versions)
   {
      for(int i=0; i<versions.size(); ++i)
      {
         list.getList().addItem(versions.get(i));
      }
      list.getList().setSelectedIndex(0);   
      
      return list;
   }
   
   Lexicon lex = Lexicon.make(BNanoRestoreDialog.class);
   BListDropDown list = new BListDropDown();
}
