/*
 * Holds the device's answer to an unsubscribe request and works out which components the device
 * dropped. Each item must be an AckData and has no payload. getSuccessfullyUnsubscribedComponents
 * pairs item i with component i of the request's array, which relies on the request rejecting
 * replies whose item count differs.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to an UnsubscribeRequest: one AckData (or ErrorData) item per requested component.
 */
public class UnsubscribeResponse
        extends AbstractNanoResponse {

    private UnsubscribeResponse(AbstractNanoRequest request,
                                ResponseCode responseCode) {
        super(request, responseCode);
    }

    private UnsubscribeResponse(AbstractNanoRequest request,
                                List<SerializableForm> response) {
        super(request, response);
    }

    /**
     * UnsubscribeRequest.postRequest passes this factory to post for a response known only by its
     * code; parse below takes the received items.
     */
    public static UnsubscribeResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new UnsubscribeResponse(request, responseCode);
    }

    public static UnsubscribeResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
        return new UnsubscribeResponse(request, response);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {
        return responseContentElement.marker != DataMarker.AckData;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        return null;
    }

    /**
     * The requested components whose item is OK; empty when the request failed as a whole.
     */
    public List<BNanoBaseComponent> getSuccessfullyUnsubscribedComponents() {
        BNanoBaseComponent[] components = ((UnsubscribeRequest) getRequest()).getClientRequestData();
        List<BNanoBaseComponent> unsubscribed = new ArrayList<>();
        // For components A, B and C answered OK, error and OK, the loop keeps A and C.
        for (int i = 0; i < getResponseDataSize(); i++) {
            if (getResponseCode(i) == ResponseCode.OK) unsubscribed.add(components[i]);
        }
        return unsubscribed;
    }

    @Override
    public String getLocalizedMessage(int index) {
        UnsubscribeRequest request = (UnsubscribeRequest) getRequest();
        // The index is ignored. The text gets the requested count, the joined names and the
        // success count, e.g. 3, "A, B, C", 2.
        return getText("UNSUBSCRIBE", request.getClientRequestData().length, request.getNanoNames(),
                getSuccessfullyUnsubscribedComponents().size());
    }
}
