/*
 * Builds and sends the request that gives a device object a new nano name. make addresses the
 * object by the component's global index and puts the new name beside it in a RenameData form.
 * postRequest sends it through the remote Rename call and wraps the outcome in a RenameResponse.
 * That response reuses getMessageArgs, so both messages show the same old and new names.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.ifnetclient.model.RemoteDevice;
import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.nE2Link.actions.BNanoComponentRenameArg;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

public class RenameRequest
        extends AbstractNanoRequest {

    private RenameRequest(BNe2DeviceExt ne2DeviceExt,
                          BNanoComponentRenameArg clientRequestData,
                          SerializableForm requestData) {
        super(ne2DeviceExt, clientRequestData, requestData);
    }

    /**
     * Gives the object with the component's global index its new nano name.
     */
    public static RenameRequest make(BNe2DeviceExt ne2DeviceExt, BNanoComponentRenameArg renameArg) {
        // The component is taken from the rename argument, so the index sent is the one it holds
        // when the request is made.
        BNanoBaseComponent component = renameArg.getComponent();
        // The index is narrowed to short, so an index above 32767 wraps to a negative value.
        return new RenameRequest(ne2DeviceExt, renameArg, new SerializableForm(DataMarker.RenameData,
                new Object[]{(short) component.getGlobalIndex(), renameArg.getNewName()}));
    }

    @Override
    public BNanoComponentRenameArg getClientRequestData() {
        return (BNanoComponentRenameArg) super.getClientRequestData();
    }

    @Override
    public RenameResponse postRequest(RemoteDevice remoteDevice) {
        // RenameResponse.make covers a bare outcome code, and RenameResponse.parse covers returned
        // elements.
        return post(remoteDevice, form -> remoteDevice.Remote.Rename(form), RenameResponse::make, RenameResponse::parse);
    }

    @Override
    public String getLocalizedMessage() {
        return LEX.getText("RENAME_REQUEST", getMessageArgs());
    }

    /** Current nano name, new nano name. */
    Object[] getMessageArgs() {
        // The current name is read from the component each time a message is built, not stored
        // with the request.
        return new Object[]{getClientRequestData().getComponent().getNanoName(), getClientRequestData().getNewName()};
    }

    @Override
    protected boolean isResponseMalformed(List<SerializableForm> response) {
        // This adds to the base check: the answer must be exactly one element.
        return super.isResponseMalformed(response) || response.size() != 1;
    }
}
