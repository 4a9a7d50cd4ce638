package com.renvotro.nE2Link.parser.binary;

import com.renvotro.ifnetclient.model.RemoteDevice;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.nE2Link.actions.BNanoLinkInfoArg;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

public class UnlinkRequest
        extends AbstractNanoRequest {

    private UnlinkRequest(BNe2DeviceExt ne2DeviceExt,
                          BNanoLinkInfoArg clientRequestData,
                          SerializableForm requestData) {
        super(ne2DeviceExt, clientRequestData, requestData);
    }

    /**
     * Deletes the link on the device: the target object's global index followed by the link as the
     * target holds it (source object, source slot id, target slot id).
     */
    public static UnlinkRequest make(BNe2DeviceExt ne2DeviceExt, BNanoLinkInfoArg linkInfo) {
        return new UnlinkRequest(ne2DeviceExt, linkInfo, new SerializableForm(DataMarker.LinkData, new Object[]{
                (short) linkInfo.getTargetComponentGlobalIndex(), (short) linkInfo.getSourceComponentGlobalIndex(),
                (short) linkInfo.getSourceSlotId(), (short) linkInfo.getTargetSlotId()}));
    }

    @Override
    public BNanoLinkInfoArg getClientRequestData() {
        return (BNanoLinkInfoArg) super.getClientRequestData();
    }

    @Override
    public UnlinkResponse postRequest(RemoteDevice remoteDevice) {
        return post(remoteDevice, form -> remoteDevice.Remote.Unlink(form), UnlinkResponse::make, UnlinkResponse::parse);
    }

    @Override
    public String getLocalizedMessage() {
        return LEX.getText("UNLINK_REQUEST", getMessageArgs());
    }

    /** Source global index, source slot id, target global index, target slot id. */
    Object[] getMessageArgs() {
        Object[] data = ((SerializableForm) getRequestData()).data;
        return new Object[]{data[1], data[2], data[0], data[3]};
    }

    @Override
    protected boolean isResponseMalformed(List<SerializableForm> response) {
        return super.isResponseMalformed(response) || response.size() != 1;
    }
}
