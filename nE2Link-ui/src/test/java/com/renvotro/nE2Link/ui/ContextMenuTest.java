/*
 * Builds the nano context menu through BContextMenuAgent on a plain component view loaded on the
 * Application component, and checks the item order and the library types offered under Add. It
 * then adds a Counter and waits for the device's answer. It also checks that Guide on Target opens
 * the guide of the nano type, that a component outside an application gets no Add item, and that
 * Rename is enabled only where the library type allows it.
 */
package com.renvotro.nE2Link.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.ui.agents.BContextMenuAgent;

import java.util.ArrayList;
import java.util.List;
import javax.baja.ui.BMenu;
import javax.baja.ui.BSubMenuItem;
import javax.baja.ui.menu.BIMenuItem;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbComponentView;

import org.junit.jupiter.api.Test;

class ContextMenuTest extends ViewFixture {
  @Test
  void offersTheLibraryComponentsAndAddsThemOnTheDevice() throws Exception {
    BNanoBaseComponent application = nanoComponent("Application");
    BWbComponentView owner = load(new BWbComponentView(), application);
    // The view is the owner and Application the target; the third argument is left null.
    BMenu menu = BContextMenuAgent.INSTANCE.makeMenu(owner, application, null);
    assertEquals(List.of("Add", "Views", "Copy", "Paste", "Duplicate", "Delete", "Rename..."), texts(menu));
    // The Add submenu is looked up by its item name "new", not by its text "Add".
    BMenu add = ((BSubMenuItem) menu.getItem("new")).getMenu();
    assertEquals(List.of("NumericPoint", "BooleanPoint", "MultistatePoint", "Add", "And", "Counter", "BinarySchedule", "Calendar"), texts(add));

    // Application already holds Counter1 but no Counter, so the new child is expected under the
    // plain name.
    add.getItem("Counter").getCommand().invoke();
    // The device's answer gives the new component its global index.
    await(() -> application.get("Counter") != null && ((BNanoBaseComponent) application.get("Counter")).getGlobalIndex() > 17);

    // The guide item sits in the "Views" submenu under the name "helpGuide".
    BIMenuItem guide = ((BSubMenuItem) menu.getItem("views")).getMenu().getItem("helpGuide");
    guide.getCommand().invoke();
    assertEquals("module://nE2Link/doc/Framework.Core.Application.html", ((BWbShell) owner.getShell()).getActiveOrd().toString());

    // Outside a nano application there is nothing to add.
    assertNull(BContextMenuAgent.INSTANCE.makeMenu(owner, nanoComponent("System"), null).getItem("new"));
    // A protected component may be renamed only where its library type allows it.
    assertTrue(BContextMenuAgent.INSTANCE.makeMenu(owner, nanoComponent("BACnetDevice"), null).getItem("rename").getCommand().isEnabled());
    // Platform is protected and its library type does not allow a rename, so the command is
    // present but disabled.
    assertFalse(BContextMenuAgent.INSTANCE.makeMenu(owner, nanoComponent("Platform"), null).getItem("rename").getCommand().isEnabled());
  }

  /**
   * Texts are kept in menu order, so the assertions above check the order as well as the entries.
   */
  private static List<String> texts(BMenu menu) {
    List<String> texts = new ArrayList<>();
    for (BIMenuItem item : menu.getItems()) texts.add(item.getText());
    return texts;
  }
}
