/*
 * Wraps the device's answer to an unlink request. The two factories are handed to the request's
 * post call: one builds a response from a bare response code, the other from the received item
 * list. Each received item is accepted only as an acknowledgement and yields no data, and the
 * message text reuses the request's link description.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

/**
 * Reply to a UnlinkRequest: one AckData, or an ErrorData when the device refused.
 */
public class UnlinkResponse
        extends AbstractNanoResponse {

    private UnlinkResponse(AbstractNanoRequest request,
                           ResponseCode responseCode) {
        super(request, responseCode);
    }

    private UnlinkResponse(AbstractNanoRequest request,
                           List<SerializableForm> response) {
        super(request, response);
    }

    public static UnlinkResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new UnlinkResponse(request, responseCode);
    }

    public static UnlinkResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
        return new UnlinkResponse(request, response);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {
        // Any marker other than AckData counts as malformed.
        return responseContentElement.marker != DataMarker.AckData;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        // An acknowledgement carries no payload, so there is nothing to parse.
        return null;
    }

    @Override
    public String getLocalizedMessage(int index) {
        return getText("UNLINK", ((UnlinkRequest) getRequest()).getMessageArgs());
    }
}
