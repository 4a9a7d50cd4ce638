/*
 * Wraps the device's answer to a link creation, built by LinkRequest's post through make for a
 * bare outcome code or through parse for the answer elements.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

/**
 * Reply to a LinkRequest: one AckData, or an ErrorData when the device refused.
 */
public class LinkResponse
        extends AbstractNanoResponse {

    private LinkResponse(AbstractNanoRequest request,
                         ResponseCode responseCode) {
        super(request, responseCode);
    }

    private LinkResponse(AbstractNanoRequest request,
                         List<SerializableForm> response) {
        super(request, response);
    }

    public static LinkResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new LinkResponse(request, responseCode);
    }

    public static LinkResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
        return new LinkResponse(request, response);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {
        // Any element but AckData, ErrorData included, is treated as malformed.
        return responseContentElement.marker != DataMarker.AckData;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        // An acknowledgement has no payload, so null is returned.
        return null;
    }

    @Override
    public String getLocalizedMessage(int index) {
        // LinkRequest's message arguments read its sent form and reorder it as source index,
        // source slot, target index and target slot.
        return getText("LINK", ((LinkRequest) getRequest()).getMessageArgs());
    }
}
