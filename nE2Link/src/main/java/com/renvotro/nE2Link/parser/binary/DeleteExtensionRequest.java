/*
 * Builds and sends the request that removes one extension from its host object on the device. make
 * packs the host's global index and the extension id into a DeleteExtensionData form, and
 * postRequest hands it to the remote DeleteExtension call. A reply counts as well formed only if
 * the base check passes and it holds exactly one form.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.ifnetclient.model.RemoteDevice;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.nE2Link.actions.BNanoDeleteExtensionArg;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

public class DeleteExtensionRequest
        extends AbstractNanoRequest {

    private DeleteExtensionRequest(BNe2DeviceExt ne2DeviceExt,
                                   BNanoDeleteExtensionArg clientRequestData,
                                   SerializableForm requestData) {
        super(ne2DeviceExt, clientRequestData, requestData);
    }

    /**
     * Removes the extension with this id from the host with this global index.
     */
    public static DeleteExtensionRequest make(BNe2DeviceExt ne2DeviceExt, BNanoDeleteExtensionArg extensionArg) {
        // Both values are narrowed to short, so an index or id above 32767 wraps negative: 40000
        // is sent as -25536.
        return new DeleteExtensionRequest(ne2DeviceExt, extensionArg, new SerializableForm(DataMarker.DeleteExtensionData,
                new Object[]{(short) extensionArg.getExtensionParent().getGlobalIndex(), (short) extensionArg.getExtensionId()}));
    }

    @Override
    public BNanoDeleteExtensionArg getClientRequestData() {
        return (BNanoDeleteExtensionArg) super.getClientRequestData();
    }

    @Override
    public DeleteExtensionResponse postRequest(RemoteDevice remoteDevice) {
        // The two factories match DeleteExtensionResponse's two constructors: one from a
        // ResponseCode, one from the reply forms.
        return post(remoteDevice, form -> remoteDevice.Remote.DeleteExtension(form), DeleteExtensionResponse::make, DeleteExtensionResponse::parse);
    }

    @Override
    public String getLocalizedMessage() {
        return LEX.getText("DELETE_EXTENSION_REQUEST", getMessageArgs());
    }

    /** Extension id, nano name of the host. */
    Object[] getMessageArgs() {
        // Package-private because DeleteExtensionResponse builds its message from the same
        // arguments.
        return new Object[]{getClientRequestData().getExtensionId(), getClientRequestData().getExtensionParent().getNanoName()};
    }

    @Override
    protected boolean isResponseMalformed(List<SerializableForm> response) {
        // Exactly one form is expected, the host's data after the removal.
        return super.isResponseMalformed(response) || response.size() != 1;
    }
}
