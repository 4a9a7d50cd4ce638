/*
 * Turns the device's answer to an AddRequest into a response. ErrorData elements give ERROR items,
 * and elements not marked ObjectData give INVALID_RESPONSE. An ObjectData element is parsed into
 * the new object's data against the request's device extension. make serves the codes post returns
 * early, and parse serves a full answer.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

/**
 * Reply to a AddRequest: the ObjectData of the new object, or an ErrorData when the device refused.
 */
public class AddResponse
        extends AbstractNanoResponse {

    private AddResponse(AbstractNanoRequest request,
                        ResponseCode responseCode) {
        super(request, responseCode);
    }

    private AddResponse(AbstractNanoRequest request,
                        List<SerializableForm> response) {
        super(request, response);
    }

    public static AddResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new AddResponse(request, responseCode);
    }

    public static AddResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
        return new AddResponse(request, response);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {
        // AckData is not accepted here: only ObjectData passes this check.
        return responseContentElement.marker != DataMarker.ObjectData;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        return ObjectData.parse(responseContentElement, getRequest().getNe2DeviceExt());
    }

    @Override
    public ObjectData getResponseData() {
        // Null when post ended early with NOT_CONNECTED, NO_RESPONSE or INVALID_RESPONSE.
        return (ObjectData) super.getResponseData();
    }

    @Override
    public String getLocalizedMessage(int index) {
        // The index is not read. The key is ADD plus the overall code, with the new object's name
        // and its parent's nano name.
        return getText("ADD", ((AddRequest) getRequest()).getMessageArgs());
    }
}
