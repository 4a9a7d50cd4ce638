/*
 * Holds the device's answer to a DeleteExtensionRequest, built either from a response code or from
 * the reply forms. Each reply form must carry the ObjectData marker and is decoded by
 * ObjectData.parse against the request's device extension. Its message reuses the request's
 * arguments: the extension id and the host's nano name.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

/**
 * Reply to a DeleteExtensionRequest: the ObjectData of the host after the removal, or an ErrorData when the device refused.
 */
public class DeleteExtensionResponse
        extends AbstractNanoResponse {

    private DeleteExtensionResponse(AbstractNanoRequest request,
                                    ResponseCode responseCode) {
        super(request, responseCode);
    }

    private DeleteExtensionResponse(AbstractNanoRequest request,
                                    List<SerializableForm> response) {
        super(request, response);
    }

    public static DeleteExtensionResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new DeleteExtensionResponse(request, responseCode);
    }

    public static DeleteExtensionResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
        return new DeleteExtensionResponse(request, response);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {
        return responseContentElement.marker != DataMarker.ObjectData;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        // Parsing against the request's device extension lets ObjectData resolve the host's types
        // from the libraries held there.
        return ObjectData.parse(responseContentElement, getRequest().getNe2DeviceExt());
    }

    @Override
    public ObjectData getResponseData() {
        return (ObjectData) super.getResponseData();
    }

    @Override
    public String getLocalizedMessage(int index) {
        // The index is not used; each message takes the same key and the request's arguments.
        return getText("DELETE_EXTENSION", ((DeleteExtensionRequest) getRequest()).getMessageArgs());
    }
}
