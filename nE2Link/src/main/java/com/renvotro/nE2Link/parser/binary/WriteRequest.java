/*
 * Turns a changed property of a nano component into a write request for the device. make resolves
 * the component's global index and the property's nano slot id, converts the new value with
 * toNanoValue, and stores all three under the WriteData marker. postRequest sends the form through
 * the remote Write call and builds a WriteResponse, which borrows getMessageArgs for its own text.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.ifnetclient.model.RemoteDevice;
import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.nE2Link.actions.BNanoPropertyChangedArg;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

public class WriteRequest
        extends AbstractNanoRequest {

    private WriteRequest(BNe2DeviceExt ne2DeviceExt,
                         BNanoPropertyChangedArg clientRequestData,
                         SerializableForm requestData) {
        super(ne2DeviceExt, clientRequestData, requestData);
    }

    /**
     * Sends the pending value of the changed property, addressed by global index and nano slot id.
     */
    public static WriteRequest make(BNe2DeviceExt ne2DeviceExt, BNanoPropertyChangedArg changedArg) {
        BNanoBaseComponent component = changedArg.getSourceComponent();
        int slotId = component.getNanoSlotId(changedArg.getChangedProperty());
        // Both the index and the slot id are cast to short, so values above 32767 wrap to
        // negatives.
        return new WriteRequest(ne2DeviceExt, changedArg, new SerializableForm(DataMarker.WriteData,
                new Object[]{(short) component.getGlobalIndex(), (short) slotId, toNanoValue(changedArg.getNewValue())}));
    }

    @Override
    public BNanoPropertyChangedArg getClientRequestData() {
        return (BNanoPropertyChangedArg) super.getClientRequestData();
    }

    @Override
    public WriteResponse postRequest(RemoteDevice remoteDevice) {
        return post(remoteDevice, form -> remoteDevice.Remote.Write(form), WriteResponse::make, WriteResponse::parse);
    }

    @Override
    public String getLocalizedMessage() {
        return LEX.getText("WRITE_REQUEST", getMessageArgs());
    }

    Object[] getMessageArgs() {
        return new Object[]{getClientRequestData().getSourceComponent().getNanoName(),
                getClientRequestData().getChangedProperty().getName(),
                ((SerializableForm) getRequestData()).data[2]};
    }

    @Override
    protected boolean isResponseMalformed(List<SerializableForm> response) {
        // A write must be answered by exactly one item.
        return super.isResponseMalformed(response) || response.size() != 1;
    }
}
