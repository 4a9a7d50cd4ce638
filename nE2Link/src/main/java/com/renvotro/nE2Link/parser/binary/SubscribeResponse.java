/*
 * Wraps the answer to a subscription: each element must be PollData and is parsed into one, and
 * the message reuses the subscribing request's count and names.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

/**
 * Reply to a SubscribeRequest: PollData items with the current values of the subscribed objects.
 */
public class SubscribeResponse
        extends AbstractNanoResponse {

    private SubscribeResponse(AbstractNanoRequest request,
                              ResponseCode responseCode) {
        super(request, responseCode);
    }

    private SubscribeResponse(AbstractNanoRequest request,
                              List<SerializableForm> response) {
        super(request, response);
    }

    public static SubscribeResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new SubscribeResponse(request, responseCode);
    }

    public static SubscribeResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
        return new SubscribeResponse(request, response);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {
        // Any marker other than PollData marks the element as malformed.
        return responseContentElement.marker != DataMarker.PollData;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        // PollData.parse returns null for a wrong marker or malformed data, so an item here can be
        // null.
        return PollData.parse(responseContentElement);
    }

    @Override
    public PollData getResponseData(int index) {
        // The narrowed return type is safe only because doParseResponseContentElement builds
        // nothing but PollData.
        return (PollData) super.getResponseData(index);
    }

    @Override
    public String getLocalizedMessage(int index) {
        SubscribeRequest request = (SubscribeRequest) getRequest();
        // getRequest() must be a SubscribeRequest or the cast throws.
        return getText("SUBSCRIBE", request.getClientRequestData().length, request.getNanoNames());
    }
}
