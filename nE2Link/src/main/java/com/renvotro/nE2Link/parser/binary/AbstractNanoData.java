package com.renvotro.nE2Link.parser.binary;

import com.renvotro.serialization.SerializableForm;

import java.util.logging.Logger;

/**
 * Base of every binary data record decoded from, or encoded for, the device. It keeps the
 * SerializableForm the record was read from or built as.
 */
public abstract class AbstractNanoData {

    public static final Logger LOGGER = Logger.getLogger("nE2Link");

    private final SerializableForm serializableForm;

    protected AbstractNanoData(SerializableForm serializableForm) {
        this.serializableForm = serializableForm;
    }

    public SerializableForm getSerializableForm() {
        return serializableForm;
    }

    /** A Short (or other Number) data item read as an unsigned short, 0xFFFF giving -1. */
    static int toIndex(Object item) {
        int value = Short.toUnsignedInt(((Number) item).shortValue());
        return value == 0xFFFF ? -1 : value;
    }
}
