/*
 * Applies device-side tree changes to the local component tree. updateNiagaraTree first detaches
 * each removed object and drops its descendants from the device extension's component cache. It
 * then parses each ObjectData child and, by cache lookup on its global index, creates, moves or
 * updates the matching component. It asks the device extension to refresh the workbench UI only
 * when something changed and the application is not loading.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;

/**
 * Tree changes the device made by itself: the global indices of removed objects (data) and the
 * records of added, moved or changed objects (ObjectData children, parents first).
 */
public class TreeData
        extends AbstractNanoData {

    private TreeData(SerializableForm serializedTreeData) {
        super(serializedTreeData);
    }

    public static TreeData parse(SerializableForm serializedTreeData) {
        // A wrong marker is logged and gives null, which the caller must handle.
        if (serializedTreeData.marker != DataMarker.TreeData) {
            LOGGER.severe(String.format("[TreeData.parse()]: Unexpected Data type: Expected marker: '%s', " +
                    "Received marker: '%s'.\nSkipping data processing.", DataMarker.TreeData, serializedTreeData.marker));
            return null;
        }
        return new TreeData(serializedTreeData);
    }

    /**
     * Removes the removed objects (with their subtrees), then creates the unknown objects, moves
     * the known ones whose parent changed and updates the others. Changes are made with
     * Context.decoding, so nothing is sent back to the device.
     */
    public void updateNiagaraTree(BNe2DeviceExt ne2DeviceExt) {
        BNe2DeviceExt.ComponentCache cache = ne2DeviceExt.getComponentCache();
        boolean changed = false;
        // Each data entry is a global index; indices not in the cache are skipped without marking
        // a change.
        for (Object removedIndex : getSerializableForm().data) {
            BNanoBaseComponent removed = cache.get(toIndex(removedIndex));
            if (removed != null) {
                // The removed component leaves its parent first, so its subtree is gone from the
                // tree before the cache is cleared.
                detach(removed);
                // Each nano descendant returned is dropped from the cache, so later lookups by
                // their indices find nothing.
                for (BNanoBaseComponent component : removed.getDescendants(BNanoBaseComponent.class, true, false)) {
                    cache.remove(component);
                }
                changed = true;
            }
        }
        // Objects are handled in the order received, so a parent created earlier in this loop is
        // already in the cache when a child that follows it is handled.
        for (SerializableForm serializedObject : getSerializableForm().elements.toSerializableForms()) {
            ObjectData objectData = ObjectData.parse(serializedObject, ne2DeviceExt);
            // A record that fails to parse is skipped, and the rest still apply.
            if (objectData == null) {
                continue;
            }
            BNanoBaseComponent component = cache.get(objectData.getGlobalIndex());
            if (component == null) {
                // An index not in the cache means the object is new to this side.
                objectData.createNiagaraComponent(ne2DeviceExt);
            } else if (component.getParentGlobalIndex() != objectData.getParentGlobalIndex()) {
                // A component whose parent index changed is detached before its record is applied,
                // then attached again under its new parent.
                detach(component);
                objectData.updateNiagaraComponent(ne2DeviceExt, component, true);
                BNanoBaseComponent parent = cache.getValidParent(component);
                // If no valid parent is found, the component stays detached.
                if (parent != null) {
                    parent.add(component.getDefaultPropertyName(), component,
                            component.isInvisibleInTree() ? Flags.HIDDEN : 0, Context.decoding);
                }
            } else {
                // With the same parent, the component is updated in place.
                objectData.updateNiagaraComponent(ne2DeviceExt, component, true);
            }
            // Any record that parsed counts as a change, even if no value differs.
            changed = true;
        }
        // The UI refresh is skipped while the application is loading, even when changes were made.
        if (changed && !ne2DeviceExt.getApplicationIsLoading()) {
            ne2DeviceExt.doUpdateWbUi(ne2DeviceExt);
        }
    }

    private static void detach(BNanoBaseComponent component) {
        BComplex parent = component.getParent();
        // A component whose parent is null or not a BComponent is left where it is.
        if (parent instanceof BComponent) {
            ((BComponent) parent).remove(component.getPropertyInParent(), Context.decoding);
        }
    }
}
