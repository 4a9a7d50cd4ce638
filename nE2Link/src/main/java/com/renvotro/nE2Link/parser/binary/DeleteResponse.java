/*
 * Holds the device's answer to a DeleteRequest, built either from a response code or from the
 * reply forms. Each reply form must carry the AckData marker, and since an acknowledgement carries
 * nothing to keep, no data object is parsed from it.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

/**
 * Reply to a DeleteRequest: one AckData, or an ErrorData when the device refused.
 */
public class DeleteResponse
        extends AbstractNanoResponse {

    private DeleteResponse(AbstractNanoRequest request,
                           ResponseCode responseCode) {
        super(request, responseCode);
    }

    private DeleteResponse(AbstractNanoRequest request,
                           List<SerializableForm> response) {
        super(request, response);
    }

    public static DeleteResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new DeleteResponse(request, responseCode);
    }

    public static DeleteResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
        return new DeleteResponse(request, response);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {
        return responseContentElement.marker != DataMarker.AckData;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        // Null here because an acknowledgement has no content to turn into data.
        return null;
    }

    @Override
    public String getLocalizedMessage(int index) {
        // The index is not used; each message takes the same key and the component's nano name.
        return getText("DELETE", ((DeleteRequest) getRequest()).getMessageArgs());
    }
}
