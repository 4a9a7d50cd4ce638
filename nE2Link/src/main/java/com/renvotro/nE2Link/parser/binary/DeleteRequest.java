/*
 * Builds and sends the request that deletes one object on the device, identified by the
 * component's global index in a DeleteData form. postRequest routes it to the remote Delete call
 * with DeleteResponse's factories, and a reply must hold exactly one form beyond the base check.
 * The component's nano name supplies the message arguments for the request and its response.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.ifnetclient.model.RemoteDevice;
import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

public class DeleteRequest
        extends AbstractNanoRequest {

    private DeleteRequest(BNe2DeviceExt ne2DeviceExt,
                          BNanoBaseComponent clientRequestData,
                          SerializableForm requestData) {
        super(ne2DeviceExt, clientRequestData, requestData);
    }

    /**
     * Deletes the object with the component's global index, with its subtree, on the device.
     */
    public static DeleteRequest make(BNe2DeviceExt ne2DeviceExt, BNanoBaseComponent component) {
        // The global index is narrowed to short; an index above 32767 wraps to a negative number.
        return new DeleteRequest(ne2DeviceExt, component,
                new SerializableForm(DataMarker.DeleteData, new Object[]{(short) component.getGlobalIndex()}));
    }

    @Override
    public BNanoBaseComponent getClientRequestData() {
        return (BNanoBaseComponent) super.getClientRequestData();
    }

    @Override
    public DeleteResponse postRequest(RemoteDevice remoteDevice) {
        return post(remoteDevice, form -> remoteDevice.Remote.Delete(form), DeleteResponse::make, DeleteResponse::parse);
    }

    @Override
    public String getLocalizedMessage() {
        return LEX.getText("DELETE_REQUEST", getMessageArgs());
    }

    Object[] getMessageArgs() {
        // Package-private because DeleteResponse builds its message from the same argument.
        return new Object[]{getClientRequestData().getNanoName()};
    }

    @Override
    protected boolean isResponseMalformed(List<SerializableForm> response) {
        // Exactly one form is expected, the acknowledgement.
        return super.isResponseMalformed(response) || response.size() != 1;
    }
}
