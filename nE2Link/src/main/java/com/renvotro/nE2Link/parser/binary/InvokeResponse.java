/*
 * Wraps the device's answer to an invoke action, which InvokeRequest's post builds through make
 * when it has only an outcome code and through parse when it has the answer elements.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

/**
 * Reply to an InvokeRequest: one AckData, holding an ErrorData when the action failed.
 */
public class InvokeResponse
        extends AbstractNanoResponse {

    private InvokeResponse(AbstractNanoRequest request,
                           ResponseCode responseCode) {
        super(request, responseCode);
    }

    private InvokeResponse(AbstractNanoRequest request,
                           List<SerializableForm> response) {
        super(request, response);
    }

    public static InvokeResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new InvokeResponse(request, responseCode);
    }

    public static InvokeResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
        return new InvokeResponse(request, response);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {
        // Any element whose marker is not AckData is reported as malformed, ErrorData included.
        return responseContentElement.marker != DataMarker.AckData;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        // An acknowledgement carries no payload, so no data object is built for it.
        return null;
    }

    @Override
    public String getLocalizedMessage(int index) {
        // The message arguments come from the originating request, so getRequest() must be an
        // InvokeRequest or this cast throws ClassCastException.
        return getText("INVOKE", ((InvokeRequest) getRequest()).getMessageArgs());
    }
}
