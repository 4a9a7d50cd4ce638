/*
 * Turns the device's answer to an AddExtensionRequest into a response. The base constructor walks
 * each element: an ErrorData gives ERROR, and an element not marked ObjectData gives
 * INVALID_RESPONSE. An ObjectData element is parsed against the request's device extension. make
 * serves the early codes that post returns, and parse serves a full answer.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

/**
 * Reply to a AddExtensionRequest: the ObjectData of the host with its new extension, or an ErrorData when the device refused.
 */
public class AddExtensionResponse
        extends AbstractNanoResponse {

    private AddExtensionResponse(AbstractNanoRequest request,
                                 ResponseCode responseCode) {
        super(request, responseCode);
    }

    private AddExtensionResponse(AbstractNanoRequest request,
                                 List<SerializableForm> response) {
        super(request, response);
    }

    public static AddExtensionResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new AddExtensionResponse(request, responseCode);
    }

    public static AddExtensionResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
        return new AddExtensionResponse(request, response);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {
        return responseContentElement.marker != DataMarker.ObjectData;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        // A null from ObjectData.parse makes this item INVALID_RESPONSE in the base constructor,
        // because the element is not AckData.
        return ObjectData.parse(responseContentElement, getRequest().getNe2DeviceExt());
    }

    @Override
    public ObjectData getResponseData() {
        // Null when post ended early, since no items were added then.
        return (ObjectData) super.getResponseData();
    }

    @Override
    public String getLocalizedMessage(int index) {
        // The index is not read, and the text follows the overall code. Example: key
        // ADD_EXTENSION_ERROR gets the device's error texts as {0} to {2} and the request's two
        // arguments as {3} and {4}.
        return getText("ADD_EXTENSION", ((AddExtensionRequest) getRequest()).getMessageArgs());
    }
}
