package com.renvotro.nE2Link;

import com.renvotro.nE2Link.actions.BDisplayModeEnum;
import com.renvotro.nE2Link.actions.BDynamicChoiceRangeChangedArg;
import com.renvotro.nE2Link.actions.BNanoAddExtensionArg;
import com.renvotro.nE2Link.actions.BNanoComponentListArg;
import com.renvotro.nE2Link.actions.BNanoDeleteExtensionArg;
import com.renvotro.nE2Link.actions.BNanoLinkInfoArg;
import com.renvotro.nE2Link.actions.BNanoPropertyChangedArg;
import com.renvotro.nE2Link.choice.BDynamicChoiceRange;
import com.renvotro.nE2Link.notifications.BMessageNotification;
import com.renvotro.nE2Link.notifications.BMessageTypeEnum;
import com.renvotro.nE2Link.parser.binary.AttributeData;
import com.renvotro.nE2Link.parser.binary.SlotMetaData;
import com.renvotro.nE2Link.schedules.BNanoCalendar;
import com.renvotro.nE2Link.schedules.BNanoSchedule;
import com.tridium.fox.util.FoxRpcUtil;
import com.tridium.util.ContextThread;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.rpc.NiagaraRpc;
import javax.baja.rpc.Transport;
import javax.baja.rpc.TransportType;
import javax.baja.space.BComponentSpace;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sync.ProxyBroker;
import javax.baja.sync.Transaction;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Knob;
import javax.baja.sys.LinkCheck;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNameMap;
import javax.baja.util.BWsAnnotation;
import javax.baja.util.Lexicon;

/**
 * BNanoBaseComponent acts as a Baja counterpart for the Nano4 component. It is a
 * base class for all Nano-side components, providing characteristic properties and
 * dynamically generating Baja slots. Each slot of a BNanoBaseComponent represents
 * analogous Nano4 slot whose properties therefore tend to reflect those of the
 * original.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(
    name = "icon",
    type = "BIcon",
    defaultValue = "DEFAULT_ICON",
    flags = Flags.READONLY | Flags.HIDDEN
  ),
  @NiagaraProperty(
    name = "marker",
    type = "BMarkerEnum",
    defaultValue = "BMarkerEnum.DEFAULT",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "libraryId",
    type = "int",
    defaultValue = "-1",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "typeId",
    type = "int",
    defaultValue = "-1",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "globalIndex",
    type = "int",
    defaultValue = "-1",
    flags = Flags.READONLY | Flags.DEFAULT_ON_CLONE
  ),
  @NiagaraProperty(
    name = "parentGlobalIndex",
    type = "int",
    defaultValue = "-1",
    flags = Flags.READONLY | Flags.DEFAULT_ON_CLONE
  ),
  @NiagaraProperty(
    name = "originNameFromLibrary",
    type = "String",
    defaultValue = "",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "AssemblyInfo",
    type = "String",
    defaultValue = "",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "baseName",
    type = "String",
    defaultValue = "",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "interfaces",
    type = "String",
    defaultValue = "",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "isLibraryComponent",
    type = "boolean",
    defaultValue = "false",
    flags = Flags.READONLY | Flags.DEFAULT_ON_CLONE
  ),
  @NiagaraProperty(
    name = "initComplete",
    type = "boolean",
    defaultValue = "false",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "persistentId",
    type = "String",
    defaultValue = "",
    flags = Flags.READONLY | Flags.DEFAULT_ON_CLONE
  ),
  @NiagaraProperty(
    name = "componentFacets",
    type = "BFacets",
    defaultValue = "BFacets.NULL",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "currentDisplayMode",
    type = "BDisplayModeEnum",
    defaultValue = "BDisplayModeEnum.DEFAULT",
    flags = Flags.HIDDEN
  )
})
@NiagaraActions({
  @NiagaraAction(
    name = "requestNanoSubscription",
    flags = Flags.HIDDEN | Flags.ASYNC
  ),
  @NiagaraAction(
    name = "deleteLinkInTarget",
    parameterType = "BLink",
    defaultValue = "new BLink()",
    flags = Flags.HIDDEN | Flags.ASYNC
  ),
  @NiagaraAction(
    name = "notifyNanoForPropertyChange",
    parameterType = "BNanoPropertyChangedArg",
    defaultValue = "new BNanoPropertyChangedArg(null, null, null, null)",
    flags = Flags.HIDDEN | Flags.ASYNC
  ),
  @NiagaraAction(
    name = "selectDisplayMode",
    parameterType = "BDisplayModeEnum",
    defaultValue = "BDisplayModeEnum.DEFAULT",
    flags = Flags.HIDDEN | Flags.ASYNC
  )
})
public abstract class BNanoBaseComponent extends BNanoBaseNamed {

  protected static final BOrd ICONS_X16_MODULE_ORD = BOrd.make(String.format("module://nE2Link/rc/icons/x16"));
  protected static final String DEFAULT_ICON_NAME = "defaultIcon.svg";
  protected static final BOrd DEFAULT_ICON_ORD = BOrd.make(ICONS_X16_MODULE_ORD.toString() + '/' + DEFAULT_ICON_NAME);
  protected static final BIcon DEFAULT_ICON = BIcon.make(DEFAULT_ICON_ORD);

  //region Property "icon"

  public static final Property icon = newProperty(Flags.READONLY | Flags.HIDDEN, DEFAULT_ICON, null);

  @Override
  public BIcon getIcon() {
    return (BIcon) get(icon);
  }

  public void setIcon(BIcon v) {
    set(icon, v, null);
  }

  //endregion Property "icon"

  //region Property "marker"

  public static final Property marker = newProperty(Flags.READONLY, BMarkerEnum.DEFAULT, null);

  public BMarkerEnum getMarker() {
    return (BMarkerEnum) get(marker);
  }

  public void setMarker(BMarkerEnum v) {
    set(marker, v, null);
  }

  //endregion Property "marker"

  //region Property "libraryId"

  public static final Property libraryId = newProperty(Flags.READONLY, -1, null);

  public int getLibraryId() {
    return getInt(libraryId);
  }

  public void setLibraryId(int v) {
    setInt(libraryId, v, null);
  }

  //endregion Property "libraryId"

  //region Property "typeId"

  public static final Property typeId = newProperty(Flags.READONLY, -1, null);

  public int getTypeId() {
    return getInt(typeId);
  }

  public void setTypeId(int v) {
    setInt(typeId, v, null);
  }

  //endregion Property "typeId"

  //region Property "globalIndex"

  public static final Property globalIndex = newProperty(Flags.READONLY | Flags.DEFAULT_ON_CLONE, -1, null);

  public int getGlobalIndex() {
    return getInt(globalIndex);
  }

  public void setGlobalIndex(int v) {
    setInt(globalIndex, v, null);
  }

  //endregion Property "globalIndex"

  //region Property "parentGlobalIndex"

  public static final Property parentGlobalIndex = newProperty(Flags.READONLY | Flags.DEFAULT_ON_CLONE, -1, null);

  public int getParentGlobalIndex() {
    return getInt(parentGlobalIndex);
  }

  public void setParentGlobalIndex(int v) {
    setInt(parentGlobalIndex, v, null);
  }

  //endregion Property "parentGlobalIndex"

  //region Property "originNameFromLibrary"

  public static final Property originNameFromLibrary = newProperty(Flags.READONLY, "", null);

  public String getOriginNameFromLibrary() {
    return getString(originNameFromLibrary);
  }

  public void setOriginNameFromLibrary(String v) {
    setString(originNameFromLibrary, v, null);
  }

  //endregion Property "originNameFromLibrary"


  //region Property "AssemblyInfo"

  public static final Property AssemblyInfo = newProperty(Flags.READONLY, "", null);

  public String getAssemblyInfo() {
    return getString(AssemblyInfo);
  }

  public void setAssemblyInfo(String v) {
    setString(AssemblyInfo, v, null);
  }

  //endregion Property "AssemblyInfo"

  //region Property "baseName"

  public static final Property baseName = newProperty(Flags.READONLY, "", null);

  public String getBaseName() {
    return getString(baseName);
  }

  public void setBaseName(String v) {
    setString(baseName, v, null);
  }

  //endregion Property "baseName"


  //region Property "interfaces"

  public static final Property interfaces = newProperty(Flags.READONLY, "", null);

  public String getInterfaces() {
    return getString(interfaces);
  }

  public void setInterfaces(String v) {
    setString(interfaces, v, null);
  }

  //endregion Property "interfaces"


  //region Property "isLibraryComponent"

  public static final Property isLibraryComponent = newProperty(Flags.READONLY | Flags.DEFAULT_ON_CLONE, false, null);

  public boolean getIsLibraryComponent() {
    return getBoolean(isLibraryComponent);
  }

  public void setIsLibraryComponent(boolean v) {
    setBoolean(isLibraryComponent, v, null);
  }

  //endregion Property "isLibraryComponent"

  //region Property "initComplete"

  public static final Property initComplete = newProperty(Flags.READONLY, false, null);

  public boolean getInitComplete() {
    return getBoolean(initComplete);
  }

  public void setInitComplete(boolean v) {
    setBoolean(initComplete, v, null);
  }

  //endregion Property "initComplete"

  //region Property "persistentId"

  public static final Property persistentId = newProperty(Flags.READONLY | Flags.DEFAULT_ON_CLONE, "", null);

  public String getPersistentId() {
    return getString(persistentId);
  }

  public void setPersistentId(String v) {
    setString(persistentId, v, null);
  }

  //endregion Property "persistentId"

  //region Property "componentFacets"

  public static final Property componentFacets = newProperty(Flags.READONLY, BFacets.NULL, null);

  public BFacets getComponentFacets() {
    return (BFacets) get(componentFacets);
  }

  public void setComponentFacets(BFacets v) {
    set(componentFacets, v, null);
  }

  //endregion Property "componentFacets"

  //region Property "currentDisplayMode"

  public static final Property currentDisplayMode = newProperty(Flags.HIDDEN, BDisplayModeEnum.DEFAULT, null);

  public BDisplayModeEnum getCurrentDisplayMode() {
    return (BDisplayModeEnum) get(currentDisplayMode);
  }

  public void setCurrentDisplayMode(BDisplayModeEnum v) {
    set(currentDisplayMode, v, null);
  }

  //endregion Property "currentDisplayMode"


  //region Action "requestNanoSubscription"

  /**
   * Request a nano subscription
   */
  public static final Action requestNanoSubscription = newAction(Flags.HIDDEN | Flags.ASYNC, null);

  /**
   * Invoke action requestNanoSubscription
   */
  public void requestNanoSubscription() {
    invoke(requestNanoSubscription, null, null);
  }

  //endregion Action "requestNanoSubscription"

  //region Action "deleteLinkInTarget"

  /**
   * Delete the link's property in the target component.
   */
  public static final Action deleteLinkInTarget = newAction(Flags.HIDDEN | Flags.ASYNC, new BLink(), null);

  /**
   * Invoke action deleteLinkInTarget
   */
  public void deleteLinkInTarget(BLink parameter) {
    invoke(deleteLinkInTarget, parameter, null);
  }

  //endregion Action "deleteLinkInTarget"

  //region Action notifyNanoForPropertyChange

  /**
   * Action used to notify nano about property value change for atomic slots
   */
  public static final Action notifyNanoForPropertyChange = newAction(Flags.HIDDEN | Flags.ASYNC,
    new BNanoPropertyChangedArg(null, null, null, null), null);

  /**
   * Invoke action notifyNanoForPropertyChange
   */
  public void notifyNanoForPropertyChange(BNanoPropertyChangedArg parameter) {
    invoke(notifyNanoForPropertyChange, parameter, null);
  }

  //endregion Action "notifyNanoForPropertyChange"

  //region Action selectDisplayMode

  /**
   * Toggle property visibility in workbench's Property Sheet
   */
  public static final Action selectDisplayMode = newAction(Flags.HIDDEN | Flags.ASYNC,
    BDisplayModeEnum.DEFAULT, null);

  /**
   * Invoke action selectDisplayMode
   */
  public void selectDisplayMode(BDisplayModeEnum parameter) {
    invoke(selectDisplayMode, parameter, null);
  }

  //endregion Action "selectDisplayMode"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoBaseComponent.class);

  //endregion Type

  public static final String FACET_NAME_PREFIX_NANO = "nano_";
  public static final String FACET_NAME_PREFIX_NANO_ATTR = "nano_attr_";
  public static final String FACET_NAME_PREFIX_NANO_ATTR_TYPE = "nano_attr_type_";
  public static final String FACET_NAME_NANO_NAME = FACET_NAME_PREFIX_NANO + "name";
  public static final String FACET_NAME_NANO_TYPE = FACET_NAME_PREFIX_NANO + "type";
  public static final String FACET_NAME_NANO_ID = FACET_NAME_PREFIX_NANO + "slotId";
  public static final String FACET_NAME_PROTECTED = FACET_NAME_PREFIX_NANO_ATTR + "protected";
  public static final String FACET_NAME_NANO_SLOT_META_DATA = "slotMetaData";
  public static final String PROP_NAME_META = "meta";
  public static final String PROP_NAME_STATUS = "status";

  public static final String LEX_KEY_DELETE_FORBIDDEN = "DELETE_FORBIDDEN";
  public static final String LEX_KEY_RENAME_FORBIDDEN = "RENAME_FORBIDDEN";
  public static final String LEX_KEY_ILLEGAL_EXTENSION = "ILLEGAL_EXTENSION";

  protected static final String WIRESHEET_VIEW = "wiresheet:WireSheet";
  protected static final String PROPERTY_SHEET_VIEW = "workbench:PropertySheet";
  protected static final String[] COMPONENTS_TO_UNPROTECT = {"",};

  public final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();

  // Delay for creation of extension slot after adding extension
  public static final int DELAY_MILLIS_EXTENSION_SLOT_CREATION = 10;

  // Selected types which not to be shown in IC Tool
  public static final List<String> TYPES_SUPRESSED_IN_IC_TOOL = Arrays.asList("Framework.Core.SystemServices.UserManagerService",
    "Framework.Core.Persistence.StorageService");
  private BAbsTime lastSubscription = BAbsTime.NULL;
  private static BRelTime MIN_RESUBSCRIPTION_INTERVAL = BRelTime.make(1000);

  public HashMap<Integer, Property> nanoSlotsByOrdinal = new HashMap<>();
  public HashMap<String, Property> nanoActionsByName = new HashMap<>();

  protected Clock.Ticket pendingComponentAddNotificationTicket = null;
  protected Clock.Ticket updateTicket = null;
  protected BNanoComponentListArg addedComponents = new BNanoComponentListArg();
  private final Object extensionLock = new Object();
  private Map<Property, ArrayList<Property>> propertyCache = new HashMap<>();

  /**
   * Produces an appropriate notification when a new component is created via
   * the UI, a BNanoExtension is added to this component via the UI, or a
   * link is added to the tree.
   */
  @Override
  public void added(Property p, Context cx) {
    // Delay length before sending device notification for added components
    BRelTime deviceNotificationDelay = BRelTime.make(200);

    // Populate slot caches
    if (isNanoSlot(p)) {
      int nanoSlotId = getNanoSlotId(p);

      if (nanoSlotId >= 0) {
        nanoSlotsByOrdinal.put(nanoSlotId, p);
      } else {
        String actionName = getOriginNameFromProperty(p);
        if (!nanoActionsByName.containsKey(actionName)) {
          nanoActionsByName.put(actionName, p);
        }
      }
    }

    if (checkContext(cx)) {
      return;        // we're handling an asynchronous callback on a detached node
    }

    // If the link is neither being loaded from persistent storage nor copied, interpret this
    // as newly made link and send a notification to the device to write the nano link instance.
    if (!Context.decoding.equals(cx) && !Context.copying.equals(cx)) {
      if (p.getType().is(BLink.TYPE)) {
        BLink link = (BLink) get(p);
        BNanoBaseComponent sourceComponent = (BNanoBaseComponent) link.getSourceComponent();
        BNanoBaseComponent targetComponent = (BNanoBaseComponent) link.getTargetComponent();
        BNanoLinkInfoArg linkInfoArg = new BNanoLinkInfoArg(sourceComponent.getGlobalIndex(),
          sourceComponent.getNanoSlotId(link.getSourceSlotName()),
          targetComponent.getGlobalIndex(),
          targetComponent.getNanoSlotId(link.getTargetSlotName()),
          cx);

        getNe2DeviceExt().handleNanoLinkCreation(linkInfoArg);
      }
    }

    // When we add a BNanoBaseComponent to the NE2Link tree, we should create it in the
    // corresponding PLC program instance through the nE2Link API
    if (p.getType().is(TYPE)) {
      BNanoBaseComponent newNanoBaseComponent = (BNanoBaseComponent) get(p);
      Type newComponentType = newNanoBaseComponent.getType();

      // If new Nano Base Component is added, create a new instance in the PLC
      if (isRunning() && !Context.decoding.equals(cx) && !Context.copying.equals(cx) && !newNanoBaseComponent.getIsLibraryComponent() && !newComponentType.is(BNanoExtension.TYPE)) {
        if (pendingComponentAddNotificationTicket != null) {
          // Cancel a still pending ticket to collect the components into one notification, otherwise start a new collection
          if (!pendingComponentAddNotificationTicket.isExpired()) {
            pendingComponentAddNotificationTicket.cancel();
          } else {
            addedComponents.clear();
          }
        }

        addedComponents.addComponent(newNanoBaseComponent);
        addedComponents.setCallContext(cx != null ? cx.getFacets() : BFacets.NULL);
        pendingComponentAddNotificationTicket = Clock.schedule(getNe2DeviceExt(), deviceNotificationDelay, BNe2DeviceExt.handleNanoComponentsCreation, addedComponents.newCopy());

      } else if (isRunning() && !Context.decoding.equals(cx) && !Context.copying.equals(cx) && newComponentType.is(BNanoExtension.TYPE)) {
        // If new Nano Extension is added (scheduled), instantiate it in corresponding PLC
        BNanoExtension newExtension = (BNanoExtension) newNanoBaseComponent;
        Clock.schedule(getNe2DeviceExt(), deviceNotificationDelay, BNe2DeviceExt.handleNanoExtensionCreation,
          new BNanoAddExtensionArg(this, newExtension, cx));
      }
    }

    super.added(p, cx);
  }

  /**
   * Prevents the removal of nano slots and protected slots, generates notifications for the device in case
   * component deletion, and also generates notifications for link deletion.
   */
  @Override
  public void checkRemove(Property p, Context cx) {
    if (!checkContext(cx) && isRunning()) {
      if (!Context.decoding.equals(cx) && ((isNanoSlot(p) && !isNanoExtensionSlot(p)) || isProtectedSlot(p))) {
        throw new LocalizableRuntimeException(LEX.module.getModuleName(), "DELETE_FORBIDDEN");
      }

      if (!Context.decoding.equals(cx) && p.getType().is(TYPE)) {
        BNanoBaseComponent deletedNanoBaseComponent = (BNanoBaseComponent) get(p);

        // Delete wsAnnotation dynamic slot since we handle this info separately via the Meta integer property.
        if (null != deletedNanoBaseComponent.get("wsAnnotation")) {
          deletedNanoBaseComponent.remove("wsAnnotation");
        }

        if (deletedNanoBaseComponent.getGlobalIndex() == -1 || deletedNanoBaseComponent.getIsLibraryComponent() || deletedNanoBaseComponent.getType().is(BNanoExtension.TYPE)) {
          if (!Context.decoding.equals(cx) && deletedNanoBaseComponent.getType().is(BNanoExtension.TYPE)) {
            getNe2DeviceExt().doHandleNanoExtensionDeletion(new BNanoDeleteExtensionArg(this, ((BNanoExtension) deletedNanoBaseComponent).getExtensionId(), cx));
          }
        } else {
          getNe2DeviceExt().doHandleNanoComponentDeletion(deletedNanoBaseComponent);
        }
      } else if (!Context.decoding.equals(cx) && !Context.commit.equals(cx) && p.getType().is(BLink.TYPE)) {
        BLink link = (BLink) get(p);

        BNanoBaseComponent sourceComponent = null;

        try {
          sourceComponent = (BNanoBaseComponent) link.getSourceOrd().resolve(this).get();
        } catch (Exception ex) {
        }

        int sourceComponentGlobalIndex = sourceComponent != null ? sourceComponent.getGlobalIndex() : -1;
        int sourceSlotId = sourceComponent != null ? sourceComponent.getNanoSlotId(link.getSourceSlotName()) : -1;

        BNanoBaseComponent targetComponent = this;
        BNanoLinkInfoArg linkInfoArg = new BNanoLinkInfoArg(sourceComponentGlobalIndex,
          sourceSlotId,
          targetComponent.getGlobalIndex(),
          targetComponent.getNanoSlotId(link.getTargetSlotName()),
          cx);

        getNe2DeviceExt().doHandleNanoLinkDeletion(linkInfoArg);
      } else {
        super.checkRemove(p, cx);
      }
    }
  }

  /**
   * Invoked after a property has been removed. Keeps the nano slot and action caches
   * in sync when a nano extension slot is removed.
   */
  @Override
  public void removed(Property p, BValue oldValue, Context cx) {
    if (isNanoExtensionSlot(p)) {
      int nanoSlotId = getNanoSlotId(p);

      if (nanoSlotId >= 0) {
        nanoSlotsByOrdinal.remove(nanoSlotId);
      } else {
        String actionName = getOriginNameFromProperty(p);
        if (p.equals(nanoActionsByName.get(actionName))) {
          nanoActionsByName.remove(actionName, p);
        }
      }
    }

    if (checkContext(cx)) {
      return; // here for completeness
    }

    super.removed(p, oldValue, cx);
  }

  @Override
  public void checkRename(Property p, String newName, Context cx) {
    if (checkContext(cx)) {
      return;
    }

    if (isNanoSlot(p) && !isNanoExtensionSlot(p)) {
      throw new LocalizableRuntimeException(LEX.module.getModuleName(), "RENAME_FORBIDDEN");
    } else if (isNanoSlot(p) && isNanoExtensionSlot(p)) {
      String validName = "e" + (getIdFromExtensionProperty(p) - 1) + "_";

      validName += getOriginNameFromProperty(p);
      if (!newName.equals(validName)) {
        throw new LocalizableRuntimeException(LEX.module.getModuleName(), LEX_KEY_RENAME_FORBIDDEN);
      }
    } else {
      super.checkRename(p, newName, cx);
    }
  }

  /**
   * Does nothing; super.stopped() is not called.
   */
  public void stopped() throws Exception {
  }

  @Override
  public BValue getActionParameterDefault(Action action) {
    if (action.equals(selectDisplayMode)) {
      switch (getCurrentDisplayMode().getOrdinal()) {
        case BDisplayModeEnum.DEVELOPER:
          return BDisplayModeEnum.Standard;
        case BDisplayModeEnum.STANDARD:
          return BDisplayModeEnum.Developer;
        default:
          break;
      }
    }

    return super.getActionParameterDefault(action);
  }

  public void doSelectDisplayMode(BDisplayModeEnum displayMode, Context cx) {
    SlotCursor<Property> propCursor = getProperties();
    boolean inheritedTransaction = cx instanceof Transaction; // we track this to make sure we don't close a pre-existing transaction
    Context tx = inheritedTransaction ? cx : Transaction.start(this, cx);

    while (propCursor.next()) {
      Property property = propCursor.property();

      if (property.isAction()
        || property.isTopic()
        || isNanoSlot(property)
        || property.getType().is(BNameMap.TYPE)
        || property.getType().is(BLink.TYPE)) {
        continue;
      }

      if (property.isFrozen() && (property.getDefaultFlags() & Flags.HIDDEN) != 0) {
        continue;
      }

      if (!property.getType().is(BNanoBaseComponent.TYPE)) {
        int currentFlags = this.getFlags(property);

        switch (displayMode.getOrdinal()) {
          case BDisplayModeEnum.DEVELOPER:
            if ((currentFlags & Flags.HIDDEN) != 0) {
              setFlags(property, (currentFlags & ~Flags.HIDDEN), tx);
            }
            break;
          default:
            // Hide all other properties
            if ((currentFlags & Flags.HIDDEN) == 0) {
              setFlags(property, (currentFlags | Flags.HIDDEN), tx);
            }
            break;
        }
      } else {
        BNanoBaseComponent nanoBaseComponent = propCursor.get().as(
          BNanoBaseComponent.class);

        nanoBaseComponent.doSelectDisplayMode(displayMode, tx);
      }
    }

    try {

      if (!inheritedTransaction) {
        Transaction.end(this, tx);
      }

      setCurrentDisplayMode(displayMode);
    } catch (Exception ex) {
      throw new BajaRuntimeException("setDisplayMode failed", ex);
    }
  }

  @Override
  public boolean isComponentReadonly() {

    if (getIsLibraryComponent() || isProtected()) {
      return true;
    } else {
      return super.isComponentReadonly();
    }
  }

  public boolean isNanoChildOf(BNanoBaseComponent parent) {
    if (parent == null || parent.getGlobalIndex() == -1 || getGlobalIndex() == -1) {
      return false;
    } else {
      return getParentGlobalIndex() == parent.getGlobalIndex();
    }
  }

  public boolean isNanoParentOf(BNanoBaseComponent child) {
    if (child == null || child.getGlobalIndex() == -1 || getGlobalIndex() == -1) {
      return false;
    } else {
      return getGlobalIndex() == child.getParentGlobalIndex();
    }
  }

  private void initSlotAndActionCaches() {
    // Initialize caches of nano slots and actions. Used to avoid lookups through properties tree.
    nanoSlotsByOrdinal = (HashMap<Integer, Property>) Arrays.stream(this.getDynamicPropertiesArray())
      .filter(p -> isNanoSlot(p) && getNanoSlotId(p) >= 0)
      .collect(Collectors.toMap(
        this::getNanoSlotId,
        Function.identity()));

    // Initialize caches of nano slots and actions. Used to avoid lookups through properties tree.
    nanoActionsByName = (HashMap<String, Property>) Arrays.stream(this.getDynamicPropertiesArray())
      .filter(p -> isNanoSlot(p) && getNanoSlotId(p) < 0)
      .collect(Collectors.toMap(
        BNanoBaseComponent::getOriginNameFromProperty,
        Function.identity(),
        (first, duplicate) -> first));
  }

  @Override
  public void changed(Property property, Context cx) {
    if (!Sys.isStation()) {
      return;
    }

    // Handle Nano meta integer value to wsAnnotation conversion
    if (property.getName().equals(PROP_NAME_META)) {
      updateWsAnnotationFromMetaData(cx);
      return;
    }

    if (!isRunning()) {
      return;
    }

    // Handle user changed x and y position --> store it into
    // the Nano "meta" integer property which contains a lot of UI settings
    if (property.getType().is(BWsAnnotation.TYPE)) {
      updateMetaDataFromWsAnnotation(property, true, false);
      return;
    }

    BValue oldValue = isNanoSlot(property) ? rememberValue(property) : null;
    if (oldValue != null && isUserContext(cx)) {
      // A user's edit of a labels range goes to the device; the range is set here only once accepted.
      if (oldValue instanceof BDynamicChoiceRange) {
        BDynamicChoiceRangeChangedArg labelsArg = new BDynamicChoiceRangeChangedArg(this, (BDynamicChoiceRange) get(property));
        set(property, oldValue, Context.decoding);
        getNe2DeviceExt().handleNanoLabelsUpdate(labelsArg);
        return;
      }
      notifyNanoForPropertyChange(new BNanoPropertyChangedArg(this, property, oldValue, get(property)));
    }

    String[] dependentProperties = getDependentProperties(property.getName());

    for (String dependentProperty : dependentProperties) {
      Property propertyToUpdate = getProperty(dependentProperty);

      if (propertyToUpdate != null) {
        Subscriber[] subscribers = getSubscribers();

        for (Subscriber subscriber : subscribers) {
          if (ProxyBroker.class.isAssignableFrom(subscriber.getClass())) {
            BComponentEvent event = new BComponentEvent(
              BComponentEvent.PROPERTY_CHANGED,
              this,
              propertyToUpdate,
              get(propertyToUpdate));

            subscriber.event(event);
          }
        }
      }
    }
  }

  public BLink addLink(BNanoBaseComponent sourceComponent, javax.baja.sys.Slot sourceSlot,
                       javax.baja.sys.Slot targetSlot) {
    BLink link = makeLink(sourceComponent, sourceSlot, targetSlot, null);
    String linkName = SlotPath.escape(sourceComponent.getNanoName() + "." + sourceSlot.getName() + "\u25b8" + this.getNanoName() + "." + targetSlot.getName());

    if (this.getSlot(linkName) == null) {
      this.add(linkName, link, Context.decoding);
    } else {
      this.set(linkName, link);
    }

    return link;
  }

  public static boolean isMetaDataSlot(javax.baja.sys.Slot slot) {
    return slot.getName().equals(PROP_NAME_META);
  }

  public boolean isSuppressedInICTool() {
    // Suppress explicitly mentioned types
    return TYPES_SUPRESSED_IN_IC_TOOL.contains(getOriginNameFromLibrary());
  }

  public boolean isInvisibleInTree() {
    Property metaProp = getProperty(PROP_NAME_META);

    if (metaProp != null) {
      BValue rawValue = get(metaProp);
      double value = 0;
      if (rawValue.getType().is(BStatusNumeric.TYPE)) {
        value = ((BStatusNumeric) rawValue).getValue();
      }

      // Components which are resticted from being shown in IC tool are also not available directly in the tree. Or if explicitly set invisible
      return this.isSuppressedInICTool() ||
        (((long) value & 0xFFFFFFFFl & 0x0400l) != 0);
    } else {
      return false;
    }
  }

  public boolean isInvisibleInLibrary() {
    boolean isProtected = Boolean.parseBoolean(getComponentFacets().gets(FACET_NAME_PROTECTED, null));

    return isProtected || getNanoName().equals("Library.IO.DiodeLED") ||
      getNanoName().equals("Library.IO.PressureInput") ||
      getNanoName().equals("Library.Logic.Numeric2Binary") ||
      getNanoName().equals("Library.Other.Pulser") ||
      getNanoName().equals("Library.Process.Deadband") ||
      getNanoName().equals("Library.Process.MultiLinear") ||
      getNanoName().equals("Library.Process.Sequence");
  }

  private void updateWsAnnotationFromMetaData(Context cx) {
    synchronized (instanceLock) {
      // Handle Nano meta integer value to wsAnnotation conversion, if possible
      Property metaProp = getProperty(PROP_NAME_META);

      if (metaProp != null) {
        BValue rawValue = get(metaProp);
        double value = 0;

        if (rawValue.getType().is(BNanoStatusNumeric.TYPE)) {
          value = ((BNanoStatusNumeric) rawValue).getValue();
        }

        long longValue = (long) value & 0xFFFFFFFFl;

        // If 0 value (likely not properly synced yet), return quickly
        if (longValue == 0) {
          return;
        }

        int x = (int) ((longValue >>> 24) & 0xFFl);
        int y = (int) ((longValue >>> 16) & 0xFFl);
        int width = (int) ((longValue >>> 11) & 0x1fl);

        // Must be the same measures as on wsAnnotation
        BWsAnnotation newAnnotation = BWsAnnotation.make(x, y, width);

        Property wsAnnotationProperty = getProperty("wsAnnotation");

        if (null != wsAnnotationProperty) {
          // Compare new value with current one
          if (!this.get(wsAnnotationProperty).equals(newAnnotation)) {
            this.set(wsAnnotationProperty, newAnnotation);
          }
        }
        // Add it to the component if not yet existing
        else if (cx != Context.decoding) {
          this.add("wsAnnotation", newAnnotation, cx);
        }
      }
    }
  }

  public void updateMetaDataFromWsAnnotation(Property wsAnnotationProp, boolean notifyDevice, boolean forceSlotUpdate) {
    synchronized (instanceLock) {
      Property metaProp = getProperty(PROP_NAME_META);

      if (metaProp == null) {
        return;
      }

      BValue rawValue = get(metaProp);
      BNanoStatusNumeric existingMetaData = null;
      double existingMetaDataValue = 0;

      if (rawValue.getType().is(BNanoStatusNumeric.TYPE)) {
        existingMetaData = (BNanoStatusNumeric) rawValue;
        existingMetaDataValue = existingMetaData.getValue();
      }

      // Handle wsAnnotation to Nano meta integer value conversion
      BWsAnnotation wsAnnotation = (BWsAnnotation) this.get(wsAnnotationProp);
      long x = ((long) wsAnnotation.p << 24);
      long y = ((long) wsAnnotation.q << 16);
      long width = ((wsAnnotation.wixelWidth & 0x1fl) << 11);

      // Keep the invisible flag and the least significant 10 bits of the existing value
      long invisible = ((long) existingMetaDataValue & 0x400l);
      long leastSignificant10Bits = ((long) existingMetaDataValue & 0x03FFl);

      long newMetaDataValue = (x | y | width | invisible | leastSignificant10Bits) & 0xFFFFFFFFl;

      // Skip a 0 value and an unchanged value unless the slot update is forced
      if (newMetaDataValue == 0 || ((newMetaDataValue == existingMetaDataValue) & !forceSlotUpdate)) {
        return;
      }

      BNanoStatusNumeric newValue = new BNanoStatusNumeric(newMetaDataValue);
      try {
        this.set(metaProp, newValue);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Notify the device about the changed meta value
      if (notifyDevice || forceSlotUpdate) {
        getNe2DeviceExt().handleNanoPropertyValueChange(new BNanoPropertyChangedArg(
          this,
          metaProp,
          (BStatusNumeric) rawValue, // old value
          (BStatusValue) newValue.newCopy())); // copy of the new value
      }
    }
  }

  /**
   * Returns the default slot name without illegal characters for tree display.
   *
   * @return The default slot name without illegal characters for tree display.
   */
  @Override
  public String getDefaultPropertyName() {
    String defaultName = toString(null);

    // Special treatment for Framework.Core.LogSetting: we keep its full name as is.
    if (!getOriginNameFromLibrary().equals("Framework.Core.LogSetting")) {
      int lastSegmentStart = defaultName.lastIndexOf('.') + 1;

      if (defaultName.length() - lastSegmentStart > 0) {
        defaultName = defaultName.substring(lastSegmentStart);
      }
    }

    return SlotPath.escape(defaultName);
  }

  public boolean isNanoSlot(Slot slot) {
    // If nano Type is set, it is a nano slot.
    BFacets facets = getSlotFacets(slot);
    String nanoType = facets.gets(FACET_NAME_NANO_TYPE, "");

    return nanoType.length() != 0;
  }

  public boolean isNanoExtensionSlot(Slot slot) {
    // If nano Type is set, it is a nano slot prefixed by 'e' number.
    return isNanoSlot(slot) && slot.getName().matches("e\\d+_\\D+.*");
  }

  public boolean isProtected() {
    AttributeData attribute = getNanoAttribute(getComponentFacets(), "protected");

    return attribute != null && Boolean.parseBoolean(attribute.getAttrValue());
  }

  public boolean isProtectedSlot(Property slot) {
    if (slot == null) {
      return false;
    }

    BValue value = get(slot);

    if (value instanceof BNanoBaseComponent) {
      BNanoBaseComponent nanoBaseComponent = (BNanoBaseComponent) value;
      AttributeData attribute = getNanoAttribute(nanoBaseComponent.getComponentFacets(), "protected");

      return attribute != null && Boolean.parseBoolean(attribute.getAttrValue());
    }

    return false;
  }

  /**
   * Returns the nano slot id from slot facets representing nano slot ordinal.
   *
   * @param slot The slot to retrieve the id from.
   * @return The nano slot id in facets, or -1 if the slot is not a nano slot.
   */
  public Integer getNanoSlotId(Property slot) {
    return getNanoSlotId(getSlotFacets(slot));
  }

  public static Integer getNanoSlotId(BFacets facets) {
    if (facets == null) {
      return -1;
    }

    return facets.geti(FACET_NAME_NANO_ID, -1);
  }

  /**
   * Returns the nano slot id from slot facets representing nano slot ordinal.
   *
   * @param slotName The Baja slot name of the slot to retrieve the id from.
   * @return The nano slot id in facets, or -1 if the slot is not a nano slot.
   */
  public Integer getNanoSlotId(String slotName) {
    Property property = getProperty(slotName);

    if (property == null) {
      return -1;
    }

    return getNanoSlotId(property);
  }

  /**
   * Attribute data store in BFacets for each Nano slot.
   *
   * @param slotFacets The facets to retrieve the attribute from.
   * @param attrName The attribute name to retrieve (without prefixes).
   * @return The attribute data found in the slot's facets, or null if it could not be retrieved.
   */
  public static AttributeData getNanoAttribute(BFacets slotFacets, String attrName) {

    return AttributeData.parse(slotFacets, attrName);
  }

  /**
   * Attribute data store in BFacets for each Nano slot.
   *
   * @param slot The slot to retrieve the attribute from.
   * @param attrName The attribute name to retrieve (without prefixes).
   * @return The attribute data found in the slot's facets, or null if it could not be retrieved.
   */
  public AttributeData getNanoAttribute(Slot slot, String attrName) {
    return getNanoAttribute(getSlotFacets(slot), attrName);
  }

  /**
   * Attribute data store in BFacets for each Nano slot.
   *
   * @param slotName The Baja slot name corresponding to the slot to retrieve the attribute from.
   * @param attrName The attribute name to retrieve (without prefixes).
   * @return The attribute data found in the slot's facets, or null if it could not be retrieved.
   */
  public AttributeData getNanoAttribute(String slotName, String attrName) {
    Slot slot = getSlot(slotName);

    if (slot == null) {
      return null;
    }

    return getNanoAttribute(getSlotFacets(slot), attrName);
  }

  public SlotMetaData getSlotMetaData(int slotId) {
    Slot slot = getNanoSlot(slotId);

    if (slot == null) {
      return null;
    }

    BFacets facets = getSlotFacets(slot);
    long slotMetaData = facets.getl(FACET_NAME_NANO_SLOT_META_DATA, 0x00000000);

    return new SlotMetaData(slotMetaData);
  }

  /**
   * Retrieves a nano slot from its id.
   *
   * @param slotId The nano slot ID.
   * @return The slot or null if non existent.
   */
  public Property getNanoSlot(Integer slotId) {
    if (getComponentSpace() != null && getComponentSpace().isProxyComponentSpace()) {
      initSlotAndActionCaches();
    }

    return nanoSlotsByOrdinal.get(slotId);
  }

  public Property getNanoExtensionProperty(int extensionId) {
    return Arrays.stream(this.getPropertiesArray())
      .filter(property ->
        property.getType().is(BNanoExtension.TYPE) &&
          ((BNanoExtension) get(property)).getExtensionId() == extensionId)
      .findFirst()
      .orElse(null);
  }

  /**
   * Prevents links from non-nano components and links between actions or topics.
   */
  protected LinkCheck doCheckLink(BComponent sourceComponent, Slot sourceSlot, Slot targetSlot, Context cx) {
    Type sourceType = sourceComponent.getType();

    if (!sourceType.is(TYPE)) {
      Type targetType = this.getType();
      Object[] args = {sourceType, targetType};
      Lexicon lex = Lexicon.make(getType().getModule(), cx.getLanguage());

      return LinkCheck.makeInvalid(LEX.getText("linkcheck.niagaraToNanoMismatch", args));
    }

    if (sourceSlot.isAction() || targetSlot.isAction() || sourceSlot.isTopic() || targetSlot.isTopic()) {
      return LinkCheck.makeInvalid(LEX.getText("linkcheck.slotTypeMismatch"));
    }

    return LinkCheck.makeValid();
  }

  /**
   * Prevents links to native components.
   *
   * @param knob The added knob from source component
   * @param cx   The add context
   */
  @Override
  public void knobAdded(Knob knob, Context cx) {
    super.knobAdded(knob, cx);

    Type targetType = knob.getTargetComponent().getType();

    if (!targetType.is(TYPE)) {
      BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.invalidLinkNanoNiagara);

      notification.raise(!(Thread.currentThread() instanceof ContextThread));

      BLink link = knob.getLink();

      // Delete link in the target relative to this component
      Clock.schedule(this, BRelTime.make(200), deleteLinkInTarget, link);
    }
  }

  public void doDeleteLinkInTarget(BLink link) {
    if (link == null) {
      return;
    }

    // Delete link in the target relative to this component
    BComponent targetComponent = link.getTargetComponent();
    Property linkProperty = link.getPropertyInParent();

    if (targetComponent != null && linkProperty != null) {
      targetComponent.remove(linkProperty);
    }
  }

  /**
   * Fix possible missing nanoName and global/parent global index of components created from
   * palette, initializes the slot caches, the icon and the display mode.
   */
  @Override
  public void started() throws Exception {
    super.started();

    // Set global/parent global index and nanoName in case it is missing
    this.fixup(false);

    initSlotAndActionCaches();

    setIcon(getNanoIcon());
    selectDisplayMode(getNe2DeviceExt().getCurrentDisplayMode());
  }

  @Override
  public BFacets getSlotFacets(Slot slot) {
    if (null != getComponentSpace() && getComponentSpace().isProxyComponentSpace() &&
      !slot.isAction()) {
      this.requestNanoSubscription();
    }

    BFacets facets = super.getSlotFacets(slot);

    facets = replaceFacetValueByReference(facets, "trueText");
    facets = replaceFacetValueByReference(facets, "falseText");

    return facets;
  }

  public String getTypeDisplayName(Context cx) {
    String nanoType = getOriginNameFromLibrary();
    int lastDotPos = nanoType.lastIndexOf('.');

    if (lastDotPos > -1 && lastDotPos < nanoType.length() - 1) {
      return nanoType.substring(lastDotPos + 1);
    } else {
      return nanoType;
    }
  }

  private BFacets replaceFacetValueByReference(BFacets originalFacets, String facetKey) {
    // Facet value with leading "@" requires facet alteration with text from referenced slot

    String originalFacetValue = originalFacets.gets(facetKey, null);

    if (originalFacetValue != null && originalFacetValue.startsWith("@")) {
      String refSlotName = originalFacetValue.replaceFirst("@", "");
      Property p = getProperty(refSlotName);

      if (p != null && p.getType().is(BStatusString.TYPE)) {
        if (!Sys.isStation()) {
          lease();
        }

        originalFacetValue = get(p).as(BStatusString.class).getValue();

        return BFacets.make(originalFacets, facetKey, BString.make(originalFacetValue));
      }
    }

    return originalFacets;
  }

  /**
   * Checks, if this component has nano links from itself to other components.
   *
   * @return True if there is at least one Knob underneath.
   */
  public boolean isLinkSource() {

    return getKnobs().length > 0;
  }

  /**
   * Returns the highest slot id of nano properties.
   *
   * @return Highest slot id.
   */
  public int getMaxNanoSlotId() {
    return nanoSlotsByOrdinal.entrySet().stream()
      .max(Comparator.comparingInt(Map.Entry::getKey))
      .map(Map.Entry::getKey)
      .orElse(-1);
  }

  public BNanoBaseComponent getOriginFromLibrary() {
    if (getNe2DeviceExt() == null) {
      return null;
    }

    return getIsLibraryComponent() ? this : getNe2DeviceExt().getLibraries().getLibraryComponentsCache().get(getTypeId());
  }

  public int getOriginFlags(javax.baja.sys.Slot slot) {
    int flags = this.getFlags(slot);

    if (!this.isMounted()) {
      return flags;
    }

    javax.baja.sys.Property targetProp = slot.asProperty();
    String targetSlotName = getOriginNameFromProperty(targetProp);

    if (!isNanoExtensionSlot(slot)) {
      BNanoBaseComponent libraryComponent = getOriginFromLibrary();

      javax.baja.sys.Property librarySlot = libraryComponent.getProperty(targetSlotName);
      flags = libraryComponent.getFlags(librarySlot);
    } else {
      int extensionId = getIdFromExtensionProperty(targetProp);
      Property extProp = getNanoExtensionProperty(extensionId);
      BNanoExtension extension = (BNanoExtension) get(extProp);
      javax.baja.sys.Property extensionSlot = extension.getProperty(targetSlotName);
      flags = extension.getFlags(extensionSlot);
    }

    return flags;
  }

  public void doRequestNanoSubscription() {
    BNe2DeviceExt programExt = getNe2DeviceExt();

    if (programExt == null || !programExt.isConnected() || this.getGlobalIndex() == -1) {
      return;
    }

    if (Sys.isStationStarted() && Sys.isStation() &&
      programExt.isSubscriptionEnabled() && !programExt.getApplicationIsLoading() &&
      !getIsLibraryComponent() && !this.getType().is(BNanoExtension.TYPE)) {
      // Do not request a new subscription within the minimum resubscription interval
      if (BAbsTime.now().isAfter(lastSubscription.add(MIN_RESUBSCRIPTION_INTERVAL))) {
        lastSubscription = BAbsTime.now();
        getNe2DeviceExt().requestNanoSubscription(this);
      }
    }
  }

  private void dumpSubscribers() {
    Subscriber[] subscribers = getSubscribers();

    for (Subscriber subscriber : subscribers) {
      System.out.println(String.format("[%s]: SUBSCRIBER FOR '%s': Canonical Class: %s",
        formatTime(BAbsTime.now()),
        getNavOrd(),
        subscriber.getClass().getCanonicalName()));
    }
  }

  /**
   * Retrieves all descendants of this component, also respecting the arrays containing the children of children.
   *
   * @param componentType The component class to retrieve the children for.
   * @return Returns the children list by a given component type.
   */
  public <T extends BNanoBaseComponent> T[] getDescendants(Class<T> componentType, boolean includeSelf, boolean includeExtensions) {
    ArrayList<T> descendants = new ArrayList<>();

    if (includeSelf) {
      if (!componentType.isAssignableFrom(this.getClass())) {
        throw new ClassCastException("Cannot add this[" + this.getClass() + "] to Array of type [" + componentType + "]");
      }
      descendants.add((T) this);
    }

    T[] children = getChildren(componentType);

    for (T child : children) {
      // Follow path only for non-extension child descendants if extensions excluded
      if (!includeExtensions && child.getType().is(BNanoExtension.TYPE)) {
        continue;
      }

      T[] childDescendants = child.getDescendants(componentType, true, includeExtensions);

      if (childDescendants.length > 0) {
        Collections.addAll(descendants, childDescendants);
      }
    }

    return descendants.toArray((T[]) Array.newInstance(componentType, descendants.size()));
  }

  /**
   * Fix possible missing nanoNAme and global/parent global index of components created from
   * palette.
   */
  public void fixup(boolean informDeviceAboutNanoPropertyChanges) {
    if (!getIsLibraryComponent() && this.getGlobalIndex() == -1 && this.isMounted() && getParent() instanceof BNanoBaseComponent) {
      try {
        // Set parent global index and nanoName
        BNanoBaseComponent parent = getParent().as(BNanoBaseComponent.class);

        this.setParentGlobalIndex(parent.getGlobalIndex());
        this.setNanoName(SlotPath.unescape(this.getPropertyInParent().getName()));

        BNanoBaseComponent libComponent = getOriginFromLibrary();
        // Copy status from the library component
        BValue value = libComponent != null ? libComponent.get(BNanoBaseComponent.PROP_NAME_STATUS) : null;

        if (value != null) {
          this.set(PROP_NAME_STATUS, value.newCopy());
        }

        // Handle wsAnnotation to Nano meta integer value conversion, if possible
        Property wsAnnotationProperty = getProperty("wsAnnotation");
        if (null != wsAnnotationProperty) {
          updateMetaDataFromWsAnnotation(wsAnnotationProperty, informDeviceAboutNanoPropertyChanges, false);
        }
      } catch (Exception e) {
      }
    }
  }

  public void removeLink(BNanoLinkInfoArg linkInfo) {
    // Set target slot id from the argument info
    removeLink(linkInfo.getTargetSlotId());
  }

  public void removeLink(int targetSlotId) {
    Property targetSlot = getNanoSlot(targetSlotId);
    BLink[] linksToDelete = getLinks(targetSlot);

    for (BLink linkToDelete : linksToDelete) {
      // Remove with decoding context, so no link deletion notification is sent to the device
      this.remove(linkToDelete.getPropertyInParent(), Context.decoding);
    }
  }

  /**
   * Replaces id in facets of nano slot.
   *
   * @return If the id was successfully replaced.
   */
  public boolean replaceNanoSlotId(Property slot, int newSlotId) {
    int currentSlotId = getNanoSlotId(slot);

    if (currentSlotId > -1) {
      // Replace id in facets
      BFacets facets = getSlotFacets(slot);

      setFacets(slot, BFacets.make(facets, FACET_NAME_NANO_ID, BInteger.make(newSlotId)));
      nanoSlotsByOrdinal.remove(currentSlotId);
      nanoSlotsByOrdinal.put(newSlotId, slot);

      return true;
    }

    return false;
  }

  public static String getOriginNameFromProperty(Property extensionProperty) {
    return extensionProperty.getName().replaceFirst("e\\d+_", "");
  }

  public static int getIdFromExtensionProperty(Property extensionProp) {
    int extensionId = -1;

    try {
      extensionId = Integer.parseInt(extensionProp.getName().replaceAll("(e)(\\d+)(_.*)", "$2"));
    } catch (NumberFormatException e) {
    }

    return extensionId;
  }

  // Used internally to handle property changes which lead to a call to nano
  public void doNotifyNanoForPropertyChange(BNanoPropertyChangedArg changedPropertyInfo) {
    getNe2DeviceExt().handleNanoPropertyValueChange(changedPropertyInfo);
  }

  public BIcon getNanoIcon() {
    BIcon nanoIcon = DEFAULT_ICON;
    String iconFileName = getComponentFacets().gets(FACET_NAME_PREFIX_NANO_ATTR + "icon", DEFAULT_ICON_NAME);

    try {
      if (!iconFileName.equals(DEFAULT_ICON_NAME)) {
        // partial_path_of_folder/icon_name
        iconFileName = iconFileName.replace('\\', '/');

        BOrd iconOrd = BOrd.make(ICONS_X16_MODULE_ORD.toString() + "/" + iconFileName);

        iconOrd.get();// check existence
        nanoIcon = BIcon.make(iconOrd);
      }
    } catch (Exception e) {
      LOGGER.info("[BNanoBaseComponent.getNanoIcon()]: Failed to retrieve icon for " + getSlotPath() +
        "\nAssigning default icon");
    }

    return nanoIcon;
  }

  @NiagaraRpc(permissions = "unrestricted", transports = {@Transport(type = TransportType.fox)})
  public Boolean addTriggerProperty(String triggerProperty, String dependentProperty, Context cx) {
    BComponentSpace space = this.getComponentSpace();

    if (space != null && space.isProxyComponentSpace()) {
      try {
        return (Boolean) FoxRpcUtil.doRpc(this, "addTriggerProperty", new Object[]{triggerProperty, dependentProperty}).get();
      } catch (Exception e) {
        return false;
      }
    } else {
      Property tp = getProperty(triggerProperty);
      Property dp = getProperty(dependentProperty);

      if (tp != null && dp != null) {
        synchronized(propertyCache) {
          if (!propertyCache.containsKey(tp)) {
            ArrayList<Property> dependentProps = new ArrayList<>();
            dependentProps.add(dp);
            this.propertyCache.put(tp, dependentProps);
          } else {
            ArrayList<Property> dependentProps = this.propertyCache.get(tp);

            if (!dependentProps.contains(dp)) {
              dependentProps.add(dp);
            }
          }
        }

        return true;
      } else {
        return false;
      }
    }
  }

  public String[] getDependentProperties(String triggerProperty) {
    // The cache is keyed by the trigger property and holds the dependent properties
    Property tp = triggerProperty != null ? getProperty(triggerProperty) : null;
    synchronized(propertyCache) {
      ArrayList<Property> dependentProps = tp != null ? propertyCache.get(tp) : null;

      return dependentProps != null ? dependentProps.stream().map(Property::getName).toArray(String[]::new) : new String[0];
    }
  }

  @Override
  public boolean isChildLegal(BComponent child) {
    String originName = getOriginNameFromLibrary();

    return (child instanceof BNanoBaseComponent) ||
        (originName.startsWith("Library.Schedules.") && originName.endsWith("Schedule") && child instanceof BNanoSchedule) ||
        (originName.equals("Library.Schedules.Calendar") && child instanceof BNanoCalendar);
  }

  /**
   * @param extensionId The id of the desired extension.
   * @return whether the extension with the given id is already a subchild to this.
   */
  public boolean extensionExists(int extensionId) {
    if (extensionId == -1) {
      return false;
    }

    return Arrays.stream(getChildren(BNanoExtension.class))
      .anyMatch(extension -> extensionId == extension.getExtensionId());
  }
}
