/*
 * Builds and sends a request that invokes an action of a nano component on the device. make
 * resolves the component from the argument's ord against the device extension, then packs its
 * global index as a short, the action name and the raw parameter text, or null, into a WriteData
 * form. postRequest routes it to the remote Invoke call with InvokeResponse's factories, and a
 * reply must hold exactly one form beyond the base check.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.ifnetclient.model.RemoteDevice;
import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.nE2Link.actions.BNanoInvocationArg;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

public class InvokeRequest
        extends AbstractNanoRequest {

    private InvokeRequest(BNe2DeviceExt ne2DeviceExt,
                          BNanoInvocationArg clientRequestData,
                          SerializableForm requestData) {
        super(ne2DeviceExt, clientRequestData, requestData);
    }

    /**
     * Same layout as the raw RestartDevice invoke of BSoftwareManager: the global index of the
     * action's component, the action name and the raw parameter (null without one).
     */
    public static InvokeRequest make(BNe2DeviceExt ne2DeviceExt, BNanoInvocationArg invocationArg) {
        BNanoBaseComponent component = getSourceComponent(ne2DeviceExt, invocationArg);
        // The parameter is read only when the argument flags one, so an action without parameter
        // sends null in the third position.
        String parameter = invocationArg.getHasActionParameter() ? invocationArg.getActionParameterRaw().getString() : null;
        return new InvokeRequest(ne2DeviceExt, invocationArg, new SerializableForm(DataMarker.WriteData,
                new Object[]{(short) component.getGlobalIndex(), invocationArg.getActionName(), parameter}));
    }

    private static BNanoBaseComponent getSourceComponent(BNe2DeviceExt ne2DeviceExt, BNanoInvocationArg invocationArg) {
        // The ord is resolved with the device extension as base; a target that is not a
        // BNanoBaseComponent throws a ClassCastException.
        return (BNanoBaseComponent) invocationArg.getActionSourceComponentOrd().resolve(ne2DeviceExt).get();
    }

    @Override
    public BNanoInvocationArg getClientRequestData() {
        return (BNanoInvocationArg) super.getClientRequestData();
    }

    @Override
    public InvokeResponse postRequest(RemoteDevice remoteDevice) {
        return post(remoteDevice, form -> remoteDevice.Remote.Invoke(form), InvokeResponse::make, InvokeResponse::parse);
    }

    @Override
    public String getLocalizedMessage() {
        return LEX.getText("INVOKE_REQUEST", getMessageArgs());
    }

    Object[] getMessageArgs() {
        // The ord is resolved again on each call, so the message needs the component still to be
        // reachable.
        return new Object[]{getClientRequestData().getActionName(),
                getSourceComponent(getNe2DeviceExt(), getClientRequestData()).getNanoName()};
    }

    @Override
    protected boolean isResponseMalformed(List<SerializableForm> response) {
        // Exactly one form is expected in the reply.
        return super.isResponseMalformed(response) || response.size() != 1;
    }
}
