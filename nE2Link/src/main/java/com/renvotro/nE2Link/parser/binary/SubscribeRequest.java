/*
 * Builds and sends the subscription for a set of components. make sends their global indices, in
 * array order, as a SubscribeData form and keeps the component array as client data. postRequest
 * sends it through the remote Subscribe call and wraps the answer in a SubscribeResponse. That
 * response reuses getNanoNames and the array length for its message.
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

public class SubscribeRequest
        extends AbstractNanoRequest {

    private SubscribeRequest(BNe2DeviceExt ne2DeviceExt,
                             BNanoBaseComponent[] clientRequestData,
                             SerializableForm requestData) {
        super(ne2DeviceExt, clientRequestData, requestData);
    }

    /**
     * Names the components by global index; the device answers their current values and reports
     * their changes in later polls.
     */
    public static SubscribeRequest make(BNe2DeviceExt ne2DeviceExt, BNanoBaseComponent[] components) {
        // Each index is narrowed to short and boxed; an empty array gives a form with no data.
        Object[] globalIndices = Arrays.stream(components).map(c -> (short) c.getGlobalIndex()).toArray();
        return new SubscribeRequest(ne2DeviceExt, components, new SerializableForm(DataMarker.SubscribeData, globalIndices));
    }

    @Override
    public BNanoBaseComponent[] getClientRequestData() {
        // The client data is the component array given to make, so this cast holds for requests
        // built there.
        return (BNanoBaseComponent[]) super.getClientRequestData();
    }

    @Override
    public SubscribeResponse postRequest(RemoteDevice remoteDevice) {
        // SubscribeResponse.make covers a bare outcome code, and SubscribeResponse.parse covers
        // returned PollData elements.
        return post(remoteDevice, form -> remoteDevice.Remote.Subscribe(form), SubscribeResponse::make, SubscribeResponse::parse);
    }

    @Override
    public String getLocalizedMessage() {
        // The message shows how many components were subscribed and their names.
        return LEX.getText("SUBSCRIBE_REQUEST", new Object[]{getClientRequestData().length, getNanoNames()});
    }

    String getNanoNames() {
        // The names are joined with a comma and a space, in array order; for example, two
        // components give "a, b".
        return Arrays.stream(getClientRequestData()).map(BNanoBaseComponent::getNanoName).collect(Collectors.joining(", "));
    }

    /**
     * The caller applies every item without checking codes, so anything but PollData items makes
     * the whole answer invalid.
     */
    @Override
    protected boolean isResponseMalformed(List<SerializableForm> response) {
        // This replaces the base check instead of extending it, and null elements also count as
        // malformed. An empty answer passes, since anyMatch on an empty stream is false.
        return response.stream().anyMatch(e -> e == null || e.marker != DataMarker.PollData);
    }
}
