// Replacement of the nE2 controller's client library (serialization): one tagged wire record.
package com.renvotro.serialization;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SerializableForm implements Serializable {
    public DataMarker marker;
    public Object[] data;
    public final Elements elements = new Elements();

    public SerializableForm(DataMarker marker, Object[] data) {
        this.marker = marker;
        this.data = data == null ? new Object[0] : data;
    }

    @Override
    public String toString() {
        return marker + Arrays.deepToString(data) + (elements.list.isEmpty() ? "" : elements.list.toString());
    }

    /** The nested child forms of a form. */
    public static class Elements implements Serializable {
        private final ArrayList<SerializableForm> list = new ArrayList<>();

        public List<SerializableForm> toSerializableForms() { return list; }

        public Elements add(SerializableForm child) {
            list.add(child);
            return this;
        }
    }
}
