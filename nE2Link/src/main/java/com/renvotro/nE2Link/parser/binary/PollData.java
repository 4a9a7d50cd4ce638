package com.renvotro.nE2Link.parser.binary;

import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.Collections;

import javax.baja.sys.Property;

/**
 * Current slot values of one device object, from a Poll, Subscribe or Write answer: the object's
 * global index with a SlotsValuesData and a SlotsMetaData child (value i belongs to metadata i).
 */
public class PollData
        extends AbstractNanoData {

    private final int globalIndex;
    private SlotsValuesData slotsValuesData;
    private SlotsMetaData slotsMetaData;

    private PollData(SerializableForm serializedPollData) {
        super(serializedPollData);
        globalIndex = toIndex(serializedPollData.data[0]);
        for (SerializableForm element : serializedPollData.elements.toSerializableForms()) {
            if (element.marker == DataMarker.SlotsValuesData) {
                slotsValuesData = SlotsValuesData.parse(element);
            } else if (element.marker == DataMarker.SlotsMetaData) {
                slotsMetaData = SlotsMetaData.parse(element);
            }
        }
    }

    public static PollData parse(SerializableForm serializedPollData) {
        if (serializedPollData.marker != DataMarker.PollData) {
            LOGGER.severe(String.format("[PollData.parse()]: Unexpected Data type: Expected marker: '%s', " +
                    "Received marker: '%s'.\nSkipping data processing.", DataMarker.PollData, serializedPollData.marker));
            return null;
        }
        try {
            return new PollData(serializedPollData);
        } catch (Exception e) {
            LOGGER.severe("[PollData.parse()]: Malformed poll data: " + e);
            return null;
        }
    }

    /**
     * Writes each value to the slot its metadata names on the cached component with this global
     * index, and applies the metadata to that slot. Unknown objects and slots are skipped.
     */
    public void updateNiagaraComponent(BNe2DeviceExt ne2DeviceExt) {
        BNanoBaseComponent component = ne2DeviceExt.getComponentCache().get(globalIndex);
        if (component == null || slotsValuesData == null || slotsMetaData == null
                || slotsValuesData.size() != slotsMetaData.size()) {
            LOGGER.fine("[PollData.updateNiagaraComponent()]: No component or invalid values for globalIndex " + globalIndex);
            return;
        }
        for (int i = 0; i < slotsMetaData.size(); i++) {
            SlotMetaData slotMetaData = slotsMetaData.getSlotMetaData(i);
            Property slot = component.getNanoSlot(slotMetaData.getSlotId());
            if (slot != null) {
                ObjectData.updateNiagaraPropertyValue(component, slot, slotsValuesData.getSlotValueData(i), Collections.emptyMap());
                ObjectData.updateNiagaraSlotDef(component, slot, slotMetaData);
            }
        }
    }
}
