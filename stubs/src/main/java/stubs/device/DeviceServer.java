// Device stand-in (nE2 controller), transport end: listens on a loopback port for the client library.
package stubs.device;

import com.renvotro.ifnetclient.comm.Message;
import com.renvotro.serialization.SerializableForm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Accepts any number of clients on 127.0.0.1; each logs in, then sends requests to the handler. */
public class DeviceServer implements Closeable {
    /**
     * One daemon thread accepts loopback connections and each client gets a daemon thread. The
     * first message must be a login; the reply carries the result, and after success each request
     * goes to the handler and is answered under its id and name, with null if the handler gives
     * null, throws a runtime exception, or its answer can't be serialized. A failed login closes
     * after that reply; closed is called only for logged-in sessions.
     */
    private static final Logger LOG = Logger.getLogger("stubs.device");

    private final DeviceHandler handler;
    private final ServerSocket listener;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private final AtomicInteger sessions = new AtomicInteger();

    /** Port 0 takes a free port (see getPort). */
    public DeviceServer(int port, DeviceHandler handler) throws IOException {
        this.handler = handler;
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        start(this::accept, "device-accept " + getPort());
    }

    public int getPort() { return listener.getLocalPort(); }

    /** Closes every client connection (clients see the drop); keeps listening. */
    public void dropConnections() {
        for (Socket s : clients) close(s);
    }

    /** Stops listening and drops every client. */
    @Override
    public void close() {
        try { listener.close(); } catch (IOException e) { /* already closed */ }
        dropConnections();
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                clients.add(s);
                if (listener.isClosed()) {   // accepted while close() ran: a closed device serves no one
                    close(s);
                    break;
                }
                int session = sessions.incrementAndGet();
                start(() -> serve(s, session), "device-session " + session);
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket s, int session) {
        boolean loggedIn = false;
        try {
            s.setTcpNoDelay(true);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            Message login = Message.readFrom(in);
            if (Message.LOGIN.equals(login.name) && login.body instanceof String[] && ((String[]) login.body).length == 2) {
                String[] cred = (String[]) login.body;
                loggedIn = handler.authenticate(cred[0], cred[1]);
            }
            new Message(login.id, login.name, loggedIn).writeTo(out);
            while (loggedIn) {
                Message m = Message.readFrom(in);
                List<SerializableForm> answer = null;
                try {
                    answer = handler.handle(session, m.name, (SerializableForm) m.body);
                } catch (RuntimeException e) {
                    LOG.log(Level.WARNING, "request " + m.name + " failed", e);
                }
                try {
                    new Message(m.id, m.name, answer == null ? null : new ArrayList<>(answer)).writeTo(out);
                } catch (ObjectStreamException e) {
                    LOG.log(Level.WARNING, "answer to " + m.name + " can't be serialized", e);
                    new Message(m.id, m.name, null).writeTo(out);
                }
            }
        } catch (EOFException | SocketException e) {
            // the client went away, or its socket was dropped
        } catch (Exception e) {
            LOG.log(Level.WARNING, "session " + session + " ended", e);
        } finally {
            clients.remove(s);
            close(s);
            if (loggedIn) handler.closed(session);
        }
    }

    private static void start(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void close(Socket s) {
        try { s.close(); } catch (IOException e) { /* already closed */ }
    }
}
