/*
 * Wraps the device's answer to a write. The single expected item must carry the PollData marker
 * and is parsed by PollData.parse. getResponseData narrows the result to PollData so callers read
 * the object's values without a cast, and the message text reuses the write request's arguments.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

/**
 * Reply to a WriteRequest: the PollData with the object's values after the write.
 */
public class WriteResponse
        extends AbstractNanoResponse {

    private WriteResponse(AbstractNanoRequest request,
                          ResponseCode responseCode) {
        super(request, responseCode);
    }

    private WriteResponse(AbstractNanoRequest request,
                          List<SerializableForm> response) {
        super(request, response);
    }

    public static WriteResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new WriteResponse(request, responseCode);
    }

    public static WriteResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
        return new WriteResponse(request, response);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {
        // Any marker other than PollData, AckData included, counts as malformed.
        return responseContentElement.marker != DataMarker.PollData;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        return PollData.parse(responseContentElement);
    }

    @Override
    public PollData getResponseData() {
        return (PollData) super.getResponseData();
    }

    @Override
    public String getLocalizedMessage(int index) {
        // The index is ignored, since a write has only one item.
        return getText("WRITE", ((WriteRequest) getRequest()).getMessageArgs());
    }
}
