package com.renvotro.nE2Link.parser.binary;

import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.ArrayList;
import java.util.List;

import javax.baja.util.Lexicon;

/**
 * A device answer: one code and one parsed data item per answer element, and an overall code
 * (the first item code that is not OK, else OK), or only a code forced by the request when the
 * device was not connected, did not answer or answered in the wrong shape. An ErrorData element,
 * or an element holding one, is an ERROR item whose texts getErrorMessage, getExceptionMessage and
 * getStackTrace report.
 */
public abstract class AbstractNanoResponse {

    protected static final Lexicon LEX = Lexicon.make(AbstractNanoResponse.class);

    private final AbstractNanoRequest request;
    private ResponseCode responseCode = ResponseCode.OK;
    private final List<ResponseCode> responseCodes = new ArrayList<>();
    private final List<AbstractNanoData> responseData = new ArrayList<>();
    private SerializableForm errorData;

    protected AbstractNanoResponse(AbstractNanoRequest request, ResponseCode responseCode) {
        this.request = request;
        this.responseCode = responseCode;
    }

    protected AbstractNanoResponse(AbstractNanoRequest request, List<SerializableForm> response) {
        this.request = request;
        for (SerializableForm element : response) {
            ResponseCode code = ResponseCode.OK;
            AbstractNanoData data = null;
            SerializableForm error = findErrorData(element);
            if (error != null) {
                code = ResponseCode.ERROR;
                if (errorData == null) errorData = error;
            } else if (isMalformedResponse(element)) {
                code = ResponseCode.INVALID_RESPONSE;
            } else {
                // An AckData element only acknowledges; every other element must parse.
                data = doParseResponseContentElement(element);
                if (data == null && element.marker != DataMarker.AckData) code = ResponseCode.INVALID_RESPONSE;
            }
            responseCodes.add(code);
            responseData.add(data);
            if (responseCode == ResponseCode.OK) responseCode = code;
        }
    }

    private static SerializableForm findErrorData(SerializableForm element) {
        if (element.marker == DataMarker.ErrorData) return element;
        return element.elements.toSerializableForms().stream()
                .filter(child -> child.marker == DataMarker.ErrorData).findFirst().orElse(null);
    }

    /** Checked for each element that is no ErrorData: true makes it an INVALID_RESPONSE item. */
    protected abstract boolean isMalformedResponse(SerializableForm responseContentElement);

    protected abstract AbstractNanoData doParseResponseContentElement(SerializableForm responseContentElement);

    public AbstractNanoRequest getRequest() {
        return request;
    }

    public ResponseCode getResponseCode() {
        return responseCode;
    }

    public ResponseCode getResponseCode(int index) {
        return responseCodes.get(index);
    }

    /** The first data item, or null when there is none. */
    public AbstractNanoData getResponseData() {
        return responseData.isEmpty() ? null : responseData.get(0);
    }

    public AbstractNanoData getResponseData(int index) {
        return responseData.get(index);
    }

    public int getResponseDataSize() {
        return responseData.size();
    }

    public String getErrorMessage() {
        return getErrorText(0);
    }

    public String getExceptionMessage() {
        return getErrorText(1);
    }

    public String getStackTrace() {
        return getErrorText(2);
    }

    private String getErrorText(int index) {
        return errorData != null && errorData.data.length > index && errorData.data[index] != null
                ? errorData.data[index].toString() : "";
    }

    public abstract String getLocalizedMessage(int index);

    public String getLocalizedMessage() {
        return getLocalizedMessage(0);
    }

    /**
     * The text of key "<keyPrefix>_<overall code>" with the given arguments; for ERROR the error
     * message, exception message and stack trace come first, as {0} to {2}.
     */
    protected String getText(String keyPrefix, Object... args) {
        if (responseCode == ResponseCode.ERROR) {
            Object[] errorArgs = new Object[args.length + 3];
            errorArgs[0] = getErrorMessage();
            errorArgs[1] = getExceptionMessage();
            errorArgs[2] = getStackTrace();
            System.arraycopy(args, 0, errorArgs, 3, args.length);
            args = errorArgs;
        }
        return LEX.getText(keyPrefix + "_" + responseCode.name(), args);
    }
}
