/*
 * Customizes the Workbench context menu for the listed component types. It starts from the parent
 * agent's menu and strips a fixed set of items. It then puts an Add submenu at the top, built from
 * library components found on the device by type id. For Nano base components, it also re-enables
 * rename for listed library origins, removes cut, and swaps in a Nano help guide command.
 * handleAddMenu and removeMenuItem are public static, so other code can reuse them.
 */
package com.renvotro.nE2Link.ui.agents;

import com.renvotro.nE2Link.BNanoApplication;
import com.renvotro.nE2Link.BNanoApplicationContainer;
import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.nE2Link.ui.commands.AddNanoComponentCommand;
import com.renvotro.nE2Link.ui.commands.NanoHelpGuideOnTargetCommand;
import com.tridium.workbench.nav.BComponentMenuAgent;
import com.tridium.workbench.nav.BFileMenuAgent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.baja.naming.UnresolvedException;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BSubMenuItem;
import javax.baja.ui.BWidget;
import javax.baja.ui.menu.BIMenuItem;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.BWsAnnotation;
import javax.baja.util.Lexicon;

/**
 Context Menu Agent
 */
@NiagaraType(
    agent = @AgentOn(
        types = {
            "nE2Link:Ne2DeviceExt",
            "nE2Link:AsyncConfig",
            "nE2Link:NanoProgramConfig",
            "nE2Link:NanoPollScheduler",
            "nE2Link:SoftwareManager",
            "nE2Link:NanoBase"
        },
        defaultAgent = AgentOn.Preference.PREFERRED
    )
)
@NiagaraSingleton
public class BContextMenuAgent extends BComponentMenuAgent
{
    // This is the single shared instance, alongside the NiagaraSingleton annotation.
    public static final BContextMenuAgent INSTANCE = new BContextMenuAgent();

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BContextMenuAgent.class);

    // Protected components that may still be renamed
    protected static String[] ALLOW_RENAME_OF_PROTECTED_COMPONENTS = new String[]{
        "Library.BACnet.LocalDevice",
        "Library.Modbus.LocalDevice"
    };

    /**
     * Delete items from context menu. Add/modify an item.
     *
     * @param owner  owner
     * @param target currently selected item in ne2device network
     * @param cx     context
     *
     * @return modified context menu
     */
    @Override
    protected BMenu doMakeMenu(BWidget owner, BObject target, Context cx) {
        BMenu menu = super.doMakeMenu(owner, target, cx);

        // The inherited New submenu is removed so that the Add submenu built by handleAddMenu can
        // take the "new" slot.
        removeMenuItem(menu, target, cx, "new");

        Lexicon bajaUILex = UiLexicon.bajaui();
        // These two are removed only if their text matches the bajaui lexicon label, which guards
        // against removing a differently labelled item with the same slot name.
        removeMenuItem(menu, target, cx, "ActionMenuItem", bajaUILex.get("commands.editTags.label"));
        removeMenuItem(menu, target, cx, "ActionMenuItem1", bajaUILex.get("commands.makeTemplate.label"));
        removeMenuItem(menu, target, cx, "relationMark");
        removeMenuItem(menu, target, cx, "relateFrom");
        removeMenuItem(menu, target, cx, "relateTo");
        removeMenuItem(menu, target, cx, "reorder");
        removeMenuItem(menu, target, cx, "setDisplayName");
        removeMenuItem(menu, target, cx, "composite");
        removeMenuItem(menu, target, cx, "pinSlots");
        // No workspace annotation is passed here, so added components get none from this menu.
        handleAddMenu(menu, owner, target, null);

        if (target instanceof BNanoBaseComponent) {
            // Rename is re-enabled when the component's library origin name equals one of the
            // listed entries.
            if (Arrays
                .stream(ALLOW_RENAME_OF_PROTECTED_COMPONENTS)
                .anyMatch(((BNanoBaseComponent) target).getOriginNameFromLibrary()::equals)) {
                menu.getItem("rename").getCommand().setEnabled(true);
            }

            //Remove cut option of Library
            removeMenuItem(menu, target, cx, "cut");

            //Add Nano help guide
            BIMenuItem viewMenuItem = menu.getItem("views");
            // The help guide command is replaced only when the Views entry is a submenu and its
            // helpGuide entry is a plain menu item.
            if (viewMenuItem instanceof BSubMenuItem) {
                BIMenuItem helpGuideMenuItem = ((BSubMenuItem) viewMenuItem).getMenu().getItem("helpGuide");
                if (helpGuideMenuItem instanceof BMenuItem) {
                    ((BMenuItem) helpGuideMenuItem).setCommand(
                        new NanoHelpGuideOnTargetCommand(owner)
                    );
                }
            }
        }

        return menu;
    }

    /**
     * Handle add menu
     *
     * @param menu    menu
     * @param owner   window
     * @param target  target
     * @param wsAnnot annotation
     */
    public static void handleAddMenu(BMenu menu, BWidget owner, BObject target, BWsAnnotation wsAnnot) {
        // For any other target, the menu is left unchanged.
        if (target instanceof BNanoBaseComponent) {
            BNanoBaseComponent nano = (BNanoBaseComponent) target;

            BNanoApplication nanoApplication = getParentNanoApplication(nano);
            // Add entries are offered only for components that have a Nano application among their
            // ancestors.
            if (null == nanoApplication) {
                return;
            }

            BNe2DeviceExt controller = nano.getNe2DeviceExt();

            List<BNanoBaseComponent> componentsForAdd = new ArrayList<>();

            // Type ids are looked up in array order, which becomes the menu order. Ids with no
            // matching library component are skipped.
            for (int i = 0; i < typeIdsForAdd.length; i++) {
                BNanoBaseComponent child = controller.getLibraries().getComponentByTypeId(BInteger.make(typeIdsForAdd[i]));
                if (null != child) {
                    componentsForAdd.add(child);
                }
            }

            addAddMenu(menu, owner, nano, componentsForAdd, wsAnnot);
        }
    }

    /**
     * Add add menu to context menu
     *
     * @param menu          menu
     * @param owner         window
     * @param comp          target
     * @param componentsForAdd components to add
     * @param wsAnnot       annotation
     */
    private static void addAddMenu(
        BMenu menu,
        BWidget owner,
        BComponent comp,
        List<BNanoBaseComponent> componentsForAdd,
        BWsAnnotation wsAnnot
    ) {
        // With no components to offer, no Add submenu is created.
        if (componentsForAdd.isEmpty()) {
            return;
        }

        BMenu newMenu = makeAddMenu(owner, comp, wsAnnot, componentsForAdd);
        if (newMenu == null) {
            return;
        }

        // The submenu is stored under "new", the slot removed earlier, and moved to the top of the
        // menu.
        Property p = menu.add("new", new BSubMenuItem(newMenu));
        menu.reorderToTop(p);
    }

    /**
     * Make add menu
     *
     * @param owner         window
     * @param parent        parent
     * @param anno          annotation
     * @param componentsForAdd components for add to context menu
     *
     * @return created menu
     */
    private static BMenu makeAddMenu(
        BWidget owner,
        BComponent parent,
        BWsAnnotation anno,
        List<BNanoBaseComponent> componentsForAdd
    ) {
        try {
            // A parent of this type gets no Add menu.
            if (parent.getType().getTypeSpec().toString().equals("nsedona:SedonaComponent")) {
                return null;
            }

            // If the lexicon lacks the key, the label falls back to "Add".
            BMenu menu = new BMenu(lex.get("ContextMenu.Add", "Add"));

            for (int i = 0; i < componentsForAdd.size(); i++) {
                attachAddCommandToAddMenu(owner, menu, parent, componentsForAdd.get(i), anno);
            }

            return menu;
        } catch (UnresolvedException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Add component to context menu
     *
     * @param owner  window
     * @param menu   menu
     * @param parent parent
     * @param child  component
     * @param anno   annotation
     */
    private static void attachAddCommandToAddMenu(
        BWidget owner,
        BMenu menu,
        BComponent parent,
        BNanoBaseComponent child,
        BWsAnnotation anno
    ) {
        // The entry label is the last dot-separated segment of the Nano name, so "A.B.C" becomes
        // "C". Two components with the same last segment would share one slot name.
        String[] splitted = child.getNanoName().split("[.]");
        String name = splitted[splitted.length - 1];
        menu.add(name, new AddNanoComponentCommand(owner, parent, child, anno, name));
    }

    /**
     * Remove menu item
     *
     * @param menu     context menu
     * @param target   target
     * @param cx       context
     * @param menuItem item to remove
     */
    public static void removeMenuItem(BMenu menu, BObject target, Context cx, String menuItem) {
        // Removal is attempted only when the item exists. A warning is logged only when removeItem
        // returns null.
        if (null != menu.getItem(menuItem)) {
            BIMenuItem removedItem = menu.removeItem(menuItem);
            if (null == removedItem) {
                String targetTypeString;
                if (null != target) {
                    targetTypeString = target.getTypeDisplayName(cx);
                } else {
                    targetTypeString = "unknown";
                }
                logger.warning(
                    () -> MessageFormat.format("could not remove menu item from {0} menuItem: {1}",
                        targetTypeString,
                        menuItem
                    )
                );
            }
        }
    }

    /**
     * Remove menu item from context menu
     *
     * @param menu         context menu
     * @param target       target where right-clicked
     * @param cx           context
     * @param menuItem     item to remove
     * @param menuItemText item text
     */
    public static void removeMenuItem(BMenu menu, BObject target, Context cx, String menuItem, String menuItemText) {
        // If the item exists but its text differs from the expected text, a warning is logged and
        // the item is kept. Otherwise, the plain removal runs, and it does nothing when the item
        // is absent.
        BValue itemtoRemove = menu.get(menuItem);
        if (itemtoRemove instanceof BIMenuItem) {
            BIMenuItem item = (BIMenuItem) itemtoRemove;
            if (!menuItemText.equals(item.getText())) {
                logger.warning(
                    () -> MessageFormat.format(
                        " cannot remove menu item {0} because expected itemText {1} but got {2}",
                        menuItem,
                        menuItemText,
                        item.getText()
                    )
                );
                return;
            }
        }

        removeMenuItem(menu, target, cx, menuItem);
    }

    // This walks up the parent chain. It returns null at the top or at a
    // BNanoApplicationContainer, so an application above a container is not found.
    public static BNanoApplication getParentNanoApplication(BComponent component) {
        if (null == component || component instanceof BNanoApplicationContainer) {
            return null;
        } else if (component instanceof BNanoApplication) {
            return (BNanoApplication) component;
        } else {
            return getParentNanoApplication((BComponent) component.getParent());
        }
    }

    // The logger is named after this type's module.
    protected static final Logger logger = Logger.getLogger(TYPE.getTypeSpec().getModuleName());
    protected static final Lexicon lex = Lexicon.make(BContextMenuAgent.class);
    // These ids are passed to getComponentByTypeId on the device libraries when the Add menu is
    // built.
    protected static final int[] typeIdsForAdd = new int[]{
        23, //doubleOutput
        26, //doublePoint
        32, //doubleWritablePoint
        74, //Driver:PollLookupGroup
        75, //Driver:PollLookupHandler
        76, //Driver:MeasurementTable
        29, //booleanOutput
        30  //booleanWritePoint
    };

    // This value is copied once, at class initialization, from BFileMenuAgent.
    static boolean disable = BFileMenuAgent.disable;
}
