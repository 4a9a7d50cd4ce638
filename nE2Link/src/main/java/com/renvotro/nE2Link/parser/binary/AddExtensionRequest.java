/*
 * Builds and sends the request that adds an extension to a nano object on the device. make encodes
 * an AddExtensionData form holding the host's global index and the extension's type id, and keeps
 * the BNanoAddExtensionArg for messages. postRequest passes the form to
 * RemoteDevice.Remote.AddExtension through the shared post steps, which yield an
 * AddExtensionResponse. An answer that is not exactly one element is treated as INVALID_RESPONSE.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.ifnetclient.model.RemoteDevice;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.nE2Link.actions.BNanoAddExtensionArg;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

public class AddExtensionRequest
        extends AbstractNanoRequest {

    private AddExtensionRequest(BNe2DeviceExt ne2DeviceExt,
                                BNanoAddExtensionArg clientRequestData,
                                SerializableForm requestData) {
        super(ne2DeviceExt, clientRequestData, requestData);
    }

    /**
     * Adds an extension of the extension's type id to the host with this global index; the device
     * picks the extension id.
     */
    public static AddExtensionRequest make(BNe2DeviceExt ne2DeviceExt, BNanoAddExtensionArg extensionArg) {
        // The short casts keep only the low 16 bits, so a global index of 70000 would be sent as
        // 4464.
        return new AddExtensionRequest(ne2DeviceExt, extensionArg, new SerializableForm(DataMarker.AddExtensionData,
                new Object[]{(short) extensionArg.getExtensionParent().getGlobalIndex(), (short) extensionArg.getExtension().getTypeId()}));
    }

    @Override
    public BNanoAddExtensionArg getClientRequestData() {
        return (BNanoAddExtensionArg) super.getClientRequestData();
    }

    @Override
    public AddExtensionResponse postRequest(RemoteDevice remoteDevice) {
        // The lambda reads remoteDevice only after post has found it non-null and connected.
        return post(remoteDevice, form -> remoteDevice.Remote.AddExtension(form), AddExtensionResponse::make, AddExtensionResponse::parse);
    }

    @Override
    public String getLocalizedMessage() {
        return LEX.getText("ADD_EXTENSION_REQUEST", getMessageArgs());
    }

    /** Library name of the extension, nano name of the host. */
    Object[] getMessageArgs() {
        // AddExtensionResponse formats its ADD_EXTENSION texts with these same arguments.
        return new Object[]{getClientRequestData().getExtension().getOriginNameFromLibrary(),
                getClientRequestData().getExtensionParent().getNanoName()};
    }

    @Override
    protected boolean isResponseMalformed(List<SerializableForm> response) {
        // One extension goes in each request, so the answer must have exactly one element. Zero or
        // two elements make the whole answer INVALID_RESPONSE before any element is parsed.
        return super.isResponseMalformed(response) || response.size() != 1;
    }
}
