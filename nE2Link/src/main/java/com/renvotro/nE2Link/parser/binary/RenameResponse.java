/*
 * Wraps the device's answer to a rename, built by RenameRequest's post through make for a bare
 * outcome code or through parse for the answer elements.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

/**
 * Reply to a RenameRequest: one AckData, or an ErrorData when the device refused.
 */
public class RenameResponse
        extends AbstractNanoResponse {

    private RenameResponse(AbstractNanoRequest request,
                           ResponseCode responseCode) {
        super(request, responseCode);
    }

    private RenameResponse(AbstractNanoRequest request,
                           List<SerializableForm> response) {
        super(request, response);
    }

    public static RenameResponse make(AbstractNanoRequest request, ResponseCode responseCode) {
        return new RenameResponse(request, responseCode);
    }

    public static RenameResponse parse(AbstractNanoRequest request, List<SerializableForm> response) {
        return new RenameResponse(request, response);
    }

    @Override
    protected boolean isMalformedResponse(SerializableForm responseContentElement) {
        // Only AckData passes; ErrorData or any other marker counts as malformed.
        return responseContentElement.marker != DataMarker.AckData;
    }

    @Override
    protected AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement) {
        // Nothing follows an acknowledgement, so null is returned.
        return null;
    }

    @Override
    public String getLocalizedMessage(int index) {
        // The arguments come from RenameRequest, so getRequest() must be one or the cast throws.
        return getText("RENAME", ((RenameRequest) getRequest()).getMessageArgs());
    }
}
