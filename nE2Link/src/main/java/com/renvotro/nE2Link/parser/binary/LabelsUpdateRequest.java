/*
 * Builds and sends the request that replaces the label range of a dynamic choice on the device.
 * make turns the client's change argument into a LabelsData form. postRequest sends it through the
 * remote LabelsUpdate call and wraps the outcome in a LabelsUpdateResponse. That response reuses
 * getMessageArgs from here, so both messages name the same range and component.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.ifnetclient.model.RemoteDevice;
import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.nE2Link.actions.BDynamicChoiceRangeChangedArg;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

public class LabelsUpdateRequest
        extends AbstractNanoRequest {

    private LabelsUpdateRequest(BNe2DeviceExt ne2DeviceExt,
                                BDynamicChoiceRangeChangedArg clientRequestData,
                                SerializableForm requestData) {
        super(ne2DeviceExt, clientRequestData, requestData);
    }

    /**
     * Addresses the object by global index and carries the new range in its DynamicChoice form,
     * with the owner's persistent id and the editable flag.
     */
    public static LabelsUpdateRequest make(BNe2DeviceExt ne2DeviceExt, BDynamicChoiceRangeChangedArg changeArg) {
        BNanoBaseComponent component = changeArg.getSourceComponent();
        // The global index is narrowed to short, so an index above 32767 wraps; for example, 40000
        // is sent as -25536.
        SerializableForm form = new SerializableForm(DataMarker.LabelsData, new Object[]{(short) component.getGlobalIndex()});
        // The range goes in as the only child element, after the index in the data.
        form.elements.add(changeArg.getPendingValue().getSerializableForm(component.getPersistentId(), true));
        return new LabelsUpdateRequest(ne2DeviceExt, changeArg, form);
    }

    @Override
    public BDynamicChoiceRangeChangedArg getClientRequestData() {
        return (BDynamicChoiceRangeChangedArg) super.getClientRequestData();
    }

    @Override
    public LabelsUpdateResponse postRequest(RemoteDevice remoteDevice) {
        // LabelsUpdateResponse.make serves the case where only a code is known, and
        // LabelsUpdateResponse.parse serves the case where the device returned elements.
        return post(remoteDevice, form -> remoteDevice.Remote.LabelsUpdate(form), LabelsUpdateResponse::make, LabelsUpdateResponse::parse);
    }

    @Override
    public String getLocalizedMessage() {
        return LEX.getText("LABELS_UPDATE_REQUEST", getMessageArgs());
    }

    /** Range id, nano name of its component. */
    Object[] getMessageArgs() {
        // Both arguments are read from the client's change argument, not from the sent form.
        return new Object[]{getClientRequestData().getPendingValue().getId(), getClientRequestData().getSourceComponent().getNanoName()};
    }

    @Override
    protected boolean isResponseMalformed(List<SerializableForm> response) {
        // This adds to the base check: the answer must hold exactly one element, so an empty or
        // two-element answer is rejected.
        return super.isResponseMalformed(response) || response.size() != 1;
    }
}
