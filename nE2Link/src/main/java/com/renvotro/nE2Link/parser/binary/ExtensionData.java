/*
 * Identifies one extension on a device object by its type id and its extension id. parse reads the
 * two ids from an ExtensionData form, make packs them from a station extension, and
 * createNiagaraNanoExtension turns them back into a station component by copying the library
 * template of the type. equals and hashCode cover both ids, so device and station extensions can
 * be compared.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.BNanoExtension;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.Objects;

/**
 * One extension of a device object: its type id and its extension id on the host.
 */
public class ExtensionData
        extends AbstractNanoData {

    private final int typeId;
    private final int extensionId;

    private ExtensionData(SerializableForm form) {
        super(form);
        typeId = toIndex(form.data[0]);
        extensionId = toIndex(form.data[1]);
    }

    public static ExtensionData parse(SerializableForm serializedExtension) {
        if (serializedExtension.marker != DataMarker.ExtensionData) {
            LOGGER.severe(String.format("[ExtensionData.parse()]: Unexpected Data type: Expected marker: '%s', " +
                    "Received marker: '%s'.\nSkipping data processing.", DataMarker.ExtensionData, serializedExtension.marker));
            return null;
        }
        return new ExtensionData(serializedExtension);
    }

    public static ExtensionData make(BNanoExtension extension) {
        // Both ids are narrowed to short, so values above 32767 wrap negative.
        return new ExtensionData(new SerializableForm(DataMarker.ExtensionData,
                new Object[]{(short) extension.getTypeId(), (short) extension.getExtensionId()}));
    }

    /**
     * A copy of the library template of this type carrying this extension id, or null when the type
     * id is in no library.
     */
    public BNanoExtension createNiagaraNanoExtension(BNe2DeviceExt ne2DeviceExt) {
        // The type id keys the libraries' component cache; a missing entry or one that is not an
        // extension gives null.
        BNanoBaseComponent template = ne2DeviceExt.getLibraries().getLibraryComponentsCache().get(typeId);
        if (!(template instanceof BNanoExtension)) {
            return null;
        }
        // A copy is made so that the template stays unchanged in its library and each extension
        // carries its own id.
        BNanoExtension extension = (BNanoExtension) template.newCopy();
        extension.setExtensionId(extensionId);
        return extension;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getExtensionId() {
        return extensionId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ExtensionData)) return false;
        ExtensionData that = (ExtensionData) o;
        // Two extensions of the same type on one host differ only by extension id.
        return typeId == that.typeId && extensionId == that.extensionId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(typeId, extensionId);
    }
}
