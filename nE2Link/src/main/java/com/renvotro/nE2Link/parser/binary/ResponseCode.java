package com.renvotro.nE2Link.parser.binary;

/**
 * Outcome of a device request: success, an error the device reported, not connected, no answer,
 * or an answer of the wrong shape.
 */
public enum ResponseCode {
    OK,
    ERROR,
    NOT_CONNECTED,
    NO_RESPONSE,
    INVALID_RESPONSE
}
