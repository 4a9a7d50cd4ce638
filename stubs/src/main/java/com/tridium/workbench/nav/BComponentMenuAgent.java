// Stand-in for the host Workbench (com.tridium.workbench.nav.BComponentMenuAgent): builds the stock
// right-click menu of a component. Host entry point: makeMenu(owner, target, cx) -> doMakeMenu.
package com.tridium.workbench.nav;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.BSubMenuItem;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.Lexicon;

public class BComponentMenuAgent extends BObject
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComponentMenuAgent.class);

  public BComponentMenuAgent() { }

  public final BMenu makeMenu(BWidget owner, BObject target, Context cx) { return doMakeMenu(owner, target, cx); }

  /**
   * The stock items, in this order, by slot name: new (submenu), views (submenu with helpGuide), cut,
   * copy, paste, duplicate, delete, rename, reorder, setDisplayName, composite, pinSlots, relationMark,
   * relateFrom, relateTo, ActionMenuItem (edit tags), ActionMenuItem1 (make template). Items that edit
   * the component are disabled when it is read-only.
   */
  protected BMenu doMakeMenu(BWidget owner, BObject target, Context cx)
  {
    boolean editable = !(target instanceof BComponent && ((BComponent) target).isComponentReadonly());
    Lexicon lex = UiLexicon.bajaui();
    BMenu menu = new BMenu("");
    menu.add("new", new BSubMenuItem(new BMenu("New")));
    BMenu views = new BMenu("Views");
    views.add("helpGuide", new Command(owner, "Guide on Target"));
    menu.add("views", new BSubMenuItem(views));
    String[][] items = {
      {"cut", "Cut", "e"}, {"copy", "Copy", ""}, {"paste", "Paste", "e"}, {"duplicate", "Duplicate", "e"},
      {"delete", "Delete", "e"}, {"rename", "Rename...", "e"}, {"reorder", "Reorder...", "e"},
      {"setDisplayName", "Set Display Name...", "e"}, {"composite", "Composite...", "e"},
      {"pinSlots", "Pin Slots...", "e"}, {"relationMark", "Relation Mark", ""},
      {"relateFrom", "Relate From...", "e"}, {"relateTo", "Relate To...", "e"},
      {"ActionMenuItem", lex.get("commands.editTags.label"), "e"},
      {"ActionMenuItem1", lex.get("commands.makeTemplate.label"), ""}};
    for (String[] item : items)
      menu.add(item[0], new Command(owner, item[1])).getCommand().setEnabled(editable || item[2].isEmpty());
    return menu;
  }
}
