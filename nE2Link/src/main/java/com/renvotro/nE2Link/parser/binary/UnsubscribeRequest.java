/*
 * Builds an unsubscribe request for an array of nano components and checks the device's reply
 * against it. make turns the components into their global indices under the UnsubscribeData marker
 * and keeps the array as client data. That same array later gives the item count the reply must
 * match, the names for log text, and, in UnsubscribeResponse, the component for each answered
 * item.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.ifnetclient.model.RemoteDevice;
import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class UnsubscribeRequest
        extends AbstractNanoRequest {

    private UnsubscribeRequest(BNe2DeviceExt ne2DeviceExt,
                               BNanoBaseComponent[] clientRequestData,
                               SerializableForm requestData) {
        super(ne2DeviceExt, clientRequestData, requestData);
    }

    /**
     * Names the components by global index; the device answers one item per component, in order.
     */
    public static UnsubscribeRequest make(BNe2DeviceExt ne2DeviceExt, BNanoBaseComponent[] components) {
        // Each index is narrowed to short, so an index above 32767 wraps; for example, 40000 is
        // sent as -25536. An empty array gives an empty form.
        Object[] globalIndices = Arrays.stream(components).map(c -> (short) c.getGlobalIndex()).toArray();
        return new UnsubscribeRequest(ne2DeviceExt, components, new SerializableForm(DataMarker.UnsubscribeData, globalIndices));
    }

    @Override
    public BNanoBaseComponent[] getClientRequestData() {
        return (BNanoBaseComponent[]) super.getClientRequestData();
    }

    @Override
    public UnsubscribeResponse postRequest(RemoteDevice remoteDevice) {
        return post(remoteDevice, form -> remoteDevice.Remote.Unsubscribe(form), UnsubscribeResponse::make, UnsubscribeResponse::parse);
    }

    @Override
    public String getLocalizedMessage() {
        return LEX.getText("UNSUBSCRIBE_REQUEST", new Object[]{getClientRequestData().length, getNanoNames()});
    }

    String getNanoNames() {
        // Joins the names with a comma and a space, e.g. "AHU1, VAV2".
        return Arrays.stream(getClientRequestData()).map(BNanoBaseComponent::getNanoName).collect(Collectors.joining(", "));
    }

    /**
     * Item i answers component i, so the counts must match.
     */
    @Override
    protected boolean isResponseMalformed(List<SerializableForm> response) {
        return super.isResponseMalformed(response) || response.size() != getClientRequestData().length;
    }
}
