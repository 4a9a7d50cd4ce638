/*
 * Holds the ordered raw values of an object's slots, copied from a SlotsValuesData form so that
 * PollData can pair each with its metadata by index.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.Arrays;

/**
 * The ordered raw values of an object's slots: value i belongs to the slot of SlotsMetaData entry i.
 */
public class SlotsValuesData
        extends AbstractNanoData {

    private final Object[] values;

    private SlotsValuesData(SerializableForm serializedSlotsValues) {
        super(serializedSlotsValues);
        // The data array is copied, so later changes to the form's array do not reach this object;
        // the elements themselves are shared.
        values = serializedSlotsValues.data.clone();
    }

    public static SlotsValuesData parse(SerializableForm serializedSlotsValues) {
        DataMarker marker = serializedSlotsValues.marker;
        // A wrong marker is logged and gives null, so callers must handle a missing value set.
        if (marker != DataMarker.SlotsValuesData) {
            LOGGER.severe(String.format("[SlotsValuesData.parse()]: Unexpected Data type: Expected marker: '%s', " +
                    "Received marker: '%s'.\nSkipping data processing.", DataMarker.SlotsValuesData, marker));
            return null;
        }
        return new SlotsValuesData(serializedSlotsValues);
    }

    public int size() {
        return values.length;
    }

    public Object getSlotValueData(int index) {
        // An index outside 0 to size() - 1 throws ArrayIndexOutOfBoundsException.
        return values[index];
    }

    @Override
    public boolean equals(Object o) {
        // Equality is element-wise over the values, so two objects parsed from equal data are
        // equal whatever their forms.
        return o instanceof SlotsValuesData && Arrays.equals(values, ((SlotsValuesData) o).values);
    }

    @Override
    public int hashCode() {
        // The hash code agrees with equals because it uses the same array.
        return Arrays.hashCode(values);
    }
}
