package com.renvotro.nE2Link.parser.binary;

import com.renvotro.nE2Link.BLibrary;
import com.renvotro.nE2Link.BNanoApplication;
import com.renvotro.nE2Link.BNanoApplicationContainer;
import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.BNanoComponent;
import com.renvotro.nE2Link.BNanoContainer;
import com.renvotro.nE2Link.BNanoEquipment;
import com.renvotro.nE2Link.BNanoExtension;
import com.renvotro.nE2Link.BNanoFolder;
import com.renvotro.nE2Link.BNanoInterfaces;
import com.renvotro.nE2Link.BNanoLogService;
import com.renvotro.nE2Link.BNanoNetworkContainer;
import com.renvotro.nE2Link.BNanoSpecializedContainer;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.logging.Logger;

import javax.baja.naming.SlotPath;

/**
 * Turns the device's Schema() answer into libraries of template components and its Tree() answer
 * into the station's nano component tree.
 */
public class BinaryApplicationParser {

    public static final Logger LOGGER = Logger.getLogger("nE2Link");

    /**
     * The Niagara class of a nano type, looked up by its type name and then by its base name;
     * any other type is a BNanoComponent.
     */
    private static final Map<String, Supplier<BNanoBaseComponent>> CLASSES = Map.of(
            "Framework.Core.Extension", BNanoExtension::new,
            "Framework.Core.Container", BNanoContainer::new,
            "Framework.Core.NetworkContainer", BNanoNetworkContainer::new,
            "Framework.Core.SpecializedContainer", BNanoSpecializedContainer::new,
            "Framework.Core.ApplicationContainer", BNanoApplicationContainer::new,
            "Framework.Core.Application", BNanoApplication::new,
            "Framework.Core.Folder", BNanoFolder::new,
            "Framework.Core.Equipment", BNanoEquipment::new,
            "Framework.Core.Interfaces", BNanoInterfaces::new,
            "Framework.Core.SystemServices.LogService", BNanoLogService::new);

    /**
     * One BLibrary per LibraryData form, holding a template component for each of its component
     * types, with the type's slots.
     */
    public static BLibrary[] parseLibraries(List<SerializableForm> schemaData) {
        List<BLibrary> libraries = new ArrayList<>();
        for (SerializableForm serializedLibrary : schemaData) {
            if (serializedLibrary.marker != DataMarker.LibraryData) {
                LOGGER.severe("[BinaryApplicationParser.parseLibraries()]: Unexpected Data type: marker: '"
                        + serializedLibrary.marker + "'.\nSkipping data processing.");
                continue;
            }
            int libraryId = AbstractNanoData.toIndex(serializedLibrary.data[0]);
            BLibrary library = new BLibrary(libraryId, String.valueOf(serializedLibrary.data[1]),
                    String.valueOf(serializedLibrary.data[2]));
            for (SerializableForm serializedType : serializedLibrary.elements.toSerializableForms()) {
                BNanoBaseComponent component = makeLibraryComponent(libraryId, serializedType);
                if (component != null) {
                    library.add(SlotPath.escape(component.getNanoName()), component);
                }
            }
            libraries.add(library);
        }
        return libraries.toArray(new BLibrary[0]);
    }

    /**
     * The template of one ComponentTypeData form: {typeId, type name, base name, interfaces,
     * assembly info, attributes} with the slot schemas as elements.
     */
    private static BNanoBaseComponent makeLibraryComponent(int libraryId, SerializableForm serializedType) {
        if (serializedType.marker != DataMarker.ComponentTypeData) {
            LOGGER.severe("[BinaryApplicationParser.parseLibraries()]: Unexpected Data type: marker: '"
                    + serializedType.marker + "'.\nSkipping component type.");
            return null;
        }
        Object[] data = serializedType.data;
        String typeName = String.valueOf(data[1]);
        String baseName = String.valueOf(data[2]);
        Supplier<BNanoBaseComponent> niagaraClass = CLASSES.getOrDefault(typeName, CLASSES.get(baseName));
        BNanoBaseComponent component = niagaraClass == null ? new BNanoComponent() : niagaraClass.get();
        component.setIsLibraryComponent(true);
        component.setLibraryId(libraryId);
        component.setTypeId(AbstractNanoData.toIndex(data[0]));
        component.setNanoName(typeName);
        component.setOriginNameFromLibrary(typeName);
        component.setBaseName(baseName);
        component.setInterfaces(String.valueOf(data[3]));
        component.setAssemblyInfo(String.valueOf(data[4]));
        Attributes attributes = Attributes.parse(data.length > 5 ? data[5] : null);
        component.setComponentFacets(attributes.getAttributesAsFacets());
        if (component instanceof BNanoExtension) {
            BNanoExtension extension = (BNanoExtension) component;
            extension.setCompatibleComponents(attributes.getAttributeValue("compatibleComponents", ""));
            extension.setIsMultipleAllowed(Boolean.parseBoolean(attributes.getAttributeValue("isMultipleAllowed", "false")));
        }
        Slots.addNanoSlots(serializedType.elements.toSerializableForms(), component);
        return component;
    }

    /**
     * Creates a component for every ObjectData form (parents before children) from the library
     * templates, adding each under its parent and queuing its links in the extension's link cache.
     * Returns the root (the object without parent), or null. A failing object is logged and
     * skipped.
     */
    public static BNanoBaseComponent parseTree(List<SerializableForm> treeData, BNe2DeviceExt ne2DeviceExt) {
        BNanoBaseComponent root = null;
        if (treeData == null) {
            return null;
        }
        for (SerializableForm serializedObject : treeData) {
            try {
                ObjectData objectData = ObjectData.parse(serializedObject, ne2DeviceExt);
                BNanoBaseComponent component = objectData == null ? null : objectData.createNiagaraComponent(ne2DeviceExt);
                if (root == null && component != null && objectData.getParentGlobalIndex() == -1) {
                    root = component;
                }
            } catch (Exception e) {
                LOGGER.severe("[BinaryApplicationParser.parseTree()]: Failed to create component: " + e);
            }
        }
        return root;
    }
}
