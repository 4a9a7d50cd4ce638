/*
 * Decodes one serialized component record (a SerializableForm carrying the ObjectData marker) and
 * applies it to a Niagara component in the station. parse reads the header fields (type id, name,
 * global index, parent index, persistent id) and, on request, the child elements: slot values,
 * slot metadata, links, extensions, dynamic choice ranges and custom user data.
 * createNiagaraComponent copies the library component for the type id, runs updateNiagaraComponent
 * on the copy and mounts it under its parent. updateNiagaraComponent renames the component, syncs
 * extensions, then slot values and slot definitions, then schedules and ranges, then optionally
 * links, and finally puts the component in the controller's component cache. Extension slots are
 * copied onto the host under an "e<extensionId>_" prefix, and removing an extension renumbers the
 * later ones.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.ifnetclient.model.scheduleLogic.Category;
import com.renvotro.ifnetclient.model.scheduleLogic.DayOfMonth;
import com.renvotro.ifnetclient.model.scheduleLogic.DaysFromCalendar;
import com.renvotro.ifnetclient.model.scheduleLogic.DoubleComparer;
import com.renvotro.ifnetclient.model.scheduleLogic.ExceptionalDays;
import com.renvotro.ifnetclient.model.scheduleLogic.ISchedule;
import com.renvotro.ifnetclient.model.scheduleLogic.Month;
import com.renvotro.ifnetclient.model.scheduleLogic.ScheduleEvent;
import com.renvotro.ifnetclient.model.scheduleLogic.WeekOfMonth;
import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.BNanoComponent;
import com.renvotro.nE2Link.BNanoExtension;
import com.renvotro.nE2Link.BNanoStatusNumeric;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.nE2Link.BUnitMap;
import com.renvotro.nE2Link.actions.BNanoAction;
import com.renvotro.nE2Link.actions.BNanoLinkInfoArg;
import com.renvotro.nE2Link.choice.BDynamicChoice;
import com.renvotro.nE2Link.choice.BDynamicChoiceRange;
import com.renvotro.nE2Link.choice.BStatusDynamicChoice;
import com.renvotro.nE2Link.schedules.BNanoCalendar;
import com.renvotro.nE2Link.schedules.BNanoDateRangeSchedule;
import com.renvotro.nE2Link.schedules.BNanoDateSchedule;
import com.renvotro.nE2Link.schedules.BNanoSchedule;
import com.renvotro.nE2Link.schedules.BNanoWeekAndDaySchedule;
import com.renvotro.nE2Link.schedules.BNanoWeekSchedule;
import com.renvotro.nE2Link.schedules.utils.BNanoBacnetPriorityEnum;
import com.renvotro.nE2Link.schedules.utils.ScheduleUtils;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BCompositeSchedule;
import javax.baja.schedule.BDailySchedule;
import javax.baja.schedule.BScheduleReference;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sync.ProxyBroker;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BMonth;
import javax.baja.sys.BString;
import javax.baja.sys.BTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Knob;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Subscriber;
import javax.baja.units.BUnit;
import javax.baja.util.BFormat;

/**
 * Instances come only from parse, because the constructor is private; the parsed fields are then
 * pushed into station components by the update methods below.
 */
public class ObjectData extends AbstractNanoData {

    /* Properties */

    private int typeId = -1;
    /**
     * Name reported by the controller; updateNiagaraComponent also uses it, escaped with
     * SlotPath.escape, as the component's slot name in its parent.
     */
    private String nanoName = "";
    /**
     * Unsigned 16-bit index taken from data[2]; it stays -1 only until parse sets it.
     */
    private int globalIndex = -1;
    /**
     * -1 means the component has no parent: parse maps the raw 0xFFFF to it, and
     * createNiagaraComponent then skips mounting the component under a parent.
     */
    private int parentGlobalIndex = -1;
    /**
     * Comes from the optional fifth header field, or is an empty string when the record has only
     * four; parse also hands it to BDynamicChoiceRange.parse as the owner id.
     */
    private String persistentId;

    /**
     * Values and metadata are matched by position, so updateNiagaraProperties needs both present
     * and of equal size.
     */
    private SlotsValuesData slotsValuesData = null;
    private SlotsMetaData slotsMetaData = null;
    /**
     * Links as the controller reports them; updateNiagaraLinks diffs this list against the
     * station's links.
     */
    private ArrayList<ExistingLinkData> links = new ArrayList<ExistingLinkData>();
    /**
     * Order matters: updateNiagaraExtensions compares this list position by position with the
     * extensions on the host.
     */
    private ArrayList<ExtensionData> extensions = new ArrayList<ExtensionData>();
    /**
     * Each entry wraps a Niagara value (a schedule, a calendar or a range) that
     * updateCustomUserData adds to or sets on the host.
     */
    private ArrayList<CustomUserData> customUserData = new ArrayList<CustomUserData>();
    /**
     * Keyed by genuine id, so a later range with the same id replaces an earlier one;
     * updateNiagaraPropertyValue looks ranges up here by enumerated name or by slot id string.
     */
    private HashMap<String, BDynamicChoiceRange> dynamicChoiceRanges = new HashMap<String, BDynamicChoiceRange>();

    /* Constructors */

    private ObjectData(SerializableForm serializableForm)
    {
        // The base class keeps the raw form; the header and elements are read from it in parse.
        super(serializableForm);
    }

    /* Public Static Methods */

    public static ObjectData parse(SerializableForm objectData, BNe2DeviceExt controller){
        // Convenience overload that always reads the child elements too.
        return parse(objectData, controller, true);
    }

    /**
     * With updateSlots false only the five header fields are read and the child elements are
     * ignored; null comes back for a wrong marker or for any exception thrown while parsing.
     */
    public static ObjectData parse(SerializableForm objectData, BNe2DeviceExt controller,
                                                       boolean updateSlots){
        /* Verify Marker */
        DataMarker marker = objectData.marker;
        // Markers are compared by their numeric value; a mismatch is logged and the whole record
        // is dropped.
        if(marker.getValue() != DataMarker.ObjectData.getValue()){
            LOGGER.severe(String.format("[ObjectData.parse()]): Unexpected Data type: Expected marker: '%s', Received marker: '%s'.\n"
                    + "Skipping data processing.", DataMarker.ObjectData, marker));
            return null;
        }
        try{
            // Everything from here runs inside the try, so a field of an unexpected boxed type (a
            // ClassCastException) makes parse print the trace and return null.
            ObjectData object = new ObjectData(objectData);

            // data[0] holds a boxed Short, and toUnsignedInt maps negative shorts into
            // 32768..65535; for example (short)-2 becomes 65534.
            object.setTypeId((Short.toUnsignedInt((Short) objectData.data[0])));
            object.setNanoName(objectData.data[1].toString());
            object.setGlobalIndex((Short.toUnsignedInt((Short) objectData.data[2])));
            // 0xFFFF marks a component without parent
            object.setParentGlobalIndex((((Short) objectData.data[3]).shortValue() & 0xFFFF) == 0xFFFF?
                    -1 : Short.toUnsignedInt(((Short) objectData.data[3]).shortValue()));
            // A four-field record yields an empty persistent id rather than null, so later string
            // comparisons on it have a value to work with.
            object.setPersistentId((objectData.data.length > 4? objectData.data[4].toString() : ""));

            // Only the header is kept when the caller asked not to update slots.
            if(updateSlots){
                // Elements are handled in stream order; a repeated SlotsValuesData or
                // SlotsMetaData element overwrites the earlier one.
                List<SerializableForm> serializedObjectElements =
                        objectData.elements.toSerializableForms();

                for(SerializableForm serializedObjectElement : serializedObjectElements){
                    marker = serializedObjectElement.marker;
                    switch(marker){
                        case SlotsValuesData: //'G' -> Status/Value
                            // parse on the element may return null, which leaves the field null
                            // and later makes updateNiagaraProperties skip the values.
                            object.setSlotsValuesData(SlotsValuesData.parse(serializedObjectElement));
                            break;
                        case SlotsMetaData: //'\' -> MetaData
                            object.setSlotsMetaData(SlotsMetaData.parse(serializedObjectElement));
                            break;
                        case ExistingLinkData: //'D' -> Existing Link
                            ExistingLinkData existingLinkData = ExistingLinkData.parse(serializedObjectElement);
                            // Elements that fail to parse are dropped silently, so the links list
                            // holds only well-formed entries.
                            if(existingLinkData != null)
                                object.links.add(existingLinkData);
                            break;
                        case ExtensionData://'O' -> Extension
                            ExtensionData extensionData = ExtensionData.parse(serializedObjectElement);
                            // A null result is skipped, which shifts every later extension one
                            // position down in the desired order.
                            if(extensionData != null)
                                object.extensions.add(extensionData);
                            break;
                        case DynamicChoice: // BDynamicChoiceRange
                            // A range is kept only when it names an owning slot (owner slot id
                            // other than -1); it is stored under its genuine id and replaces any
                            // range with the same id.
                            BDynamicChoiceRange range = BDynamicChoiceRange.parse(serializedObjectElement, object.getPersistentId());
                            if (range != null && range.getOwnerSlotId() != -1)
                                object.dynamicChoiceRanges.put(range.getGenuineId(), range);
                            break;
                        case CustomUserData:
                            // the library component of this type is needed to parse its custom data
                            BNanoBaseComponent libComponent = controller.getLibraries()
                                    .getLibraryComponentsCache().get(object.getTypeId());
                            // The library component for this object's type id is passed as
                            // context; it is null when the type id is not in the library cache.
                            CustomUserData customUserData = CustomUserData.parse(serializedObjectElement, libComponent);
                            if (customUserData != null)
                                object.customUserData.add(customUserData);
                            // A failed parse leaves niagaraObject null, so neither branch below
                            // registers any range for it.
                            BValue niagaraObject = customUserData != null ? customUserData.getNiagaraObject() : null;
                            // Only checked when assertions are enabled in the JVM; otherwise a
                            // null object just falls through to the break.
                            assert niagaraObject != null: "invalid custom user data for component " + object.nanoName;
                            // Two shapes are handled: a component, such as a schedule, whose range
                            // children are each registered, or a bare range registered directly;
                            // both are keyed by genuine id.
                            if (niagaraObject != null && niagaraObject.isComponent()){
                                // get the component children
                                BDynamicChoiceRange[] customUserDataRanges =
                                        ((BComponent)niagaraObject).getChildren(BDynamicChoiceRange.class);
                                for (BDynamicChoiceRange customUserDataRange : customUserDataRanges) {
                                    object.dynamicChoiceRanges.put(customUserDataRange.getGenuineId(),
                                            customUserDataRange);
                                }
                            } else if (niagaraObject instanceof BDynamicChoiceRange) {
                                BDynamicChoiceRange dynamicChoiceRange = (BDynamicChoiceRange)(niagaraObject);
                                object.dynamicChoiceRanges.put(dynamicChoiceRange.getGenuineId(),
                                        dynamicChoiceRange);
                            }
                            break;
                        // Unknown element markers are logged and skipped, so one odd element does
                        // not cost the rest of the object.
                        default:
                            LOGGER.severe(String.format("[ObjectData.parse()]: Unexpected Data type: marker: '%s'.\n"
                                    + "Ignoring this part of object data and proceeding with other data.", marker));
                    }
                }
            }
            return object;
        } catch (Exception e) {
            // Any failure while decoding is printed and the method falls through to return null;
            // callers must therefore check for null.
            e.printStackTrace();
        }
        return null;
    }

    /* Getters & Setters */

    public int getTypeId() {
        return typeId;
    }

    private void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getNanoName() {
        return nanoName;
    }

    /**
     * Unlike the other setters this one is public, so code outside parse can change the name that
     * updateNiagaraComponent later writes to the slot.
     */
    public void setNanoName(String nanoName) {
        this.nanoName = nanoName;
    }

    public int getGlobalIndex() {
        return globalIndex;
    }

    private void setGlobalIndex(int globalIndex) {
        this.globalIndex = globalIndex;
    }

    public int getParentGlobalIndex() {
        return parentGlobalIndex;
    }

    private void setParentGlobalIndex(int parentGlobalIndex) {
        this.parentGlobalIndex = parentGlobalIndex;
    }

    public String getPersistentId() {
        return persistentId;
    }

    private void setPersistentId(String persistentId) {
        this.persistentId = persistentId;
    }

    public SlotsValuesData getSlotsValuesData() {
        return slotsValuesData;
    }

    private void setSlotsValuesData(SlotsValuesData slotsValuesData) {
        this.slotsValuesData = slotsValuesData;
    }

    public SlotsMetaData getSlotsMetaData() {
        return slotsMetaData;
    }

    private void setSlotsMetaData(SlotsMetaData slotsMetaData) {
        this.slotsMetaData = slotsMetaData;
    }

    /**
     * Returns the live list, so changes made by a caller are seen by updateNiagaraLinks, equals
     * and hashCode.
     */
    public ArrayList<ExistingLinkData> getLinks() {
        return links;
    }

    private void setLinks(ArrayList<ExistingLinkData> links) {
        this.links = links;
    }

    /**
     * Returns the live list that updateNiagaraExtensions walks by position.
     */
    public ArrayList<ExtensionData> getExtensions() {
        return extensions;
    }

    private void setExtensions(ArrayList<ExtensionData> extensions) {
        this.extensions = extensions;
    }

    /* Public Methods */

    public void updateNiagaraComponent(BNe2DeviceExt targetController,
                                       BNanoBaseComponent existingNiagaraComponent,
                                       boolean updateNiagaraLinks){
        // Without a target there is nothing to update, and the component cache is left untouched.
        if(existingNiagaraComponent == null){
            LOGGER.severe("[ObjectData.updateNiagaraComponent()]: Component to update not found in station.\n"
                    + "Skipping Component Update");
            return;
        }
        // Must be read before the setGlobalIndex call below overwrites it: a target whose index is
        // still -1 is treated as not yet bound, and this flag is passed on as wasCopied.
        boolean newInstance = existingNiagaraComponent.getGlobalIndex() == -1;

        // The header fields are copied first so that the rename, the extension id checks and the
        // cache below all see the controller's values.
        existingNiagaraComponent.setNanoName(nanoName);
        existingNiagaraComponent.setGlobalIndex(globalIndex);
        existingNiagaraComponent.setParentGlobalIndex(parentGlobalIndex);
        existingNiagaraComponent.setPersistentId(persistentId);

        // A fresh copy that has no parent yet returns null here, and the rename step is skipped.
        Property parentSlot = existingNiagaraComponent.getPropertyInParent();
        if (parentSlot != null) {
            BNanoBaseComponent parent = (BNanoBaseComponent) existingNiagaraComponent.getParent();
            // The slot name must be the escaped form of the controller name; for example "Zone 1"
            // becomes "Zone$201", and the component is renamed only when the names differ.
            if (!parentSlot.getName().equals(SlotPath.escape(nanoName))) {
                parent.rename(parentSlot, SlotPath.escape(nanoName), null);
            }
        }

        // Extensions go first so that the slots copied from them are already on the host when the
        // properties are matched by slot id.
        updateNiagaraExtensions(targetController, existingNiagaraComponent, newInstance);
        updateNiagaraProperties(existingNiagaraComponent);
        // After the values, so that an analog schedule reads its host's current units.
        updateCustomUserData(targetController, existingNiagaraComponent, newInstance);

        // Callers may leave links out here and sync them later through updateNiagaraLinks.
        if(updateNiagaraLinks)
            updateNiagaraLinks(existingNiagaraComponent, targetController);

        // The cache entry is refreshed only after every update step has run on the component.
        targetController.getComponentCache().put(existingNiagaraComponent);
    }

    /**
     * Returns null when no library holds the type id; otherwise it returns the component as held
     * by its parent, or the unparented copy when no parent is found.
     */
    public BNanoBaseComponent createNiagaraComponent(BNe2DeviceExt targetController){
        // Get Library Component for typeId
        BNanoBaseComponent component =
                targetController.getLibraries().getLibraryComponentsCache().get(typeId);
        // An unknown type id means no template to copy, so the object is not created at all.
        if(component == null){
            LOGGER.severe("[ObjectData.createNiagaraComponent()]: Component with typeId '" + typeId
                    + "' not found in any library.\n"
                    + "Skipping Component Creation for " + nanoName);
            return null;
        }

        // Copy so that we don't update the actual library component
        component = (BNanoBaseComponent)(component.newCopy());

        // The copy is updated with links included before it is mounted, so its name, index and
        // slots are set when the parent first sees it.
        updateNiagaraComponent(targetController, component, true);

        // Root-level components (parent index -1) are not mounted here; they are only cached.
        if(parentGlobalIndex != -1){
            // Add the component into its parent
            BNanoBaseComponent parent = targetController.getComponentCache().getValidParent(component);
            // getValidParent may return a different ancestor than the one named by the index, so
            // the child's parent index is corrected below to match it.
            if (null != parent) {
                // Keeps the child's parent index equal to the global index of the parent it is
                // actually placed under.
                if (component.getParentGlobalIndex() != parent.getGlobalIndex())
                    component.setParentGlobalIndex(parent.getGlobalIndex());

                // The component may have already been added back through a call to GetValidParent()
                if (parent.get(component.getDefaultPropertyName()) == null) {
                    // invisible components are added hidden so they do not show up in the tree view
                    if(component.isInvisibleInTree())
                        parent.add(component.getDefaultPropertyName(), component, Flags.HIDDEN, Context.decoding);
                    else
                        parent.add(component.getDefaultPropertyName(), component, Context.decoding);
                } else {
                    // A child already stored under the same default name is replaced by the fresh
                    // copy.
                    parent.set(component.getDefaultPropertyName(), component);
                }
                // Re-read from the parent so that the reference cached and returned is the one the
                // parent holds.
                component = (BNanoBaseComponent) parent.get(component.getDefaultPropertyName());
            } else {
                // The orphan is only logged at info level; it is still cached and returned without
                // a parent.
                LOGGER.info(String.format("[ObjectData.createNiagaraComponent()]: Parent component" +
                                " with globalIndex=%d not found.\nChild Component '%s' with " +
                                "globalIndex %d not added.",
                        parentGlobalIndex, component.getNanoName(), component.getGlobalIndex()));
            }
        }

        // Cached whether or not a parent was found, so later lookups by index still find it.
        targetController.getComponentCache().put(component);

        // A nano subscription is requested only for components not yet subscribed that sit below
        // the last parent the subscription handler subscribed.
        if (!targetController.getNanoSubscriptionHandler().isSubscribed(component) &&
            component.isNanoChildOf(targetController.getNanoSubscriptionHandler().getLastParentSubscribed()))
                component.requestNanoSubscription();

        return component;
    }

    /**
     * Syncs links as a set difference by ExistingLinkData.equals; for example, with controller
     * links {A, B} and station links {B, C}, B is kept, A is queued in the link cache and C is
     * removed.
     */
    public void updateNiagaraLinks(BNanoBaseComponent existingNiagaraComponent,
                                   BNe2DeviceExt targetController){
        List<ExistingLinkData> existingNiagaraLinks =
                Arrays.stream( existingNiagaraComponent.getLinks())
                        .map(link -> ExistingLinkData.make(link))
                        .collect(Collectors.toList());

        // handle create and preserve for desired links
        for(ExistingLinkData linkInController : links){
            // Check if this desired link already exists in niagara component
            if(existingNiagaraLinks.contains(linkInController)){
                // remove from deletion list
                existingNiagaraLinks.remove(linkInController);
                continue;
            }
            // Missing links are handed to the controller's link cache rather than created on the
            // component here.
            targetController.getLinkCache().put(existingNiagaraComponent, linkInController);
        }

        // remove all existing links not in controller's data
        for(ExistingLinkData linkInNiagaraButNotInController : existingNiagaraLinks){
            // Links are removed by their target slot id on the component.
            existingNiagaraComponent.removeLink(linkInNiagaraButNotInController.getTargetSlotId());
        }
    }

    /**
     * Position-by-position sync: for each desired index, either a new extension is created, an
     * unassigned station extension (id -1) adopts the controller's id, a matching one is kept, or
     * a differing one is removed and the same index is checked again. Extensions left past the
     * desired count are removed afterwards, names are normalized, and the UI is refreshed if
     * anything changed.
     */
    public void updateNiagaraExtensions(BNe2DeviceExt targetController,
                                        BNanoBaseComponent hostComponent,
                                        boolean wasCopied){
        // Snapshot of the host's extensions in child order; the parallel data list below is kept
        // aligned with it as the loop changes the host.
        BNanoExtension[] existingNiagaraExtensions = hostComponent.getChildren(BNanoExtension.class);
        List<ExtensionData> existingNiagaraExtensionData = Arrays.stream(existingNiagaraExtensions)
                .map(existingExtension -> ExtensionData.make(existingExtension))
                .collect(Collectors.toList());

        // The index advances in every branch except removal, which re-examines the same position
        // against the reloaded list.
        int index = 0;
        boolean reloadNeeded = false;
        // first make sure the first "extensions.size()" items match
        while(index < extensions.size()){
            // get the desired extensionData for this index
            ExtensionData controllerExtensionData = extensions.get(index);
            //check if the index is past the last valid index of existingNiagaraExtensionData
            if(index > existingNiagaraExtensionData.size() - 1){
                // ObjWire wb knows about an extension that we don't have in niagara yet.
                BNanoExtension nanoExtension = controllerExtensionData.createNiagaraNanoExtension(targetController);
                // An extension type missing from every library is skipped and the index advances
                // without inserting anything into the station list.
                if(nanoExtension == null){
                    LOGGER.severe("[ObjectData.updateNiagaraExtensions()]: Extension with typeId '" +
                            controllerExtensionData.getTypeId() + "' not found in any library.\n"
                            + "Skipping Extension Creation for " + nanoName);
                    index = index + 1;
                    continue;
                }
                // add the extension to the host component.
                try {
                    // Added under a random escaped UUID name; fixExtensionNames renames it to its
                    // default name at the end.
                    String extName = SlotPath.escape(UUID.randomUUID().toString());
                    // Added only if the host has no extension with that id yet; only then does the
                    // station list grow.
                    if (!hostComponent.extensionExists(nanoExtension.getExtensionId())) {
                        hostComponent.add(extName, nanoExtension, Context.decoding);
                        addExtensionSlots(hostComponent, nanoExtension, Context.decoding);
                        // The desired data is inserted at the same index, so the station list
                        // stays aligned with the desired list for the next comparison.
                        existingNiagaraExtensionData.add(index, controllerExtensionData);
                        reloadNeeded = true;
                    }
                } catch (Exception e) {
                    // A failure is logged and the index still advances, so one bad extension does
                    // not block the rest.
                    LOGGER.severe("FAILED TO ADD EXTENSION TO NIAGARA");
                    e.printStackTrace();
                }
                index = index + 1;
            } else if(existingNiagaraExtensions[index].getExtensionId() == -1) {
                // A station extension with id -1 has no controller id yet and takes the one at
                // this desired position.
                BNanoExtension addedExtension = existingNiagaraExtensions[index];
                addedExtension.setExtensionId(controllerExtensionData.getExtensionId());

                // Happens on a copy and paste operation, or right after we import the objWire file.
                if(!wasCopied) {
                    // When wasCopied is true the host's slots are left as they are and the list
                    // entry is not rebuilt.
                    addExtensionSlots(hostComponent, addedExtension, Context.decoding);
                    // Rebuilt from the extension now that it carries the controller id, so the
                    // later equals checks match.
                    existingNiagaraExtensionData.set(index, ExtensionData.make(addedExtension));
                    reloadNeeded = true;
                }
                index = index + 1;
            } else if(controllerExtensionData.equals(existingNiagaraExtensionData.get(index))){
                // if the desired extension matches the nth extension that exists in niagara
                // then we need not do anything.  The extension persists in the component.
                index = index + 1;
            } else {
                // the extension at this index differs from the controller's one: remove it and
                // reload the list of existing extensions.
                if(!controllerExtensionData.equals(existingNiagaraExtensionData.get(index))){
                    // The differing station extension is found by its extension id, removed
                    // together with its copied "e<id>_" slots, and both snapshots are rebuilt.
                    ExtensionData extensionDataToRemove = existingNiagaraExtensionData.get(index);
                    Property extensionPropertyToRemove = hostComponent.getNanoExtensionProperty(extensionDataToRemove.getExtensionId());
                    BNanoExtension extensionToRemove = (BNanoExtension)(hostComponent.get(extensionPropertyToRemove));
                    hostComponent.remove(extensionToRemove);
                    removeExtensionSlots(hostComponent, extensionToRemove, Context.decoding);

                    // After removal, removeExtensionSlots may have renumbered the later
                    // extensions, so both snapshots are reloaded before the same index is compared
                    // again.
                    existingNiagaraExtensions = hostComponent.getChildren(BNanoExtension.class);
                    existingNiagaraExtensionData = Arrays.stream(existingNiagaraExtensions)
                            .map(existingExtension -> ExtensionData.make(existingExtension))
                            .collect(Collectors.toList());
                    reloadNeeded = true;
                }
            }
        }

        // Get new children once again as the next while loop depends on it.
        existingNiagaraExtensions = hostComponent.getChildren(BNanoExtension.class);
        // remove the remaining extensions that the controller doesn't have
        while(index < existingNiagaraExtensions.length){
            // Everything from the current index on is surplus; for example, with 2 desired
            // extensions and 3 on the host, index 2 removes the third.
            BNanoExtension extensionToRemove = existingNiagaraExtensions[index];
            hostComponent.remove(extensionToRemove);
            removeExtensionSlots(hostComponent, extensionToRemove, Context.decoding);
            index = index + 1;
            reloadNeeded = true;
        }

        // Also counts as a change, since renamed extension slots alter what the UI shows.
        if (fixExtensionNames(hostComponent))
            reloadNeeded = true;

        // The UI refresh is skipped while the application is still loading.
        if(reloadNeeded && !targetController.getApplicationIsLoading())
            targetController.doUpdateWbUi(hostComponent);
    }

    /**
     * Each entry is either a schedule or calendar, whose weekly and special events are rebuilt
     * first, or a dynamic choice range; anything else is logged and skipped. The value is added to
     * the host when the property name is free and set over the existing value otherwise.
     */
    public void updateCustomUserData(BNe2DeviceExt targetController, BNanoBaseComponent hostComponent,
                                     boolean wasCopied){
        for (CustomUserData controllerCustomUserData : customUserData) {

            // Comes from the CustomUserData entry as parsed; entries whose parse produced no
            // object are skipped just below.
            BValue niagaraCustomUserDataObject = controllerCustomUserData.getNiagaraObject();

            String propName = null;
            BFacets facets = null;

            if (niagaraCustomUserDataObject == null) {
                LOGGER.severe("[ObjectData.updateCustomUserData()]: CustomUserData is null '\n" +
                        "Skipping CustomUserData Creation for " + nanoName);
                continue;
            }

            // Schedules and calendars both match this type test, and updateWeeklyAndSpecialEvents
            // handles the two kinds differently.
            if (niagaraCustomUserDataObject.getType().is(BAbstractSchedule.TYPE)) {
                //get weekly and exceptional schedules
                BAbstractSchedule schedule = (BAbstractSchedule) niagaraCustomUserDataObject;
                updateWeeklyAndSpecialEvents(targetController, hostComponent, schedule);
                // A schedule without a name is stored under a fixed default; for example an
                // unnamed calendar goes to "NanoCalendar", which is the slot name that schedule
                // references in updateSpecialEvents point to.
                propName = null != schedule.getName()? schedule.getName() :
                        schedule.getType().is(BNanoCalendar.TYPE)? "NanoCalendar" : "NanoWeeklySchedule";
            } else if (niagaraCustomUserDataObject.getType().is(BDynamicChoiceRange.TYPE)) {
                // Ranges are tagged with a nano_type facet and stored under their genuine id, the
                // same key used in dynamicChoiceRanges.
                facets = BFacets.make("nano_type", "multistateRange");
                propName = ((BDynamicChoiceRange)niagaraCustomUserDataObject).getGenuineId();
            } else {
                LOGGER.severe("[ObjectData.updateCustomUserData()]: CustomUserData for base library '" +
                        controllerCustomUserData.getBaseLibraryName() + "' not found.\n"
                        + "Skipping CustomUserData Creation for " + nanoName);
                continue;
            }

            try {
                // A new property is added with no flags and the facets chosen above (null for
                // schedules).
                if(hostComponent.get(propName) == null){
                    hostComponent.add(propName, niagaraCustomUserDataObject,
                            0, facets, Context.decoding);
                } else {
                    // An existing property keeps its slot but takes the freshly parsed value.
                    hostComponent.set(propName, niagaraCustomUserDataObject);
                }
            } catch (Exception e) {
                // A failed add or set is logged, and the loop carries on with the next entry.
                LOGGER.severe("FAILED TO ADD CustomUserData TO NIAGARA");
                e.printStackTrace();
            }
        }
    }

    /**
     * A fresh week schedule and a fresh composite are built each time; only a BNanoSchedule takes
     * both, while for a calendar updateSpecialEvents adds the entries straight to the calendar and
     * the empty week schedule is dropped.
     */
    private void updateWeeklyAndSpecialEvents(BNe2DeviceExt targetController,
                                              BNanoBaseComponent hostComponent,
                                              BAbstractSchedule abstractSchedule){
            BNanoWeekSchedule weekSchedule = new BNanoWeekSchedule();

            // Populate weekly events
            updateWeeklyEvents(abstractSchedule, weekSchedule);

            // build special events composite schedule
            BCompositeSchedule specialEventsSchedule = new BCompositeSchedule();

            updateSpecialEvents(targetController, hostComponent, abstractSchedule, specialEventsSchedule);

            if (abstractSchedule instanceof BNanoSchedule) {
                ((BNanoSchedule) abstractSchedule).setWeekSchedule(weekSchedule);
                ((BNanoSchedule) abstractSchedule).setSpecialEvents(specialEventsSchedule);
            }
    }

    /**
     * Each event becomes one entry on the day given by the event start's java.time day of week
     * (Monday 1 to Sunday 7). Only the time of day of the start and the end is used, to the
     * second; for example Tuesday 08:00 to 17:30 adds 08:00:00–17:30:00 to schedule(2).
     */
    private void updateWeeklyEvents(BAbstractSchedule abstractSchedule, BNanoWeekSchedule weekSchedule){
        if (abstractSchedule instanceof  BNanoSchedule){
            BNanoSchedule schedule = (BNanoSchedule)abstractSchedule;
            // A schedule without events leaves the week schedule empty.
            int count = schedule.getScheduleEventsList().size();
            if (count > 0) { // only with events consider the weekly schedule
                for (int i = 0; i < count; i++) {
                    ScheduleEvent scheduleEvent = schedule.getScheduleEventsList().get(i);
                    // get the day of the week for the event.
                    int weekDay = scheduleEvent.start.getDayOfWeek().getValue();

                    // Hours, minutes and seconds are taken from the local time only, so any date
                    // part of start or end is ignored.
                    BTime start = BTime.make(scheduleEvent.start.toLocalTime().getHour(),
                            scheduleEvent.start.toLocalTime().getMinute(),scheduleEvent.start.toLocalTime().getSecond());
                    BTime finish = BTime.make(scheduleEvent.end.toLocalTime().getHour(),
                            scheduleEvent.end.toLocalTime().getMinute(), scheduleEvent.end.toLocalTime().getSecond());

                    // use the values in the ScheduleEvent to populate a weekly entry for the
                    // corresponding day of the week.
                    // add() input args: (start, finish, value, context)
                    switch (schedule.getScheduleType().getOrdinal()) {
                        case 0: // analog
                            // The value type follows the schedule type ordinal named in the case
                            // labels; any other ordinal adds nothing for the event.
                            weekSchedule.schedule(weekDay).getDay().add(start, finish,
                                    new BStatusNumeric(scheduleEvent.getNumericValue()), Context.decoding);
                            break;
                        case 1: // binary
                            weekSchedule.schedule(weekDay).getDay().add(start, finish,
                                    new BStatusBoolean(scheduleEvent.getBinaryValue()), Context.decoding);
                            break;
                        case 2: // multistate
                            // The numeric value is cast to an int ordinal, which truncates; for
                            // example 2.9 becomes ordinal 2.
                            weekSchedule.schedule(weekDay).getDay().add(start, finish,
                                    new BStatusEnum(BDynamicEnum.make((int) scheduleEvent.getNumericValue())), Context.decoding);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Each special event is turned into a day selector (a date, date range, week-and-day or
     * calendar reference) carrying a hidden BACnet priority. For a schedule it is wrapped with its
     * timed values in a daily schedule inside the composite; for a calendar the selector is added
     * directly. Failures are caught per event, so one bad event does not stop the rest.
     */
    private void updateSpecialEvents(BNe2DeviceExt targetController,
                                     BNanoBaseComponent hostComponent,
                                     BAbstractSchedule schedule,
                                     BCompositeSchedule specialEventsSchedule){

        //
        // Now populate the special events
        //

        List<ISchedule> specialEventsList = (schedule instanceof BNanoSchedule) ?
                ((BNanoSchedule)schedule).getSpecialEventsList() :
                ((BNanoCalendar)schedule).getSpecialEventsList();

        // The calendar and schedule lists share the ISchedule interface, so one loop serves both.
        for (ISchedule specialEvent : specialEventsList) {
            try {
                // breaking down each special event object of type BDailySchedule individually to
                // special events BDailySchedule object
                BDailySchedule dailySchedule = new BDailySchedule();

                // Calendars carry no timed values, so only schedules fill the daily schedule.
                if (schedule instanceof BNanoSchedule) {
                    // Change times are seconds since midnight, paired with the values by index:
                    // value i holds from change time i until change time i+1.
                    long[] secondsOfChange = specialEvent.getValues().GetChangeTimes();
                    double[] scheduledValues = specialEvent.getValues().GetValues();
                    BStatusNumeric value;
                    BTime start, finish;

                    // The index is advanced inside the body; each pass turns change times i and
                    // i+1 into start and finish, for example 28800 to 08:00:00 and 61200 to
                    // 17:00:00.
                    for (int i = 0; i < secondsOfChange.length; ) {
                        try {
                            value = new BStatusNumeric(scheduledValues[i]);
                            // Seconds are split into h:m:s; for example 30645 gives 8 hours,
                            // (30645 % 3600) / 60 = 30 minutes and 45 seconds, that is 08:30:45.
                            start = BTime.make((int) (secondsOfChange[i] / 3600), (int) ((secondsOfChange[i] % 3600) / 60), (int) (secondsOfChange[i] % 60));

                            i++;
                            // An end at 86400 seconds gives hour 24, which BTime cannot hold, so
                            // it is mapped to BTime.MIDNIGHT.
                            finish = (secondsOfChange[i] / 3600 == 24)? BTime.MIDNIGHT :
                                    BTime.make((int) (secondsOfChange[i] / 3600), (int) ((secondsOfChange[i] % 3600) / 60), (int) (secondsOfChange[i] % 60));

                            // add() input args: (start, finish, value, context)
                            switch (((BNanoSchedule) schedule).getScheduleType().getOrdinal()) {
                                case 0: // analog
                                    try {
                                        // The host's "units" enum ordinal is mapped to a Niagara
                                        // unit and stored as schedule facets; this is why
                                        // updateNiagaraComponent runs custom user data after the
                                        // slot values. Any failure here is ignored and the value
                                        // is still added.
                                        BStatusEnum unitsEnum = (BStatusEnum) hostComponent.get("units");
                                        BUnit unit = BUnitMap.getNiagaraUnit(unitsEnum.getEnum().getOrdinal());
                                        if (unit != null) {
                                            BFacets facets = BFacets.make("units", unit);
                                            schedule.setFacets(schedule.getSlot("facets"), facets);
                                        }
                                    } catch (Exception e) {
                                    }
                                    dailySchedule.add(start, finish, value, Context.decoding);
                                    break;
                                case 1: // binary
                                    // Range labels, when present, become boolean facets on the
                                    // schedule, and the stored value counts as true only when it
                                    // is above zero.
                                    BDynamicChoiceRange labels = (schedule instanceof BNanoSchedule)?
                                            ((BNanoSchedule)schedule).getLabels() : ((BNanoCalendar)schedule).getLabels();
                                    BFacets facets = (null != labels) ? labels.asFacets(BBoolean.TYPE, null) : null;
                                    if (null != facets) {
                                        schedule.setFacets(schedule.getSlot("facets"), facets);
                                    }
                                    // For example 1.0 gives true, while 0.0 and negative values
                                    // give false.
                                    dailySchedule.add(start, finish, new BStatusBoolean(value.getValue() > 0, BStatus.ok),
                                            Context.decoding);
                                    break;
                                case 2: // multistate
                                    labels = (schedule instanceof BNanoSchedule)?
                                            ((BNanoSchedule)schedule).getLabels() : ((BNanoCalendar)schedule).getLabels();
                                    // The same range is turned into enum facets so the ordinals
                                    // show their labels.
                                    facets = (null != labels) ? labels.asFacets(BEnum.TYPE, null) : null;
                                    if (null != facets) {
                                        schedule.setFacets(schedule.getSlot("facets"), facets);
                                    }
                                    dailySchedule.add(start, finish, new BStatusEnum(BDynamicEnum.make((int) value.getValue()), BStatus.ok),
                                            Context.decoding);
                                    break;
                            }
                            // if the current secondsOfChange isn't pointing to a value of NAN, remain in place, otherwise increment secondsOfChange and try again...
                            if (DoubleComparer.IsEqualTo(scheduledValues[i], Double.NaN)) i++;
                        } catch (Exception e) {
                            // Any failure, for example reading past the end of the change times,
                            // ends value processing for this event only; the event still gets its
                            // day selector and is added.
                            e.printStackTrace();
                            System.out.println("Caught an exception! stop processing. Exception: " + e.getMessage());
                            break;
                        }
                    }
                }

                // check the entry (could be DaysFromCalendar, ExceptionalDays or WeekAndDay )
                // set days for the new special event
                Object day = null;

                // Only ExceptionalDays and DaysFromCalendar produce a selector; other ISchedule
                // kinds, and the Custom category, leave day null.
                if (specialEvent instanceof ExceptionalDays) {
                    Category category = ((ExceptionalDays)specialEvent).Kind();

                    if (category.equals(Category.DatePattern)) {
                        int dayOfWeek;
                        try {
                            DayOfWeek weekDay = ((ExceptionalDays)(specialEvent)).getChosenDayOfWeek();
                            // Sunday maps to 0 and Monday to Saturday keep java.time's 1 to 6; for
                            // example WEDNESDAY gives 3. A failed lookup stores -1.
                            dayOfWeek = weekDay.equals(DayOfWeek.SUNDAY)? 0 : weekDay.getValue();
                        } catch (Exception e) {
                            dayOfWeek = -1;
                        }
                        //get date pattern
                        DayOfMonth startDayOfMonth = ( (ExceptionalDays)(specialEvent) ).getStartDateDayOfMonth();
                        // Month and day are optional parts of the pattern; a missing one is stored
                        // as -1 below.
                        Month startMonthOfYear = ( (ExceptionalDays)(specialEvent) ).getStartDateMonthOfYear();
                        int startYear = ( (ExceptionalDays)(specialEvent) ).getStartDateYear();

                        // A missing day of month becomes -1.
                        int startDay = startDayOfMonth != null? startDayOfMonth.getValue() : -1;
                        // The 1-based month becomes 0-based; for example March (3) gives 2, and a
                        // missing month gives -1.
                        int startMonthValue = startMonthOfYear != null? startMonthOfYear.getValue() - 1: -1;

                        // A date pattern keeps weekday, day, month and year as separate fields,
                        // with -1 where a part was missing.
                        day = new BNanoDateSchedule();
                        ((BNanoDateSchedule)day).setWeekday(dayOfWeek);
                        ((BNanoDateSchedule)day).setDay(startDay);
                        ((BNanoDateSchedule)day).setMonth(startMonthValue);
                        ((BNanoDateSchedule)day).setYear(startYear);

                    } else if (category.equals(Category.DateRange)) {
                        //get date range
                        DayOfMonth startDayOfMonth = ( (ExceptionalDays)(specialEvent) ).getStartDateDayOfMonth();
                        // Same optional start parts as the pattern branch, but here they feed a
                        // date range.
                        Month startMonthOfYear = ( (ExceptionalDays)(specialEvent) ).getStartDateMonthOfYear();
                        int startYear = ( (ExceptionalDays)(specialEvent) ).getStartDateYear();

                        int startDay = startDayOfMonth != null? startDayOfMonth.getValue() : -1;
                        // BMonth.make takes a 0-based month, and a missing month falls back to
                        // BMonth.DEFAULT instead of -1 as in the pattern branch.
                        BMonth startMonth = startMonthOfYear != null? BMonth.make(startMonthOfYear.getValue()-1) : BMonth.DEFAULT;
                        BNanoDateSchedule startDateSchedule = new BNanoDateSchedule(startDay, startMonth, startYear);

                        DayOfMonth endDayOfMonth = ( (ExceptionalDays)(specialEvent) ).getEndDateDayOfMonth();
                        Month endMonthOfYear = ( (ExceptionalDays)(specialEvent) ).getEndDateMonthOfYear();
                        int endYear = ( (ExceptionalDays)(specialEvent) ).getEndDateYear();

                        int endDay = endDayOfMonth != null? endDayOfMonth.getValue() : -1;
                        BMonth endMonth = endMonthOfYear != null? BMonth.make(endMonthOfYear.getValue()-1) : BMonth.DEFAULT;
                        // The end date is built the same way as the start date, with the same
                        // fallbacks.
                        BNanoDateSchedule endDateSchedule = new BNanoDateSchedule(endDay, endMonth, endYear);

                        //create BNanoDateRange
                        day = new BNanoDateRangeSchedule();
                        ((BNanoDateRangeSchedule)day).setStart(startDateSchedule);
                        ((BNanoDateRangeSchedule)day).setEnd(endDateSchedule);

                    } else if (category.equals(Category.WeekAndDay)) {
                        int dayOfWeek;
                        try {
                            DayOfWeek weekDay = ((ExceptionalDays)(specialEvent)).getChosenDayOfWeek();
                            dayOfWeek = weekDay.equals(DayOfWeek.SUNDAY)? 0 : weekDay.getValue();
                        } catch (Exception e) {
                            dayOfWeek = -1;
                        }
                        // Week of month and month are passed through unconverted, unlike the day
                        // of week mapped just above.
                        WeekOfMonth weekOfMonth = ((ExceptionalDays)(specialEvent)).getChosenWeekOfMonth();
                        Month startMonthOfYear = ((ExceptionalDays)(specialEvent)).getStartDateMonthOfYear();

                        // The week-and-day selector combines the mapped weekday with the week of
                        // month and the start month.
                        day = new BNanoWeekAndDaySchedule(dayOfWeek, weekOfMonth, startMonthOfYear);
                    } else if (category.equals(Category.Custom)) {
                    }
                } else if (specialEvent instanceof DaysFromCalendar) {
                    // A calendar reference starts empty and gets its ord only if the referenced
                    // calendar can be found.
                    day = new BScheduleReference();

                    // An id of "0" means no calendar is referenced, so the reference keeps its
                    // default ord.
                    String persistentId = String.valueOf(((DaysFromCalendar)(specialEvent)).getCalendarPersistentId());
                    if (!persistentId.equals("0")) {
                        BNanoComponent refCalendar = null;

                        // The station lookup returns BOrd.DEFAULT when no component has this
                        // persistent id.
                        BOrd compOrd = targetController.doGetNanoComponentByPersistentId(BString.make(persistentId));
                        if (compOrd != BOrd.DEFAULT) {
                            refCalendar = (BNanoComponent)(compOrd.get(targetController));
                        }

                        // Check the cache too because the referenced calendar might not
                        // yet be in the station.
                        if (null == refCalendar) {
                            // The component cache is keyed here by the persistent id string.
                            refCalendar = (BNanoComponent)targetController.getComponentCache().get(persistentId);
                        }

                        if (refCalendar != null) {
                            BOrd refOrd = BOrd.DEFAULT;
                            // When the calendar has a slot path, the reference points to its
                            // "NanoCalendar" child, the default slot name updateCustomUserData
                            // uses for calendar data.
                            if (null != refCalendar.getSlotPathOrd()) {
                                refOrd = BOrd.make(refCalendar.getSlotPathOrd().toString() + "/NanoCalendar");
                            }
                            else {
                                // Without a slot path the ord is rebuilt from the cache's parent
                                // chain; for example a calendar "Cal1" under "Floor2" under "Bldg"
                                // gives "<controller ord>/Root/Bldg/Floor2/Cal1/NanoCalendar".
                                Vector<String> parents = new Vector<String>();
                                BNanoBaseComponent parent = targetController.getComponentCache().getValidParent(refCalendar);

                                // Get a collection of parent names going back up to, but not including, the controller
                                while (parent.getParentGlobalIndex() != -1) {
                                    // The topmost ancestor, whose parent index is -1, is not
                                    // appended; the path starts at the controller's Root slot
                                    // instead.
                                    parents.add(parent.getNanoName());
                                    parent = targetController.getComponentCache().getValidParent(parent);
                                }

                                // Build the BOrd to the calendar below the controller's Root.
                                refOrd = BOrd.make(targetController.getSlotPathOrd().toString() + "/Root");
                                // The path is assembled as text from the Root ord and parsed again
                                // into a BOrd at the end.
                                StringBuilder sb = new StringBuilder(refOrd.toString());

                                // Names were gathered from child to root, so they are appended in
                                // reverse to run from root down.
                                for (int i = parents.size() - 1; i >= 0; i--) {
                                    sb.append("/").append(SlotPath.escape(parents.get(i)));
                                }
                                // Each name is escaped so that names with spaces or other special
                                // characters stay valid in the path.
                                sb.append("/").append(SlotPath.escape(refCalendar.getNanoName())).append("/").append("NanoCalendar");

                                refOrd = BOrd.make(sb.toString());
                            }
                            ((BScheduleReference)day).setRef(refOrd);
                        }
                    }
                }

                // A priority that make rejects leaves the default in place.
                BNanoBacnetPriorityEnum bacPriorityEnum = BNanoBacnetPriorityEnum.DEFAULT;
                try {
                    bacPriorityEnum = BNanoBacnetPriorityEnum.make(specialEvent.getPriority());
                } catch (Exception e) {
                }

                ((BAbstractSchedule)day).add(ScheduleUtils.BACNET_PRIORITY, bacPriorityEnum, Flags.HIDDEN);

                // Add the list of values created above to the special events BCompositeSchedule object
                if (schedule instanceof BNanoSchedule) {
                    // The selector decides on which days the timed values apply; the composite
                    // child is named after the escaped event name, so events sharing a name
                    // collide.
                    dailySchedule.setDays((BAbstractSchedule)day);
                    specialEventsSchedule.add(SlotPath.escape(specialEvent.getScheduleName()), dailySchedule);
                } else {
                    ((BNanoCalendar)schedule).add(SlotPath.escape(specialEvent.getScheduleName()), (BValue)day);
                }
            } catch (Exception e) {
                // Any failure, including a selector left null, skips this event only.
                e.printStackTrace();
            }
        }
    }

    /**
     * Values and metadata are walked by the same index, and each slot is found by the metadata's
     * slot id. The value is written first, then the flags and facets. initComplete is set only
     * when every value write succeeded; a slot that is not found is logged but does not block it.
     */
    public void updateNiagaraProperties(BNanoBaseComponent component){
        // Mismatched lists cannot be paired by position, so nothing is updated and initComplete is
        // not set.
        if(slotsValuesData == null || slotsMetaData == null
                || slotsValuesData.size() != slotsMetaData.size()){
            LOGGER.severe("[ObjectData.updateNiagaraProperties()]: SlotsMetaData or SlotsValuesData " +
                    "unavailable or invalid size.\n" +
                    "Skipping tree component flag & facet update.");
            return;
        }
        Slot slot;
        SlotMetaData slotMetaData;
        boolean needsRefresh = false;
        boolean valueUpdateSucceeded = true;
        // For example, with 10 entries where one slot id is unknown, the other 9 are updated and
        // init can still complete.
        for(int i = 0; i < slotsMetaData.size(); i++){
            slotMetaData = slotsMetaData.getSlotMetaData(i);
            // Get Slot
            slot = component.getNanoSlot(slotMetaData.getSlotId());
            // Slot ids come from the controller and may not exist on this component type.
            if(slot != null) {
                // Update Slot Value
                if(!updateNiagaraPropertyValue(component, slot, slotsValuesData.getSlotValueData(i),
                        dynamicChoiceRanges))
                    valueUpdateSucceeded = false;
                // Update Slot Definition (metadata)
                if(updateNiagaraSlotDef(component, slot, slotMetaData))
                    needsRefresh = true;

            } else {
                LOGGER.severe(String.format("[ObjectData.updateNiagaraProperties()]: Invalid SlotsMetaData:" +
                        " Slot with slotId=%d not found in component %s with global id=%d "
                        + ".\nSkipping update of this slot.",
                        slotMetaData.getSlotId(), component.getNanoName(), component.getGlobalIndex()));
            }
        }

        // One failed conversion, such as a value of the wrong boxed type, keeps the component
        // marked as not initialized.
        if(valueUpdateSucceeded)
            component.setInitComplete(true);
    }

    /**
     * Writes a decoded controller value into a slot, switching on the property's type access code.
     * Returns true when the value was written or already equivalent, and false for null where null
     * is not allowed, for unhandled codes and for failed conversions in the status branch.
     */
    public static boolean updateNiagaraPropertyValue(BNanoBaseComponent targetComponent,
                                                     Slot targetSlot,
                                                     Object nanoValue,
                                                     Map<String, BDynamicChoiceRange> dynamicChoiceRanges){
        // Only properties can hold values; a slot that is not a property returns false.
        if(!targetSlot.isProperty())
            return false;

        Property targetProp = targetSlot.asProperty();
        AttributeData nullableAttribute = targetComponent.getNanoAttribute(targetSlot, "nullable");
        // Null passes only when the slot's "nullable" attribute is "true" or the slot is a dynamic
        // choice type; any other null is logged and rejected.
        if(nanoValue == null && (nullableAttribute == null || nullableAttribute.getAttrValue().equals("true") == false) && targetProp.getType().is(BDynamicChoice.TYPE) == false && targetProp.getType().is(BStatusDynamicChoice.TYPE) == false){
            LOGGER.severe(String.format("BinaryApplicationParser.updateNiagaraPropertyValue()" +
                            ": Cannot update Niagara Component targetSlot '%s.%s' with a value of null. ." +
                            "\nSkipping value update.",
                    targetComponent.getNanoName(), targetSlot));
            return false;
        }
        // An accepted null keeps a default value with null status; for example a nullable numeric
        // slot gets 0.0 with BStatus.nullStatus.
        BStatus status = (nanoValue == null)? BStatus.nullStatus : BStatus.ok;
        switch(targetProp.getTypeAccess())
        {
            // This branch casts to Boolean and writes with setBoolean; null is rejected here even
            // on a nullable slot.
            case 0:
            {
                if(nanoValue == null)
                {
                    return false;
                }
                Boolean booleanValue  = (Boolean) nanoValue;
                targetComponent.setBoolean(targetProp, booleanValue);
                return true;
            }
            // Branches 2 to 6 follow the same pattern with Integer, Long, Float, Double and
            // String; a value of another boxed type throws ClassCastException, which these
            // branches do not catch.
            case 2:
            {
                if(nanoValue == null)
                    return false;
                Integer intValue = (Integer) nanoValue;
                targetComponent.setInt(targetProp, intValue);
                return true;
            }
            case 3:
            {
                if(nanoValue == null)
                    return false;
                Long longValue = (Long) nanoValue;
                targetComponent.setLong(targetProp, longValue);
                return true;
            }
            case 4:
            {
                if(nanoValue == null)
                    return false;
                Float floatValue = (Float) nanoValue;
                targetComponent.setFloat(targetProp, floatValue);
                return true;
            }
            case 5:
            {
                if(nanoValue == null)
                    return false;
                Double doubleValue = (Double) nanoValue;
                if (doubleValue != null) {
                    targetComponent.setDouble(targetProp, doubleValue);
                }
                return true;
            }
            case 6:
            {
                if(nanoValue == null)
                    return false;
                String stringValue = (String) nanoValue;
                targetComponent.setString(targetProp, stringValue);
                return true;
            }
            // Status-wrapped types are handled here; any exception in this branch is logged and
            // reported as false.
            case 7:
                try
                {
                    // The specific numeric types are tested before the generic ones, and each
                    // write happens only when the new value is not equivalent to the current one,
                    // so an unchanged value causes no set.
                    if(targetProp.getType().is(BNanoStatusNumeric.TYPE))
                    {
                        BNanoStatusNumeric currentValue = (BNanoStatusNumeric)(targetComponent.get(targetProp));
                        Double doubleValue = nanoValue != null ? ((Double) nanoValue).
                                doubleValue() : 0.0;
                        BNanoStatusNumeric newValue = new BNanoStatusNumeric(
                                doubleValue, status);
                        if(!currentValue.equivalent(newValue))
                        {
                            targetComponent.set(targetProp, newValue);
                        }
                    }
                    else if (targetProp.getType().is(BStatusNumeric.TYPE))
                    {
                        BStatusNumeric currentValue = (BStatusNumeric)(targetComponent.get(targetProp));
                        Double doubleValue = nanoValue != null ? ((Double) nanoValue).
                                doubleValue() : 0.0;
                        BStatusNumeric newValue = new BStatusNumeric(
                                doubleValue, status);
                        if(!currentValue.equivalent(newValue))
                        {
                            targetComponent.set(targetProp, newValue);
                        }
                    }
                    else if (targetProp.getType().is(BStatusEnum.TYPE))
                    {
                        BStatusEnum currentValue = (BStatusEnum)targetComponent.get(targetProp);
                        // Enum values arrive as Double and are truncated to an ordinal; for
                        // example 3.0 gives 3.
                        Integer intValue = nanoValue != null ? ((Double) nanoValue).intValue() : 0;
                        BStatusEnum newValue = new BStatusEnum(BDynamicEnum.make(
                                intValue), status);
                        if(!currentValue.equivalent(newValue))
                        {
                            targetComponent.set(targetProp, newValue);
                        }
                    }
                    else if (targetProp.getType().is(BStatusBoolean.TYPE))
                    {
                        BStatusBoolean currentValue = (BStatusBoolean)(targetComponent.get(targetProp));
                        Boolean booleanValue = nanoValue != null ? ((Boolean)
                                nanoValue).booleanValue() : false;
                        BStatusBoolean newValue = new BStatusBoolean(
                                booleanValue, status);
                        if(!currentValue.equivalent(newValue))
                        {
                            targetComponent.set(targetProp, newValue);
                        }
                    }
                    else if (targetProp.getType().is(BStatusString.TYPE))
                    {
                        BStatusString currentValue = (BStatusString)(targetComponent.get(targetProp));
                        String stringValue = nanoValue != null ? ((String)nanoValue) : "";
                        BStatusString newValue = new BStatusString(stringValue, status);
                        if(!currentValue.equivalent(newValue))
                        {
                            targetComponent.set(targetProp, newValue);
                        }
                    }
                    else if (targetProp.getType().is(BDynamicChoice.TYPE) || targetProp.getType().is(BStatusDynamicChoice.TYPE))
                    {
                        // The range is looked up in this order: by the "enumerated" attribute name
                        // with a leading "$:" removed in the parsed ranges, then as a child of the
                        // component with that name, then in the parsed ranges by slot id string,
                        // and finally as the range carried by the current value.
                        BDynamicChoiceRange rangeForSlot = null;
                        AttributeData enumeratedAttribute = targetComponent.getNanoAttribute(targetSlot, "enumerated");
                        // For example an attribute value "$:fanModes" yields the key "fanModes".
                        String dynamicChoiceName = (enumeratedAttribute != null)? enumeratedAttribute.getAttrValue().replaceFirst("\\$:", "").trim() : null;
                        if (dynamicChoiceName != null) {
                            // try to find the dynamic choice range for this property
                            // first try the look up table.
                            rangeForSlot = dynamicChoiceRanges.get(dynamicChoiceName);
                            // If the named child exists but is not a range, the cast below throws
                            // and the status branch returns false.
                            if (rangeForSlot == null) {
                                // If the lookup table fails, see if the range exists as a direct child of the component.
                                rangeForSlot = (BDynamicChoiceRange)(targetComponent.get(dynamicChoiceName));
                            }
                        }
                        if (rangeForSlot == null) {
                            // Ranges may also be keyed by the slot's nano id as text, for example
                            // "12".
                            String slotId = String.valueOf(targetComponent.getNanoSlotId(targetProp));
                            rangeForSlot = dynamicChoiceRanges.get(slotId);
                        }
                        if (rangeForSlot == null) {
                            // The fallback reuses whatever range the slot's current value already
                            // carries.
                            rangeForSlot = targetProp.getType().is(BDynamicChoice.TYPE)? ((BDynamicChoice) targetComponent.get(targetProp)).getRange()
                                    : ((BStatusDynamicChoice)targetComponent.get(targetProp)).getValue().getRange();
                        }
                        // Without any range the value falls back to BDynamicChoice.DEFAULT.
                        BDynamicChoice choiceValue = (rangeForSlot != null)? rangeForSlot.getChoiceForKey(nanoValue) : BDynamicChoice.DEFAULT;
                        if(targetProp.getType().is(BDynamicChoice.TYPE))
                        {
                            if(!targetComponent.get(targetProp).equivalent(choiceValue))
                            {
                                targetComponent.set(targetProp, choiceValue);
                            }
                        }
                        else
                        {
                            BStatusDynamicChoice newValue = new BStatusDynamicChoice(choiceValue, status);
                            if(!targetComponent.get(targetProp).equivalent(newValue))
                            {
                                targetComponent.set(targetProp, newValue);
                            }
                        }
                    }
                    // Also reached when the property type matches none of the tests above; nothing
                    // is written in that case.
                    return true;
                } catch (Exception e) {
                    LOGGER.severe(String.format("[ObjectData.updateNiagaraPropertyValue()]: Cannot" +
                                    " update Niagara Component targetSlot '%s.%s' with a value of '%s'. ."
                                    + "\nSkipping value update.",
                            targetComponent.getNanoName(), targetSlot, nanoValue));
                    return false;
                }
            // Access codes without a branch are logged and reported as false.
            default:
                LOGGER.severe(String.format("[ObjectData.updateNiagaraPropertyValue()]: Cannot " +
                                "update Niagara Component targetSlot '%s.%s' with a value of '%s'. ."
                                + "\nSkipping value update.",
                        targetComponent.getNanoName(), targetSlot, nanoValue));
                return false;
        }
    }

    /**
     * Flags are rebuilt from the slot's origin flags plus hidden and readonly from the metadata,
     * so a flag the controller stops sending reverts to its origin value. Facets are merged onto
     * the current ones, and later entries override earlier keys. Returns true only when the flags
     * changed; the facets are written every time.
     */
    public static boolean updateNiagaraSlotDef(BNanoBaseComponent targetComponent, Slot targetSlot,
                                               SlotMetaData metaData){
        int originFlags = targetComponent.getOriginFlags(targetSlot);
        // Starting from the origin flags is what makes flag removal work; for example origin 0
        // with hidden metadata gives HIDDEN, and the next update without hidden gives 0 again.
        int newFlags = originFlags;

        int currentFlags = targetComponent.getFlags(targetSlot);
        BFacets facets = targetComponent.getSlotFacets(targetSlot);

        if(metaData.getMetaDataFlags().isHidden()){
            newFlags = Flags.add(newFlags, Flags.HIDDEN);
        }
        if(metaData.getMetaDataFlags().isReadOnly()){
            newFlags = Flags.add(newFlags, Flags.READONLY);
        }
        if(metaData.getMetaDataFlags().isNullable()){
                // allowNull is merged only when the slot is nullable; a true value set earlier is
                // not cleared here, since the facets start from the current ones.
                facets = BFacets.make(facets, BFacets.make("allowNull", metaData.getMetaDataFlags().isNullable()));
        }

        // Precision is always written, followed by the metadata's own facets, which win on any
        // shared key.
        facets = BFacets.make(facets, BFacets.make("precision", metaData.getPrecision()));
        facets = BFacets.make(facets, metaData.asFacets());

        boolean changed = false;
        // Only a flag change counts toward the result, even when the facets changed.
        if (newFlags != currentFlags) {
            targetComponent.setFlags(targetSlot, newFlags);
            changed = true;
        }
        // The facets are written unconditionally, whether or not they differ from the current
        // ones.
        targetComponent.setFacets(targetSlot, facets);
        return changed;
    }

    /**
     * Prints only the header fields; the parsed elements are not included.
     */
    public String toDebugString() {
        StringBuffer sb = new StringBuffer();

        sb.append("Object Data           = " + getNanoName());
        sb.append("\n  TypeId            = " + getTypeId());
        sb.append("\n  GlobalIndex       = " + getGlobalIndex());
        sb.append("\n  ParentGlobalIndex = " + getParentGlobalIndex());
        sb.append("\n  PersistentId      = " + getPersistentId());

        return sb.toString();
    }

    /**
     * Each knob's link is described by the global indexes and nano slot ids of both its ends, and
     * then removed from its target component.
     */
    private void saveAndRemoveIncomingLinks(BNanoBaseComponent existingNiagaraComponent) {
        ArrayList<ExistingLinkData> linkDataList = new ArrayList<ExistingLinkData>();
        Knob[] knobs = existingNiagaraComponent.getKnobs();
        for (Knob knob : knobs) {
            // An incoming link will always exist as a knob on the target component.
            BLink link = knob.getLink();
            // The cast assumes the link target is a nano component, since its global index and
            // slot ids are needed.
            BNanoBaseComponent targetComponent = (BNanoBaseComponent) link.getTargetComponent();
            int sourceComponentGlobalIndex = existingNiagaraComponent.getGlobalIndex();
            int targetComponentGlobalIndex = targetComponent.getGlobalIndex();
            int sourceSlotId = existingNiagaraComponent.getNanoSlotId(link.getSourceSlot().asProperty());
            int targetSlotId = targetComponent.getNanoSlotId(link.getTargetSlot().asProperty());
            // Global indexes and slot ids are what ExistingLinkData uses to describe a link
            // independently of the station objects.
            BNanoLinkInfoArg linkInfoArg = new BNanoLinkInfoArg(sourceComponentGlobalIndex, sourceSlotId, targetComponentGlobalIndex, targetSlotId);
            linkDataList.add(ExistingLinkData.make(linkInfoArg));
            // Removed with the decoding context, the same context used when slots are added during
            // sync.
            targetComponent.remove(link.getPropertyInParent(), Context.decoding);
        }
    }

    /**
     * A PROPERTY_ADDED event is built by hand and delivered only to subscribers whose class is a
     * ProxyBroker or a subclass of it; other subscribers are skipped.
     */
    private void notifyPropertyAdded(BNanoBaseComponent component, Property slot) {
        Subscriber[] subscribers = component.getSubscribers();
        for(Subscriber subscriber : subscribers) {
            if ((ProxyBroker.class).isAssignableFrom(subscriber.getClass())) {
                BComponentEvent event = new BComponentEvent(BComponentEvent.PROPERTY_ADDED, component, slot, null);
                subscriber.event(event);
            }
        }
    }

    /**
     * Same delivery rule as above, for PROPERTY_REMOVED events.
     */
    private void notifyPropertyRemoved(BNanoBaseComponent component, Property slot) {
        Subscriber[] subscribers = component.getSubscribers();
        for(Subscriber subscriber : subscribers) {
            if ((ProxyBroker.class).isAssignableFrom(subscriber.getClass())) {
                BComponentEvent event = new BComponentEvent(BComponentEvent.PROPERTY_REMOVED, component, slot, null);
                subscriber.event(event);
            }
        }
    }

    /**
     * Same delivery rule, with the old name carried as a BString argument of the PROPERTY_RENAMED
     * event.
     */
    private void notifyPropertyRenamed(BNanoBaseComponent component, Property slot, String oldName) {
        Subscriber[] subscribers = component.getSubscribers();
        for(Subscriber subscriber : subscribers) {
            if ((ProxyBroker.class).isAssignableFrom(subscriber.getClass())) {
                BComponentEvent event = new BComponentEvent(BComponentEvent.PROPERTY_RENAMED, component, slot, BString.make(oldName));
                subscriber.event(event);
            }
        }
    }

    /**
     * Copies each extension slot onto the host as "e<id>_<name>", with a nano slot id placed after
     * the host's current maximum; for example host max 20 and extension ordinals 0, 1, 2 give 21,
     * 22, 23. An existing copy is kept only if its type and facets match. Actions are copied the
     * same way, and only the one registered in the host's action map stays visible.
     */
    public void addExtensionSlots(BNanoBaseComponent hostComponent, BNanoExtension addedExtension, Context ctx) {
        if (addedExtension == null) {
            return;
        }
        // The extension id used in the prefix comes from the extension itself, resolved against
        // the host.
        int extensionId = addedExtension.makeValidExtensionId(hostComponent);
        // Read once, before any slot is added, so each offset is taken from the same base.
        int maxParentSlotId = hostComponent.getMaxNanoSlotId();

        // The TreeMap orders the slots by ordinal, so new slot ids are given out in ascending
        // order.
        TreeMap<Integer, Property> extensionSlotsSortedById = new TreeMap<>(addedExtension.nanoSlotsByOrdinal);

        for(Map.Entry<Integer, Property> extensionSlotEntry : extensionSlotsSortedById.entrySet()){
            Property extensionProperty = extensionSlotEntry.getValue();
            BFacets extensionFacets = addedExtension.getSlotFacets(extensionProperty);
            int extensionSlotId = extensionSlotEntry.getKey() + maxParentSlotId + 1;
            extensionFacets = BFacets.make(extensionFacets, "nano_slotId",
                    BInteger.make(extensionSlotId));

            // For example extension 1 with property "setpoint" gives "e1_setpoint".
            String propName = "e" + extensionId + "_" + extensionProperty.getName();
            // A copy is placed on the host, so host and extension do not share the value object.
            BValue extensionPropVal = addedExtension.get(extensionProperty).newCopy();
            BValue parentPropVal = hostComponent.get(propName);
            // A leftover copy with another type or other facets, for example an old slot id, is
            // removed and added again.
            if (parentPropVal != null){
                if (!(parentPropVal.getType()).equals(extensionPropVal.getType()) ||
                      !hostComponent.getSlotFacets(hostComponent.getSlot(propName)).equivalent(extensionFacets)) {
                    hostComponent.remove(propName);
                    parentPropVal = null;
                }
            }
            if (parentPropVal == null){
                Property newProp = hostComponent.add(propName,
                        extensionPropVal,
                        addedExtension.getFlags(extensionProperty),
                        extensionFacets,
                        ctx);
                // The display name shows the property name without the "e<id>_" prefix.
                hostComponent.setDisplayName(newProp, BFormat.make(extensionProperty.getName()), null);
            }
        }
        // Actions are copied by name, and only a type mismatch forces them to be re-added.
        for (Map.Entry<String, Property> extensionActionEntry : addedExtension.nanoActionsByName.entrySet()) {
            Property extensionActionProp = extensionActionEntry.getValue();
            String actionName = extensionActionEntry.getKey();
            // Each action is a fresh copy and is cast to BNanoAction.
            BNanoAction extensionAction = addedExtension.get(extensionActionProp).newCopy().as(BNanoAction.class);
            String propName = "e" + extensionId + "_" + actionName;
            BValue parentAction = hostComponent.get(propName);
            Property parentActionProp = hostComponent.getProperty(propName);
            if (parentAction != null){
                if (!(parentAction.getType()).equals(extensionAction.getType())) {
                    hostComponent.remove(propName);
                    parentAction = null;
                }
            }
            if (parentAction == null){
                parentActionProp = hostComponent.add(propName,
                        extensionAction,
                        addedExtension.getFlags(extensionActionProp),
                        addedExtension.getSlotFacets(extensionActionProp),
                        null);
                hostComponent.setDisplayName(parentActionProp, BFormat.make(actionName), null);
            }

            // Only the action instance the host has registered for this name is shown; copies from
            // other extensions stay hidden, so each action name appears once.
            if (parentActionProp.equals(hostComponent.nanoActionsByName.get(actionName))) {
                hostComponent.setFlags(parentActionProp, hostComponent.getFlags(parentActionProp) & ~(Flags.HIDDEN));
            } else {
                hostComponent.setFlags(parentActionProp, hostComponent.getFlags(parentActionProp) | Flags.HIDDEN);
            }
        }
    }

    /**
     * Removes the extension's "e<id>_" slots and actions, then moves every extension with a higher
     * id down, renaming its prefixed properties and shifting their nano slot ids by the removed
     * extension's slot count. For example, removing id 1 with ordinals 0 to 3 gives a correction
     * of 4, so extension 2 becomes 1, "e2_x" becomes "e1_x" and slot id 30 becomes 26.
     */
    public void removeExtensionSlots(BNanoBaseComponent hostComponent, BNanoExtension removedExtension, Context ctx){
        int removedExtensionId = removedExtension.makeValidExtensionId(hostComponent);

        TreeMap<Integer, Property> extensionSlotsSortedById = new TreeMap<>(removedExtension.nanoSlotsByOrdinal);
        // The count is taken as the highest ordinal plus one, or 0 when the extension has no
        // slots.
        int slotIdCorrection = extensionSlotsSortedById.size() == 0? 0 : extensionSlotsSortedById.lastKey() + 1;

        for(Map.Entry<Integer, Property> extensionSlotEntry : extensionSlotsSortedById.entrySet()){
            String propName = "e" + removedExtensionId + "_" + extensionSlotEntry.getValue().getName();
            Property parentProp = hostComponent.getProperty(propName);
            if (parentProp != null) {
                hostComponent.remove(parentProp);
            }
        }
        for(Map.Entry<String, Property> extensionActionEntry : removedExtension.nanoActionsByName.entrySet()){
            String propName =  "e" + removedExtensionId + "_" + extensionActionEntry.getValue().getName();
            Property parentProp = hostComponent.getProperty(propName);
            if (parentProp != null) {
                hostComponent.remove(parentProp);
            }
        }
        // renumber the remaining extensions and their properties
        BNanoExtension[] existingExtensions = hostComponent.getChildren(BNanoExtension.class);
        // cycle through the existing extensions that are associated with the component and find any that have an ID higher than the removed Extension's ID.
        int updatedExtensions = 0;

        Property[] parentProperties = null;
        // The children are read after the removed extension's slots are gone, so only the
        // remaining extensions are renumbered.
        for(BNanoExtension existingExtension : existingExtensions){
            int existingExtensionId = existingExtension.getExtensionId();
            if(existingExtensionId > removedExtensionId){
                // Any properties with an ID higher than the removed extension's ID, need to be modified.
                int newId = removedExtensionId + updatedExtensions;
                // Ids are handed out in child order; for example ids 2 and 3, after removing 1,
                // become 1 and 2.
                updatedExtensions++;
                existingExtension.setExtensionId(newId);
                // Reloaded for every renumbered extension, because earlier renames change the
                // host's property list.
                parentProperties = hostComponent.getDynamicPropertiesArray();
                for (Property property : parentProperties){
                    String propertyName = property.getName();
                    // The trailing underscore keeps prefixes distinct, so "e1_" does not match
                    // "e10_x".
                    if(hostComponent.isNanoSlot(property) && propertyName.startsWith("e" + existingExtensionId + "_")){
                        hostComponent.rename(property, propertyName.replaceFirst("e" + existingExtensionId + "_",
                                "e" + newId + "_"), null);
                        hostComponent.setDisplayName(property,
                                BFormat.make(BNanoBaseComponent.getOriginNameFromProperty(property))
                                , ctx);
                        //old cached slotIds no longer correspond to the right slot!
                        int currentSlotId = hostComponent.getNanoSlotId(property);
                        // -1 means the property has no nano slot id, so it is left as it is.
                        if (currentSlotId > -1) {
                            hostComponent.replaceNanoSlotId(property, currentSlotId - slotIdCorrection);
                        }
                    }
                }
            }

            // Runs once per remaining extension, with a fresh property list, so cached actions are
            // re-pointed after each renumbering.
            parentProperties = hostComponent.getDynamicPropertiesArray();
            for(String extensionActionName: removedExtension.nanoActionsByName.keySet()){
                Property cachedActionProperty = hostComponent.nanoActionsByName.get(extensionActionName);
                // An action name whose cache entry is missing or still points to the removed
                // extension is re-pointed to the first matching action property left, and that
                // action is unhidden.
                if (cachedActionProperty == null || (cachedActionProperty != null &&
                        BNanoBaseComponent.getIdFromExtensionProperty(cachedActionProperty) == removedExtensionId)) {
                    // point it to the current version
                    for (Property actionProperty : parentProperties){
                        if(actionProperty.getType().is(BNanoAction.TYPE) &&
                                BNanoBaseComponent.getOriginNameFromProperty(actionProperty).equals(extensionActionName)){
                            hostComponent.nanoActionsByName.put(extensionActionName, actionProperty);
                            hostComponent.setFlags(actionProperty,
                                    hostComponent.getFlags(actionProperty) & ~(Flags.HIDDEN),
                                    ctx);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Renames every extension to its default property name, in ascending extension id order, and
     * reports whether any name changed. AtomicBoolean serves as a mutable flag, because a lambda
     * can only capture effectively final locals.
     */
    private boolean fixExtensionNames(BNanoBaseComponent hostComponent) {
        AtomicBoolean wasUpdated = new AtomicBoolean(false);
        BNanoExtension[] nanoExtensions = hostComponent.getChildren(BNanoExtension.class);
        Arrays.stream(nanoExtensions)
                .sorted(Comparator.comparing(BNanoExtension::getExtensionId))
                .forEach(nanoExtension -> {
                    Property prop = nanoExtension.getPropertyInParent();

                    // An extension not yet placed in a parent has no property and is skipped.
                    if(prop != null) {
                        String targetName = nanoExtension.getDefaultPropertyName(hostComponent);
                        if (!prop.getName().equals(targetName))
                        {
                            // Renamed without a context, unlike the decoding-context changes made
                            // elsewhere during sync.
                            hostComponent.rename(prop, targetName);
                            wasUpdated.set(true);
                        }
                    }
                });
        return wasUpdated.get();
    }

    /**
     * Compares the header fields, slot values and metadata, links, extensions and ranges; the
     * custom user data list is not part of equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared, so a subclass instance never equals an ObjectData.
        if (o == null || getClass() != o.getClass()) return false;
        ObjectData that = (ObjectData) o;
        return typeId == that.typeId && globalIndex == that.globalIndex
                && parentGlobalIndex == that.parentGlobalIndex
                && nanoName.equals(that.nanoName)
                && persistentId.equals(that.persistentId)
                && Objects.equals(slotsValuesData, that.slotsValuesData)
                && Objects.equals(slotsMetaData, that.slotsMetaData)
                && links.equals(that.links)
                && extensions.equals(that.extensions)
                && dynamicChoiceRanges.equals(that.dynamicChoiceRanges);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(typeId, nanoName, globalIndex, parentGlobalIndex,
                persistentId, slotsValuesData, slotsMetaData, links, extensions, dynamicChoiceRanges);
    }
}
