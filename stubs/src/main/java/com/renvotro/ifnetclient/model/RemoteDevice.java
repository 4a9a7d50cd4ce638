// Replacement of the nE2 controller's client library: one device at ip:port and its connection.
package com.renvotro.ifnetclient.model;

import com.renvotro.ifnetclient.comm.ConnectionResult;
import com.renvotro.ifnetclient.comm.Server;

public class RemoteDevice {
    public final Server Remote;

    /** Does not connect. */
    public RemoteDevice(String ip, int port) {
        Remote = new Server(ip, port);
    }

    /** Connects and logs in; a device that does not answer gives UNREACHABLE, not an exception. */
    public ConnectionResult Connect(String user, String password) throws Exception {
        return Remote.Connect(user, password);
    }
}
