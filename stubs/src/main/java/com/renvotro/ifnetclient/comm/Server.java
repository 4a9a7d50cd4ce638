// Replacement of the nE2 controller's client library: the TCP connection to a device and its requests.
package com.renvotro.ifnetclient.comm;

import com.renvotro.ifnetclient.utils.Event;
import com.renvotro.serialization.SerializableForm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One socket; calls are serialized and each waits up to TIMEOUT_MS for its answer (null if none).
 * A reader thread takes the answers and sees the socket close, which fires OnConnectionChange.
 */
public class Server {
    private static final int TIMEOUT_MS = 10_000;
    private static final Logger LOG = Logger.getLogger("ifnetclient");
    private static final Message DROPPED = new Message(-1, "", null);

    /** Fires (with this Server) when the connection opens, closes or drops. */
    public final Event<Server> OnConnectionChange = new Event<>();

    private final String ip;
    private final int port;
    private final Object callLock = new Object();
    private final BlockingQueue<Message> answers = new LinkedBlockingQueue<>();
    private Socket socket;            // guarded by this
    private DataOutputStream out;     // guarded by this
    private long lastId;              // guarded by this

    public Server(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public synchronized boolean isConnected() { return socket != null; }

    public ConnectionResult Connect(String user, String password) {
        Disconnect(true);
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(ip, port), TIMEOUT_MS);
            s.setSoTimeout(TIMEOUT_MS);
            s.setTcpNoDelay(true);
            DataOutputStream o = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            new Message(0, Message.LOGIN, new String[]{user, password}).writeTo(o);
            if (!Boolean.TRUE.equals(Message.readFrom(in).body)) {
                close(s);
                return ConnectionResult.NOT_AUTHENTICATED;
            }
            s.setSoTimeout(0);
            answers.clear();
            synchronized (this) {
                socket = s;
                out = o;
            }
            Thread reader = new Thread(() -> read(s, in), "ifnet-reader " + ip + ":" + port);
            reader.setDaemon(true);
            reader.start();
        } catch (IOException e) {
            close(s);
            return ConnectionResult.UNREACHABLE;
        } catch (Exception e) {
            close(s);
            return ConnectionResult.ERROR;
        }
        OnConnectionChange.fire(this);
        return ConnectionResult.CONNECTED;
    }

    /** Closes the connection; with notify, OnConnectionChange fires if it was open. */
    public void Disconnect(boolean notify) {
        Socket s;
        synchronized (this) { s = socket; }
        drop(s, notify);
    }

    public List<SerializableForm> Schema() { return call("Schema", null); }
    public List<SerializableForm> Tree() { return call("Tree", null); }
    public List<SerializableForm> Poll(SerializableForm f) { return call("Poll", f); }
    public List<SerializableForm> Subscribe(SerializableForm f) { return call("Subscribe", f); }
    public List<SerializableForm> Unsubscribe(SerializableForm f) { return call("Unsubscribe", f); }
    public List<SerializableForm> Write(SerializableForm f) { return call("Write", f); }
    public List<SerializableForm> Invoke(SerializableForm f) { return call("Invoke", f); }
    public List<SerializableForm> Link(SerializableForm f) { return call("Link", f); }
    public List<SerializableForm> Unlink(SerializableForm f) { return call("Unlink", f); }
    public List<SerializableForm> Add(SerializableForm f) { return call("Add", f); }
    public List<SerializableForm> Delete(SerializableForm f) { return call("Delete", f); }
    public List<SerializableForm> Rename(SerializableForm f) { return call("Rename", f); }
    public List<SerializableForm> AddExtension(SerializableForm f) { return call("AddExtension", f); }
    public List<SerializableForm> DeleteExtension(SerializableForm f) { return call("DeleteExtension", f); }
    public List<SerializableForm> Schedule(SerializableForm f) { return call("Schedule", f); }
    public List<SerializableForm> LabelsUpdate(SerializableForm f) { return call("LabelsUpdate", f); }
    public List<SerializableForm> Folder(SerializableForm f) { return call("Folder", f); }
    public List<SerializableForm> FilePut(SerializableForm f) { return call("FilePut", f); }
    public List<SerializableForm> FileGet(SerializableForm f) { return call("FileGet", f); }
    public List<SerializableForm> FileDelete(SerializableForm f) { return call("FileDelete", f); }

    @SuppressWarnings("unchecked")
    private List<SerializableForm> call(String name, SerializableForm arg) {
        synchronized (callLock) {
            Socket s;
            DataOutputStream o;
            long id;
            synchronized (this) {
                s = socket;
                o = out;
                id = ++lastId;
            }
            if (o == null) return null;
            try {
                new Message(id, name, arg).writeTo(o);
                long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(TIMEOUT_MS);
                while (true) {
                    Message m = answers.poll(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
                    if (m == null || m == DROPPED) return null;
                    if (m.id == id) return m.body instanceof List ? (List<SerializableForm>) m.body : null;
                }
            } catch (ObjectStreamException e) {
                LOG.log(Level.WARNING, name + ": the request can't be serialized", e);
                return null;
            } catch (IOException e) {
                drop(s, true);
                return null;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    private void read(Socket s, DataInputStream in) {
        while (true) {
            try {
                answers.put(Message.readFrom(in));
            } catch (EOFException | SocketException e) {
                break;  // closed by the device or by Disconnect
            } catch (ObjectStreamException | ClassNotFoundException e) {
                LOG.log(Level.WARNING, "bad answer from " + ip + ":" + port + " skipped", e);
            } catch (Exception e) {
                LOG.log(Level.WARNING, "connection to " + ip + ":" + port + " broken", e);
                break;
            }
        }
        drop(s, true);
    }

    private void drop(Socket s, boolean notify) {
        synchronized (this) {
            if (s == null || socket != s) return;
            socket = null;
            out = null;
        }
        close(s);
        answers.offer(DROPPED);
        if (notify) OnConnectionChange.fire(this);
    }

    private static void close(Socket s) {
        try { s.close(); } catch (IOException e) { /* already closed */ }
    }
}
