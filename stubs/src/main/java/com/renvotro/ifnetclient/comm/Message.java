// Replacement of the nE2 controller's client library: the message both ends of the TCP link exchange.
package com.renvotro.ifnetclient.comm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A request (name + SerializableForm or null) or its answer (same id and name + List of forms or
 * null). The first message of a connection is "Login" with a String[]{user, password}; its answer
 * carries a Boolean. On the wire each message is a length and a Java-serialized block, so a
 * message that can't be written or read spoils only itself.
 */
public final class Message implements Serializable {
    public static final String LOGIN = "Login";
    private static final ObjectInputFilter FILTER =
            ObjectInputFilter.Config.createFilter("java.**;javax.baja.**;com.renvotro.**;stubs.**;!*");

    public final long id;
    public final String name;
    public final Object body;

    public Message(long id, String name, Object body) {
        this.id = id;
        this.name = name;
        this.body = body;
    }

    /** Throws an ObjectStreamException, with nothing written, if the body can't be serialized. */
    public void writeTo(DataOutputStream out) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream o = new ObjectOutputStream(bytes)) {
            o.writeObject(this);
        }
        synchronized (out) {
            out.writeInt(bytes.size());
            bytes.writeTo(out);
            out.flush();
        }
    }

    /** Throws an ObjectStreamException or ClassNotFoundException, with the stream still usable, for a bad block. */
    public static Message readFrom(DataInputStream in) throws IOException, ClassNotFoundException {
        byte[] block = new byte[in.readInt()];
        in.readFully(block);
        try (ObjectInputStream o = new ObjectInputStream(new ByteArrayInputStream(block))) {
            o.setObjectInputFilter(FILTER);
            return (Message) o.readObject();
        }
    }
}
