// Device stand-in (nE2 controller), transport end: what the device does with a login and a request.
package stubs.device;

import com.renvotro.serialization.SerializableForm;

import java.util.List;

/** DeviceServer calls these from its client threads; an implementation serializes them itself (NanoDevice's are synchronized). */
public interface DeviceHandler {
    boolean authenticate(String user, String password);

    /**
     * Answers one request of a logged-in client. request is the name of the Server method called
     * ("Schema", "Tree", "Poll", ..., "FileDelete"); arg is its form (null for Schema and Tree).
     * Return null for "no answer"; an exception also gives the client null.
     */
    List<SerializableForm> handle(int session, String request, SerializableForm arg);

    /** The client of this session has gone (it disconnected or its connection was dropped). */
    default void closed(int session) {}
}
