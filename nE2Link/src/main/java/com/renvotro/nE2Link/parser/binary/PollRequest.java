/*
 * Builds and sends the periodic poll, whose answer PollResponse parses into value, object and tree
 * items.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.ifnetclient.model.RemoteDevice;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

public class PollRequest
        extends AbstractNanoRequest {

    private PollRequest(BNe2DeviceExt ne2DeviceExt,
                        SerializableForm requestData) {
        // A poll has no client-side argument, so the client request data is null.
        super(ne2DeviceExt, null, requestData);
    }

    /**
     * Asks the device for what changed since the last poll: values of subscribed objects, object
     * records and the tree.
     */
    public static PollRequest make(BNe2DeviceExt ne2DeviceExt) {
        // The form carries only the PollData marker, with no data values.
        return new PollRequest(ne2DeviceExt, new SerializableForm(DataMarker.PollData, new Object[0]));
    }

    @Override
    public PollResponse postRequest(RemoteDevice remoteDevice) {
        return post(remoteDevice, form -> remoteDevice.Remote.Poll(form), PollResponse::make, PollResponse::parse);
    }

    @Override
    public String getLocalizedMessage() {
        // The message takes no arguments because the request names no object.
        return LEX.getText("POLL_REQUEST");
    }
}
