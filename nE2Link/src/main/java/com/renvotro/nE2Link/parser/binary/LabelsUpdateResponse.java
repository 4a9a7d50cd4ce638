/*
 * Wraps the device's answer to a label range update, built by LabelsUpdateRequest's post through
 * make for a bare outcome code or through parse for the answer elements.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

/**
 * Reply to a LabelsUpdateRequest: one AckData, or an ErrorData when the device refused.
 */
public class LabelsUpdateResponse
        extends AbstractNanoResponse {

    private LabelsUpdateResponse(AbstractNanoRequest request,
                                 ResponseCode responseCode) {
        super(request, responseCode);
    }

    private LabelsUpdateResponse(AbstractNanoRequest request,
                                 List<SerializableForm> response) {
        super(request, response);
    }

    public static LabelsUpdateResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new LabelsUpdateResponse(request, responseCode);
    }

    public static LabelsUpdateResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
        return new LabelsUpdateResponse(request, response);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {
        // Any element other than AckData, ErrorData included, counts as malformed.
        return responseContentElement.marker != DataMarker.AckData;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        // An acknowledgement carries nothing to parse, so no data object is returned.
        return null;
    }

    @Override
    public String getLocalizedMessage(int index) {
        // The message reuses LabelsUpdateRequest's arguments (range id, component nano name);
        // getRequest() must be that type or the cast throws.
        return getText("LABELS_UPDATE", ((LabelsUpdateRequest) getRequest()).getMessageArgs());
    }
}
