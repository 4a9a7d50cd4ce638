/*
 * Represents one link as three numbers so that device links and station links can be matched.
 * parse reads them from an ExistingLinkData form, while the make overloads build the same form
 * from raw numbers, from a station BLink or from a link info argument. equals and hashCode use
 * only the three numbers, so instances from different sources compare equal when they describe the
 * same link and can serve as set or map keys.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.actions.BNanoLinkInfoArg;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.Objects;

import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;

/**
 * A link on the device into the object that carries it: source object (global index), source slot
 * id and target slot id. Links of the device and of the station are compared by these three.
 */
public class ExistingLinkData
        extends AbstractNanoData {

    /**
     * Read through toIndex from the form; make(BLink) leaves -1 where a side cannot be resolved.
     */
    private final int sourceObjectId;
    private final int sourceSlotId;
    private final int targetSlotId;

    private ExistingLinkData(SerializableForm form) {
        super(form);
        // The positions 0, 1, 2 must match the array order that make writes.
        sourceObjectId = toIndex(form.data[0]);
        sourceSlotId = toIndex(form.data[1]);
        targetSlotId = toIndex(form.data[2]);
    }

    public static ExistingLinkData parse(SerializableForm serializedLink) {
        if (serializedLink.marker != DataMarker.ExistingLinkData) {
            LOGGER.severe(String.format("[ExistingLinkData.parse()]: Unexpected Data type: Expected marker: '%s', " +
                    "Received marker: '%s'.\nSkipping data processing.", DataMarker.ExistingLinkData, serializedLink.marker));
            return null;
        }
        return new ExistingLinkData(serializedLink);
    }

    public static ExistingLinkData make(int sourceObjectId, int sourceSlotId, int targetSlotId) {
        // Values are narrowed to short; -1 survives the cast, but values above 32767 wrap
        // negative.
        return new ExistingLinkData(new SerializableForm(DataMarker.ExistingLinkData,
                new Object[]{(short) sourceObjectId, (short) sourceSlotId, (short) targetSlotId}));
    }

    /**
     * The device form of a station link; a source that is no nano component gives -1s.
     */
    public static ExistingLinkData make(BLink link) {
        // The -1 defaults mark a side that is not a nano component or could not be resolved; such
        // a link only equals another with the same -1 fields.
        int sourceObjectId = -1;
        int sourceSlotId = -1;
        int targetSlotId = -1;
        // Only resolving the source is guarded; an exception while resolving the target reaches
        // the caller.
        try {
            BComponent source = link.getSourceComponent();
            if (source instanceof BNanoBaseComponent) {
                sourceObjectId = ((BNanoBaseComponent) source).getGlobalIndex();
                sourceSlotId = ((BNanoBaseComponent) source).getNanoSlotId(link.getSourceSlotName());
            }
        } catch (Exception e) {
            // an unresolvable source stays -1
        }
        BComponent target = link.getTargetComponent();
        // A target that is not a nano component keeps targetSlotId at -1.
        if (target instanceof BNanoBaseComponent) {
            targetSlotId = ((BNanoBaseComponent) target).getNanoSlotId(link.getTargetSlotName());
        }
        return make(sourceObjectId, sourceSlotId, targetSlotId);
    }

    public static ExistingLinkData make(BNanoLinkInfoArg linkInfo) {
        return make(linkInfo.getSourceComponentGlobalIndex(), linkInfo.getSourceSlotId(), linkInfo.getTargetSlotId());
    }

    public int getSourceObjectId() {
        return sourceObjectId;
    }

    public int getSourceSlotId() {
        return sourceSlotId;
    }

    public int getTargetSlotId() {
        return targetSlotId;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also makes null unequal.
        if (!(o instanceof ExistingLinkData)) return false;
        ExistingLinkData that = (ExistingLinkData) o;
        return sourceObjectId == that.sourceObjectId && sourceSlotId == that.sourceSlotId && targetSlotId == that.targetSlotId;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal links fall into the same
        // bucket.
        return Objects.hash(sourceObjectId, sourceSlotId, targetSlotId);
    }
}
