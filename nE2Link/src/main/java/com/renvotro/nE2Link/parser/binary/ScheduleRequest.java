/*
 * Wraps a schedule push to a device as a request. make builds the wire payload from a persistent
 * id and the schedule, and keeps the schedule itself as client request data. postRequest sends the
 * payload over the device's remote connection and turns the outcome into a ScheduleResponse.
 * getLocalizedMessage names the target component, and the typed getters narrow the values stored
 * by the base class with casts.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.ifnetclient.model.RemoteDevice;
import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.nE2Link.actions.BNanoScheduleChangedArg;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

import javax.baja.schedule.BAbstractSchedule;

public class ScheduleRequest
        extends AbstractNanoRequest {

    private ScheduleRequest(BNe2DeviceExt ne2DeviceExt,
                            BAbstractSchedule clientRequestData,
                            ScheduleData requestData) {
        super(ne2DeviceExt, clientRequestData, requestData);
    }

    public static ScheduleRequest make(BNe2DeviceExt ne2DeviceExt,
                                       String persistentId,
                                       BAbstractSchedule schedule) {
        // ScheduleData is built from the same schedule that is stored as client data, so both
        // views describe one request.
        return new ScheduleRequest(ne2DeviceExt, schedule, ScheduleData.make(persistentId, schedule));
    }

    @Override
    public ScheduleData getRequestData() {
        return (ScheduleData) super.getRequestData();
    }

    @Override
    public BAbstractSchedule getClientRequestData() {
        return (BAbstractSchedule) super.getClientRequestData();
    }

    @Override
    public ScheduleResponse postRequest(RemoteDevice remoteDevice) {
        // Checks run in order: missing or disconnected device, then null reply, then malformed
        // reply. Only a reply that passes all three is parsed.
        if (remoteDevice == null || !remoteDevice.Remote.isConnected()) {
            return ScheduleResponse.make(this, ResponseCode.NOT_CONNECTED);
        }
        // The serialized ScheduleData goes to the remote Schedule call, and the list of forms it
        // returns is the raw reply.
        List<SerializableForm> response = remoteDevice.Remote.Schedule(getRequestData().getSerializableForm());
        if (response == null) {
            return ScheduleResponse.make(this, ResponseCode.NO_RESPONSE);
        }
        // isResponseMalformed comes from the base request; a true result maps to INVALID_RESPONSE
        // without any parsing.
        if (isResponseMalformed(response)) {
            return ScheduleResponse.make(this, ResponseCode.INVALID_RESPONSE);
        }
        return ScheduleResponse.parse(this, response);
    }

    @Override
    public String getLocalizedMessage() {
        BAbstractSchedule schedule = getClientRequestData();
        // The schedule's parent must be a BNanoScheduleChangedArg, or the cast throws
        // ClassCastException. Its persistent id, as a string, is the key into the device
        // extension's component cache.
        BNanoScheduleChangedArg arg = (BNanoScheduleChangedArg) schedule.getParent();
        BNanoBaseComponent component =
                getNe2DeviceExt()
                        .getComponentCache()
                        .get(String.valueOf(arg.getPersistentId())
                        );
        return LEX.getText("SCHEDULE_REQUEST", new Object[]{component.getNanoName()});
    }
}
