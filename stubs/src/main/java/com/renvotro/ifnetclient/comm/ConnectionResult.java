// Replacement of the nE2 controller's client library: the outcome of a connect.
package com.renvotro.ifnetclient.comm;

public enum ConnectionResult {
    CONNECTED, NOT_AUTHENTICATED, UNREACHABLE, ERROR
}
