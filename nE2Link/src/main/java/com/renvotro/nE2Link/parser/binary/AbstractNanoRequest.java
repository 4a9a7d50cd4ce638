package com.renvotro.nE2Link.parser.binary;

import com.renvotro.ifnetclient.model.RemoteDevice;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.nE2Link.choice.BDynamicChoice;
import com.renvotro.nE2Link.choice.BStatusDynamicChoice;
import com.renvotro.serialization.SerializableForm;

import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.util.Lexicon;

/**
 * One request to the device: the device extension, the Niagara-side object it is about (for
 * messages) and the encoded request. postRequest sends it through the RemoteDevice and builds the
 * typed response.
 */
public abstract class AbstractNanoRequest {

    protected static final Lexicon LEX = Lexicon.make(AbstractNanoRequest.class);

    private final BNe2DeviceExt ne2DeviceExt;
    private final Object clientRequestData;
    private final Object requestData;

    protected AbstractNanoRequest(BNe2DeviceExt ne2DeviceExt, Object clientRequestData, Object requestData) {
        this.ne2DeviceExt = ne2DeviceExt;
        this.clientRequestData = clientRequestData;
        this.requestData = requestData;
    }

    public BNe2DeviceExt getNe2DeviceExt() {
        return ne2DeviceExt;
    }

    public Object getClientRequestData() {
        return clientRequestData;
    }

    public Object getRequestData() {
        return requestData;
    }

    public abstract AbstractNanoResponse postRequest(RemoteDevice remoteDevice);

    public abstract String getLocalizedMessage();

    /**
     * Checks the shape of the whole answer before any element is parsed. Here only a null element
     * is malformed; subclasses ask for more.
     */
    protected boolean isResponseMalformed(List<SerializableForm> response) {
        return response.stream().anyMatch(Objects::isNull);
    }

    /**
     * The steps of every postRequest: a null or disconnected device gives NOT_CONNECTED without a
     * call, a null answer NO_RESPONSE, a malformed one INVALID_RESPONSE; else the answer is parsed.
     * The request data must be the encoded SerializableForm.
     */
    protected <R extends AbstractNanoResponse> R post(RemoteDevice remoteDevice,
                                                      Function<SerializableForm, List<SerializableForm>> remoteCall,
                                                      BiFunction<AbstractNanoRequest, ResponseCode, R> make,
                                                      BiFunction<AbstractNanoRequest, List<SerializableForm>, R> parse) {
        if (remoteDevice == null || !remoteDevice.Remote.isConnected()) {
            return make.apply(this, ResponseCode.NOT_CONNECTED);
        }
        List<SerializableForm> response = remoteCall.apply((SerializableForm) getRequestData());
        if (response == null) {
            return make.apply(this, ResponseCode.NO_RESPONSE);
        }
        if (isResponseMalformed(response)) {
            return make.apply(this, ResponseCode.INVALID_RESPONSE);
        }
        return parse.apply(this, response);
    }

    /**
     * A Niagara value as the plain Java object the device takes, the same classes ObjectData reads
     * back per type access. Choices travel as their key; anything else gives null.
     */
    protected static Object toNanoValue(BValue value) {
        if (value instanceof BStatusNumeric) return ((BStatusNumeric) value).getValue();
        if (value instanceof BStatusEnum) return (double) ((BStatusEnum) value).getValue().getOrdinal();
        if (value instanceof BStatusBoolean) return ((BStatusBoolean) value).getValue();
        if (value instanceof BStatusString) return ((BStatusString) value).getValue();
        if (value instanceof BStatusDynamicChoice) value = ((BStatusDynamicChoice) value).getValue();
        if (value instanceof BDynamicChoice) value = ((BDynamicChoice) value).getKey();
        if (value instanceof BBoolean) return ((BBoolean) value).getBoolean();
        if (value instanceof BInteger) return ((BInteger) value).getInt();
        if (value instanceof BLong) return ((BLong) value).getLong();
        if (value instanceof BFloat) return ((BFloat) value).getFloat();
        if (value instanceof BDouble) return ((BDouble) value).getDouble();
        if (value instanceof BString) return ((BString) value).getString();
        return null;
    }
}
