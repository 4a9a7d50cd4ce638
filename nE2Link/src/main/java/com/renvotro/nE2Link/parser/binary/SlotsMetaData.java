/*
 * Reads a SlotsMetaData block. parse checks the marker, then the constructor turns each element of
 * the data array, which must be a Number, into a SlotMetaData built from its long value. The list
 * keeps the array's order, so index i gives the i-th element's meta data. Equality and hashing
 * compare the list element by element, using SlotMetaData's own equality on precision, slot id and
 * flags.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Stores the meta-data for each slot (id, precision)
 *
 */
public class SlotsMetaData
        extends AbstractNanoData {

    /**
     * The slot meta-data list
     */
    private ArrayList<SlotMetaData> _slotsMetaData = new ArrayList<>();

    private SlotsMetaData(SerializableForm serializedSlotsMetaData) {
        super(serializedSlotsMetaData);
        // A non-Number element throws ClassCastException out of the constructor and so out of
        // parse, and a null element throws NullPointerException. An empty data array gives size 0.
        for (int i = 0; i < serializedSlotsMetaData.data.length; i++) {
            SlotMetaData slotMetaData =
                    new SlotMetaData(
                            ((Number) serializedSlotsMetaData.data[i]).longValue());
            _slotsMetaData.add(slotMetaData);
        }
    }

    public static SlotsMetaData parse(SerializableForm serializedSlotsMetaData) {
        DataMarker marker = serializedSlotsMetaData.marker;
        // Any marker other than SlotsMetaData is logged and yields null.
        if (marker.getValue() != DataMarker.SlotsMetaData.getValue()) {
            LOGGER.severe(String.format("[SlotsMetaData.parse())]:: " +
                            "Unexpected Data type: Expected marker: '%s', Received marker: '%s'.\n" +
                            "Skipping data processing.",
                    DataMarker.SlotsMetaData,
                    marker)
            );
            return null;
        }
        return new SlotsMetaData(serializedSlotsMetaData);
    }

    public int size() {
        return _slotsMetaData.size();
    }

    public SlotMetaData getSlotMetaData(int index) {
        // Indices follow the data array order; an index outside 0..size()-1 throws
        // IndexOutOfBoundsException from the list.
        return _slotsMetaData.get(index);
    }

    public SlotMetaData[] getSlotsMetaData() {
        // Builds a new array on each call, so resizing or reassigning it leaves the stored list
        // unchanged, though the SlotMetaData objects are shared.
        return _slotsMetaData.toArray(new SlotMetaData[0]);
    }

    public String toDebugString() {
        StringBuffer sb = new StringBuffer();
        sb.append("SlotsMetaData :");
        for (SlotMetaData slotMetaData : _slotsMetaData) {
            // Only slot ids are printed; precision and flags are left out.
            sb.append("\n  SlotId            = " + slotMetaData.getSlotId());
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        SlotsMetaData that = (SlotsMetaData) o;
        // List equality needs the same size and equal elements in the same order, so the same meta
        // data in another order is not equal.
        return Objects.equals(_slotsMetaData, that._slotsMetaData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_slotsMetaData);
    }

    @Override
    public String toString() {
        return "SlotsMetaData{" +
                "slotsMetaData=" + _slotsMetaData +
                '}';
    }
}
