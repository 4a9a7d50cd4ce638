/*
 * Wraps the answer to a poll, a list of mixed items. Each item is checked by marker and parsed
 * into PollData, ObjectData or TreeData.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

/**
 * Reply to a PollRequest: items of PollData, ObjectData and TreeData, each with its own code.
 */
public class PollResponse
        extends AbstractNanoResponse {

    private PollResponse(AbstractNanoRequest request,
                         ResponseCode responseCode) {
        super(request, responseCode);
    }

    private PollResponse(AbstractNanoRequest request,
                         List<SerializableForm> response) {
        super(request, response);
    }

    public static PollResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new PollResponse(request, responseCode);
    }

    public static PollResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
        return new PollResponse(request, response);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {
        DataMarker marker = responseContentElement.marker;
        // Exactly three markers are accepted; any other marker makes the element malformed.
        return marker != DataMarker.PollData && marker != DataMarker.ObjectData && marker != DataMarker.TreeData;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        // Any marker other than PollData and ObjectData falls to TreeData.parse, which logs and
        // returns null when the marker is not TreeData either.
        switch (responseContentElement.marker) {
            case PollData:
                return PollData.parse(responseContentElement);
            case ObjectData:
                // ObjectData parsing needs the device extension of the originating request, unlike
                // the other two item types.
                return ObjectData.parse(responseContentElement, getRequest().getNe2DeviceExt());
            default:
                return TreeData.parse(responseContentElement);
        }
    }

    @Override
    public String getLocalizedMessage(int index) {
        // The message reports only how many items the answer held.
        return getText("POLL", getResponseDataSize());
    }
}
