/*
 * Holds the device's answer to a ScheduleRequest. make records a bare response code for failures
 * found before parsing, while parse passes the raw element list to the base class. The two
 * protected overrides define which elements count as malformed (any not marked PollData) and how
 * an element becomes data (PollData.parse). getLocalizedMessage finds the target component the
 * same way the request does and picks a lexicon text by response code.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.actions.BNanoScheduleChangedArg;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

import javax.baja.schedule.BAbstractSchedule;

public class ScheduleResponse
        extends AbstractNanoResponse {

    private ScheduleResponse(AbstractNanoRequest request,
                             ResponseCode responseCode) {
        super(request, responseCode);
    }

    private ScheduleResponse(AbstractNanoRequest request,
                             List<SerializableForm> response) {
        super(request, response);
    }

    public static ScheduleResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new ScheduleResponse(request, responseCode);
    }

    public static ScheduleResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
        return new ScheduleResponse(request, response);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {
        // An element is malformed whenever its marker is anything other than PollData.
        return !responseContentElement.marker.equals(DataMarker.PollData);
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        // Each accepted element is parsed as PollData, which is why getResponseData can cast to
        // that type.
        return PollData.parse(responseContentElement);
    }

    @Override
    public PollData getResponseData() {
        return (PollData) super.getResponseData();
    }

    @Override
    public String getLocalizedMessage(int index) {
        // The request is cast to ScheduleRequest. make and parse accept any AbstractNanoRequest,
        // so a response built from another request type throws ClassCastException here.
        BAbstractSchedule schedule = ((ScheduleRequest) getRequest()).getClientRequestData();
        BNanoScheduleChangedArg arg = (BNanoScheduleChangedArg) schedule.getParent();
        BNanoBaseComponent component =
                ((ScheduleRequest) getRequest())
                        .getNe2DeviceExt()
                        .getComponentCache()
                        .get(String.valueOf(arg.getPersistentId())
                        );
        // OK, NOT_CONNECTED, NO_RESPONSE and INVALID_RESPONSE fill their text with the component's
        // nano name. ERROR reports the error message, exception message and stack trace instead.
        // Any other code falls through to ILLEGAL_RESPONSE_CODE.
        switch (getResponseCode()) {
            case OK:
                return LEX.getText("PATCH_SCHEDULE_OK", new Object[]{component.getNanoName()});
            case ERROR:
                return LEX.getText("PATCH_SCHEDULE_ERROR", new Object[]{getErrorMessage(), getExceptionMessage(), getStackTrace()});
            case NOT_CONNECTED:
                return LEX.getText("PATCH_SCHEDULE_NOT_CONNECTED", new Object[]{component.getNanoName()});
            case NO_RESPONSE:
                return LEX.getText("PATCH_SCHEDULE_NO_RESPONSE", new Object[]{component.getNanoName()});
            case INVALID_RESPONSE:
                return LEX.getText("PATCH_SCHEDULE_INVALID_RESPONSE", new Object[]{component.getNanoName()});
            default:
                return LEX.getText("ILLEGAL_RESPONSE_CODE");
        }
    }
}
