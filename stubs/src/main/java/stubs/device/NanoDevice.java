// Device stand-in: plays the nE2 controller on a loopback port, answering every request of the client library from its own state.
package stubs.device;

import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import org.json.JSONObject;

import stubs.device.DeviceState.Ext;
import stubs.device.DeviceState.Lib;
import stubs.device.DeviceState.Obj;
import stubs.device.DeviceState.Ref;
import stubs.device.DeviceState.Slot;
import stubs.device.DeviceState.Type;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The nE2 controller: user and password, libraries, object tree, files (/system/...), clock and
 * OS version, started from a JSON data file. It answers in the layouts that the station's decoders
 * (com.renvotro.nE2Link.parser.binary, utils.BFileTransfer) read. Its values change by themselves
 * once a second (clock, uptime, counters, schedules, links).
 */
public final class NanoDevice implements DeviceHandler, Closeable {
    public static final String DEFAULT_DATA = "/stubs/device/nano-device.json";
    /** The call log: one line per answered call, "<local date-time> <request> [<data>] -> <result>". */
    public static final String LOG = "/system/log/device.log";
    private static final String BACKUP = "/system/backup", RESTORE = "/system/restore", UPDATE = "/system/update/update.bin",
            LIBRARIES = "/system/libraries", ETHERNET = "Framework.Core.Schema.PlatformEthernet";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Logger LOGGER = Logger.getLogger("stubs.device");

    private final DeviceState state = new DeviceState();
    private final DeviceClock clock = new DeviceClock();
    private final DeviceFiles files = new DeviceFiles(this::now, BACKUP, RESTORE, "/system/update", LIBRARIES, "/system/log");
    private final StringBuilder log = new StringBuilder();
    private final Map<Integer, Session> sessions = new HashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "device-timer");
        t.setDaemon(true);
        return t;
    });
    private final DeviceServer server;
    private long bootMillis = System.currentTimeMillis();

    /** What one connection has been told: its subscriptions with the values sent, and the changes others made since. */
    private static final class Session {
        final Map<Integer, Map<Integer, List<Object>>> sent = new LinkedHashMap<>();
        final Set<Integer> removed = new LinkedHashSet<>(), moved = new LinkedHashSet<>(), changed = new LinkedHashSet<>();
    }

    /** args: port [data file or classpath resource]. Listens on 127.0.0.1 until killed. */
    public static void main(String[] args) throws Exception {
        NanoDevice device = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("nE2 device stand-in listening on 127.0.0.1:" + device.getPort());
        new CountDownLatch(1).await();
    }

    public static NanoDevice start(int port) throws IOException {
        return start(port, DEFAULT_DATA);
    }

    /** Port 0 takes a free port; data is a file path or else a classpath resource. */
    public static NanoDevice start(int port, String data) throws IOException {
        Path file = Path.of(data);
        if (Files.isRegularFile(file)) return new NanoDevice(port, new JSONObject(Files.readString(file)));
        try (InputStream in = NanoDevice.class.getResourceAsStream(data.startsWith("/") ? data : "/" + data)) {
            if (in == null) throw new IOException("no device data " + data);
            return new NanoDevice(port, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    private NanoDevice(int port, JSONObject data) throws IOException {
        state.load(data);
        for (Object l : data.getJSONArray("libraries")) {
            JSONObject j = (JSONObject) l;
            files.put(LIBRARIES + "/" + j.getString("name") + ".pe", ("nE2-Library " + j.getString("name") + " "
                    + j.getString("version") + "\n" + j.toString(1) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        tick();
        server = new DeviceServer(port, this);
        timer.scheduleAtFixedRate(() -> run(this::tick), 1, 1, TimeUnit.SECONDS);
    }

    public int getPort() { return server.getPort(); }

    @Override
    public void close() {
        timer.shutdownNow();
        server.close();
    }

    /** Drops every client connection, as a network failure would; the device keeps listening. */
    public void dropConnections() { server.dropConnections(); }

    /** A slot value of the object with that name (or, failing that, the first of that type); extension slots as e<id>_<name>. */
    public synchronized Object get(String object, String slot) {
        return state.refNamed(find(object), slot).value();
    }

    /** Sets a slot value as the device itself would (read-only slots too); polls report it. */
    public synchronized void set(String object, String slot, Object value) {
        Obj o = find(object);
        Ref r = state.refNamed(o, slot);
        r.values.put(r.slot.name, state.coerce(o, r, value));
    }

    /** Answers a request as made by the device itself (e.g. "Add", "Rename"): every connection hears of it in its next Poll. */
    public synchronized List<SerializableForm> act(String request, SerializableForm arg) {
        return answer(new Session(), request, arg);
    }

    /** Every file of the device by its path. */
    public synchronized Map<String, byte[]> getFiles() {
        syncLog();
        return files.all();
    }

    public synchronized List<String> getCallLog() {
        return log.toString().lines().collect(Collectors.toList());
    }

    // ---- DeviceHandler

    @Override
    public synchronized boolean authenticate(String user, String password) {
        boolean ok = state.user.equals(user) && state.password.equals(password);
        log("Login", user, ok ? "OK" : "REFUSED");
        return ok;
    }

    @Override
    public synchronized List<SerializableForm> handle(int session, String request, SerializableForm arg) {
        return answer(sessions.computeIfAbsent(session, k -> new Session()), request, arg);
    }

    @Override
    public synchronized void closed(int session) {
        sessions.remove(session);
    }

    private List<SerializableForm> answer(Session s, String request, SerializableForm arg) {
        List<SerializableForm> answer;
        String result;
        try {
            answer = dispatch(s, request, arg);
            result = "OK " + answer.size();
        } catch (RuntimeException e) {
            answer = failure(request, arg, e);
            result = "REFUSED " + e.getMessage();
        }
        log(request, arg == null ? "" : describe(arg.data), result);
        return answer;
    }

    private List<SerializableForm> dispatch(Session s, String request, SerializableForm arg) {
        switch (request) {
            case "Schema": return state.schema();
            case "Tree":
                s.removed.clear();
                s.moved.clear();
                s.changed.clear();
                return state.preorder().stream().map(state::objectData).collect(Collectors.toList());
            case "Poll": return poll(s);
            case "Subscribe": return subscribe(s, arg);
            case "Unsubscribe": return unsubscribe(s, arg);
            case "Write": return write(s, arg);
            case "Invoke": return invoke(arg);
            case "Link": case "Unlink": return link(s, arg, request.equals("Link"));
            case "Add": return add(s, arg);
            case "Delete": return delete(s, arg);
            case "Rename": return rename(s, arg);
            case "AddExtension": return addExtension(s, arg);
            case "DeleteExtension": return deleteExtension(s, arg);
            case "LabelsUpdate": return labels(s, arg);
            case "Schedule": return schedule(s, arg);
            case "Folder": case "FileGet": case "FilePut": case "FileDelete": return file(request, arg);
            default: throw new IllegalArgumentException("unknown request " + request);
        }
    }

    /** Invoke: an AckData holding the ErrorData; files: the echoed request holding {message}; else the ErrorData. */
    private static List<SerializableForm> failure(String request, SerializableForm arg, RuntimeException e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        SerializableForm error = new SerializableForm(DataMarker.ErrorData, new Object[]{String.valueOf(e.getMessage()), e.toString(),
                e instanceof IllegalArgumentException ? null : trace.toString()});
        switch (request) {
            case "Invoke": return List.of(ack(error));
            case "Folder": case "FileGet": case "FilePut": case "FileDelete":
                SerializableForm top = new SerializableForm(arg == null ? DataMarker.FileData : arg.marker,
                        new Object[]{arg == null || arg.data.length == 0 ? null : arg.data[0]});
                top.elements.add(new SerializableForm(DataMarker.ErrorData, new Object[]{String.valueOf(e.getMessage())}));
                return List.of(top);
            default: return List.of(error);
        }
    }

    // ---- live data

    private List<SerializableForm> poll(Session s) {
        List<SerializableForm> answer = new ArrayList<>();
        if (!s.removed.isEmpty() || !s.moved.isEmpty()) {
            SerializableForm tree = new SerializableForm(DataMarker.TreeData, s.removed.stream().map(gi -> (Object) (short) (int) gi).toArray());
            for (Obj o : state.preorder()) if (s.moved.contains(o.gi)) tree.elements.add(state.objectData(o));
            answer.add(tree);
        }
        for (int gi : s.changed) {
            Obj o = state.objects.get(gi);
            if (o != null && !s.moved.contains(gi)) answer.add(state.objectData(o));
        }
        s.removed.clear();
        s.moved.clear();
        s.changed.clear();
        for (Iterator<Integer> i = s.sent.keySet().iterator(); i.hasNext(); ) {
            int gi = i.next();
            Obj o = state.objects.get(gi);
            if (o == null) {
                i.remove();
                continue;
            }
            List<Ref> changed = DeviceState.changed(state.refs(o), s.sent.get(gi));
            if (!changed.isEmpty()) answer.add(DeviceState.pollData(o, changed));
        }
        return answer;
    }

    private List<SerializableForm> subscribe(Session s, SerializableForm arg) {
        List<SerializableForm> answer = new ArrayList<>();
        for (Object gi : data(arg, DataMarker.SubscribeData)) {
            Obj o = state.objects.get(index(gi));
            if (o == null) continue;
            List<Ref> refs = state.refs(o);
            Map<Integer, List<Object>> snapshot = new HashMap<>();
            DeviceState.changed(refs, snapshot);
            s.sent.put(o.gi, snapshot);
            answer.add(DeviceState.pollData(o, refs));
        }
        return answer;
    }

    private List<SerializableForm> unsubscribe(Session s, SerializableForm arg) {
        List<SerializableForm> answer = new ArrayList<>();
        for (Object gi : data(arg, DataMarker.UnsubscribeData)) {
            int i = index(gi);
            answer.add(s.sent.remove(i) != null ? ack()
                    : new SerializableForm(DataMarker.ErrorData, new Object[]{"object " + i + " is not subscribed", null, null}));
        }
        return answer;
    }

    private List<SerializableForm> write(Session s, SerializableForm arg) {
        Object[] d = data(arg, DataMarker.WriteData);
        Obj o = obj(d[0]);
        Ref r = state.ref(o, index(d[1]));
        if (r == null || r.slot.kind.equals("void")) throw new IllegalArgumentException("no slot " + index(d[1]) + " on " + o.name);
        if (r.slot.is("readonly")) throw new IllegalArgumentException("slot " + r.name + " of " + o.name + " is read-only");
        r.values.put(r.slot.name, state.coerce(o, r, d[2]));
        return List.of(DeviceState.pollData(o, List.of(r)));
    }

    /** WriteData {gi, action name, raw parameter or null}: the built-in actions by name, else the slot its "target" attribute names. */
    private List<SerializableForm> invoke(SerializableForm arg) {
        Object[] d = data(arg, DataMarker.WriteData);
        Obj o = obj(d[0]);
        String name = String.valueOf(d[1]);
        Ref action = state.action(o, name);
        if (action == null) throw new IllegalArgumentException("no action " + name + " on " + o.name);
        String raw = d.length > 2 && d[2] != null ? d[2].toString() : null;
        String type = action.slot.attr("action");
        if (raw == null && !type.equals("void")) throw new IllegalArgumentException("action " + name + " needs a " + type + " parameter");
        switch (name) {
            case "SetUTCTime":
                clock.setTicks(Long.parseLong(raw.trim()));
                break;
            case "RestartDevice":
                timer.schedule(() -> run(this::restart), 300, TimeUnit.MILLISECONDS);
                break;
            case "CreateBackup":
                if (o.values.containsKey("action")) o.values.put("action", 1.0);
                timer.schedule(() -> run(() -> createBackup(o, 0)), 1500, TimeUnit.MILLISECONDS);
                break;
            case "RestoreBackup":
                Object[] prepared = checkRestore();
                timer.schedule(() -> run(() -> restore(prepared)), 300, TimeUnit.MILLISECONDS);
                break;
            default:
                String target = action.slot.attr("target");
                if (target == null) break;
                Ref t = state.refs(o).stream().filter(r -> r.values == action.values && r.slot.name.equals(target)).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("action " + name + " has no target slot " + target));
                String value = raw != null ? raw : action.slot.attr("value");
                t.values.put(t.slot.name, state.coerce(o, t, parse(t.slot.kind, value)));
        }
        return List.of(ack());
    }

    // ---- editing the application

    private List<SerializableForm> link(Session s, SerializableForm arg, boolean add) {
        Object[] d = data(arg, DataMarker.LinkData);
        Obj target = obj(d[0]), source = obj(d[1]);
        int[] link = {source.gi, index(d[2]), index(d[3])};
        int at = -1;
        for (int i = 0; i < target.links.size(); i++) if (Arrays.equals(target.links.get(i), link)) at = i;
        if (add) {
            if (state.ref(source, link[1]) == null) throw new IllegalArgumentException("no slot " + link[1] + " on " + source.name);
            if (state.ref(target, link[2]) == null) throw new IllegalArgumentException("no slot " + link[2] + " on " + target.name);
            if (at >= 0) throw new IllegalArgumentException("the link exists");
            target.links.add(link);
        } else {
            if (at < 0) throw new IllegalArgumentException("no such link");
            target.links.remove(at);
        }
        changed(s, target.gi, null);
        return List.of(ack());
    }

    /** AddData {typeId, name, parent gi} + [SlotsValuesData by slot id, ExtensionData {typeId, id} of each extension a copy brings]. */
    private List<SerializableForm> add(Session s, SerializableForm arg) {
        Object[] d = data(arg, DataMarker.AddData);
        Type type = state.types.get(index(d[0]));
        if (type == null || type.isExtension()) throw new IllegalArgumentException("unknown component type " + index(d[0]));
        Obj parent = obj(d[2]);
        String name = String.valueOf(d[1]);
        if (name.isEmpty() || taken(parent.gi, name, null)) throw new IllegalArgumentException("name '" + name + "' is in use in " + parent.name);
        if (state.nextGi >= DeviceState.NONE) throw new IllegalArgumentException("no global index left");
        Obj o = new Obj();
        o.gi = state.nextGi++;
        o.pid = state.nextPid;
        state.nextPid = state.nextPid.add(BigInteger.ONE);
        o.parent = parent.gi;
        o.type = type.id;
        o.name = name;
        state.putDefaults(type.slots, o.values);
        if (type.custom != null) o.custom = state.custom(type.custom, o);
        for (SerializableForm e : arg.elements.toSerializableForms())
            if (e.marker == DataMarker.ExtensionData) o.exts.add(newExt(o, index(e.data[0])));
        for (SerializableForm values : arg.elements.toSerializableForms()) {
            if (values.marker != DataMarker.SlotsValuesData) continue;
            for (int id = 0; id < values.data.length; id++) {
                Ref r = state.ref(o, id);
                Object v = values.data[id];
                if (v != null && r != null && !r.slot.is("readonly"))
                    try { r.values.put(r.slot.name, state.coerce(o, r, v)); } catch (IllegalArgumentException e) { /* doesn't fit: default kept */ }
            }
        }
        state.objects.put(o.gi, o);
        changed(s, o.gi, false);
        return List.of(state.objectData(o));
    }

    private List<SerializableForm> delete(Session s, SerializableForm arg) {
        Obj o = obj(data(arg, DataMarker.DeleteData)[0]);
        List<Obj> gone = new ArrayList<>();
        collect(o, gone);
        for (Obj g : gone)
            if (g.gi == 0 || "true".equals(state.types.containsKey(g.type) ? state.types.get(g.type).attr("protected") : null))
                throw new IllegalArgumentException(g.name + " is protected");
        Set<Integer> indices = gone.stream().map(g -> g.gi).collect(Collectors.toSet());
        state.objects.keySet().removeAll(indices);
        for (Obj other : state.objects.values()) if (other.links.removeIf(l -> indices.contains(l[0]))) changed(s, other.gi, null);
        changed(s, o.gi, true);
        return List.of(ack());
    }

    private List<SerializableForm> rename(Session s, SerializableForm arg) {
        Object[] d = data(arg, DataMarker.RenameData);
        Obj o = obj(d[0]);
        String name = String.valueOf(d[1]);
        if (name.isEmpty() || taken(o.parent, name, o)) throw new IllegalArgumentException("name '" + name + "' is in use");
        o.name = name;
        changed(s, o.gi, false);
        return List.of(ack());
    }

    private List<SerializableForm> addExtension(Session s, SerializableForm arg) {
        Object[] d = data(arg, DataMarker.AddExtensionData);
        Obj host = obj(d[0]);
        host.exts.add(newExt(host, index(d[1])));
        changed(s, host.gi, null);
        return List.of(state.objectData(host));
    }

    /** A new extension of that type for the host, at its defaults; refused where it does not fit. */
    private Ext newExt(Obj host, int typeId) {
        Type t = state.types.get(typeId);
        if (t == null || !t.isExtension()) throw new IllegalArgumentException("unknown extension type " + typeId);
        String compatible = t.attr("compatibleComponents");
        if (compatible != null && !compatible.isEmpty() && !Arrays.asList(compatible.split(";")).contains(state.typeName(host)))
            throw new IllegalArgumentException(t.name + " does not fit " + host.name);
        if (!"true".equals(t.attr("isMultipleAllowed")) && host.exts.stream().anyMatch(e -> e.type == t.id))
            throw new IllegalArgumentException(host.name + " already has a " + t.name);
        Ext ext = new Ext();
        ext.type = t.id;
        state.putDefaults(t.slots, ext.values);
        return ext;
    }

    /** Later extensions move down one id, their slot ids down by its span; links to its slots go. */
    private List<SerializableForm> deleteExtension(Session s, SerializableForm arg) {
        Object[] d = data(arg, DataMarker.DeleteExtensionData);
        Obj host = obj(d[0]);
        int k = index(d[1]);
        if (k < 0 || k >= host.exts.size()) throw new IllegalArgumentException(host.name + " has no extension " + k);
        Map<Map<String, Object>, Map<String, Integer>> before = new IdentityHashMap<>();
        for (Ref r : state.refs(host)) before.computeIfAbsent(r.values, m -> new HashMap<>()).put(r.slot.name, r.id);
        host.exts.remove(k);
        Map<Integer, Integer> moved = new HashMap<>();
        for (Ref r : state.refs(host)) moved.put(before.get(r.values).get(r.slot.name), r.id);
        for (Obj o : state.objects.values()) {
            List<int[]> links = new ArrayList<>();
            boolean differs = o == host;
            for (int[] l : o.links) {
                int[] n = {l[0], l[0] == host.gi ? moved.getOrDefault(l[1], -1) : l[1], o == host ? moved.getOrDefault(l[2], -1) : l[2]};
                differs |= !Arrays.equals(n, l);
                if (n[1] >= 0 && n[2] >= 0) links.add(n);
            }
            if (!differs) continue;
            o.links.clear();
            o.links.addAll(links);
            changed(s, o.gi, null);
        }
        return List.of(state.objectData(host));
    }

    /** LabelsData {gi} + [DynamicChoice]: replaces the object's range with that id. */
    private List<SerializableForm> labels(Session s, SerializableForm arg) {
        Obj o = obj(data(arg, DataMarker.LabelsData)[0]);
        SerializableForm range = arg.elements.toSerializableForms().get(0);
        if (range.marker != DataMarker.DynamicChoice) throw new IllegalArgumentException("no range given");
        SerializableForm old = state.rangeOf(o, String.valueOf(range.data[1]));
        if (old == null) throw new IllegalArgumentException(o.name + " has no range " + range.data[1]);
        if (old.data.length > 6 && Boolean.FALSE.equals(old.data[6])) throw new IllegalArgumentException("range " + range.data[1] + " is read-only");
        Object[] data = Arrays.copyOf(range.data, Math.max(range.data.length, 6));
        data[5] = o.pid;
        SerializableForm replacement = new SerializableForm(DataMarker.DynamicChoice, data);
        o.ranges = o.ranges.stream().map(r -> r == old ? replacement : r).collect(Collectors.toCollection(ArrayList::new));
        if (o.custom != null) o.custom = copy(o.custom, o.custom.elements.toSerializableForms().stream().map(e -> e == old ? replacement : e).collect(Collectors.toList()));
        changed(s, o.gi, null);
        return List.of(ack());
    }

    /** ScheduleData {owner pid} + [CustomUserData]: replaces the schedule's or calendar's events, keeping its labels. Answer: its PollData. */
    private List<SerializableForm> schedule(Session s, SerializableForm arg) {
        BigInteger pid = new BigInteger(String.valueOf(data(arg, DataMarker.ScheduleData)[0]));
        Obj o = state.objects.values().stream().filter(x -> x.pid.equals(pid)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no object with persistent id " + pid));
        SerializableForm edit = arg.elements.toSerializableForms().get(0);
        if (o.custom == null || !state.typeName(o).startsWith("Library.Schedules.") || edit.marker != DataMarker.CustomUserData
                || o.custom.data.length > 0 && !(edit.data.length > 0 && edit.data[0] instanceof Integer))
            throw new IllegalArgumentException(o.name + " holds no schedule of that kind");
        List<SerializableForm> elements = new ArrayList<>();
        for (SerializableForm e : edit.elements.toSerializableForms()) {
            if (e.marker != DataMarker.CustomUserData || !"event".equals(e.data[0]) && !"special".equals(e.data[0]))
                throw new IllegalArgumentException("malformed schedule entry " + e);
            elements.add(e);
        }
        for (SerializableForm e : o.custom.elements.toSerializableForms()) if (e.marker == DataMarker.DynamicChoice) elements.add(e);
        o.custom = copy(new SerializableForm(DataMarker.CustomUserData, edit.data), elements);
        changed(s, o.gi, null);
        return List.of(DeviceState.pollData(o, state.refs(o)));
    }

    // ---- files

    private List<SerializableForm> file(String request, SerializableForm arg) {
        Object[] d = data(arg, request.equals("Folder") ? DataMarker.FolderData : DataMarker.FileData);
        String path = DeviceFiles.check(d[0]);
        syncLog();
        SerializableForm top = new SerializableForm(arg.marker, new Object[]{path});
        switch (request) {
            case "Folder":
                if (!files.isFolder(path)) throw new IllegalArgumentException("no folder " + path);
                SerializableForm folder = new SerializableForm(DataMarker.FolderData, new Object[]{path});
                for (String name : files.list(path)) {
                    String p = path.equals("/") ? "/" + name : path + "/" + name;
                    folder.elements.add(new SerializableForm(DataMarker.FileData,
                            new Object[]{files.isFolder(p) ? DataMarker.FolderData : DataMarker.FileData, name, files.modified(p)}));
                }
                top.elements.add(folder);
                break;
            case "FileGet":
                byte[] content = files.get(path);
                if (content == null) throw new IllegalArgumentException("no file " + path);
                top.elements.add(new SerializableForm(DataMarker.FileContentData, new Object[]{path, content}));
                break;
            case "FilePut":
                files.put(path, (byte[]) d[1]);
                top.elements.add(new SerializableForm(DataMarker.AckData, new Object[]{path}));
                break;
            default:
                if (!files.delete(path)) throw new IllegalArgumentException("no file " + path);
                if (path.equals(LOG)) log.setLength(0);
                top.elements.add(new SerializableForm(DataMarker.AckData, new Object[]{path}));
        }
        return List.of(top);
    }

    // ---- what the device does by itself

    private synchronized void tick() {
        LocalDateTime now = now();
        long uptime = (System.currentTimeMillis() - bootMillis) / 1000;
        long points = state.objects.values().stream()
                .filter(o -> state.types.containsKey(o.type) && state.types.get(o.type).interfaces.contains("IPoint")).count();
        for (Obj o : state.objects.values()) {
            Map<String, Object> v = o.values;
            switch (state.typeName(o)) {
                case "Framework.Core.Schema.PlatformTime": v.put("currentTime", now.format(TIME)); break;
                case "Framework.Core.Schema.PlatformPerformance": v.put("uptime", (double) uptime); v.put("cpuUsage", (double) (8 + uptime * 7 % 23)); break;
                case "Framework.Core.SystemServices.LicenseService": v.put("availableDataPoints", Math.max(0, num(v.get("maximumDataPoints")) - points)); break;
                case "Library.Functions.Counter": if (Boolean.TRUE.equals(v.get("enabled"))) v.put("count", num(v.get("count")) + 1); break;
                case "Library.Functions.Add": v.put("out", num(v.get("in1")) + num(v.get("in2"))); break;
                case "Library.Functions.And": v.put("out", Boolean.TRUE.equals(v.get("in1")) && Boolean.TRUE.equals(v.get("in2"))); break;
                default: if (o.custom != null && o.custom.data.length > 0 && v.containsKey("out")) v.put("out", scheduled(o, now, v.get("out")));
            }
            for (Ext e : o.exts)
                if (state.types.containsKey(e.type) && state.types.get(e.type).name.equals("Library.Alarms.HighLimitAlarm"))
                    e.values.put("alarm", num(v.get("value")) > num(e.values.get("highLimit")));
        }
        for (Obj target : state.objects.values())
            for (int[] l : target.links) {
                Obj source = state.objects.get(l[0]);
                Ref from = source == null ? null : state.ref(source, l[1]), to = state.ref(target, l[2]);
                if (from != null && to != null)
                    try { to.values.put(to.slot.name, state.coerce(target, to, from.value())); } catch (IllegalArgumentException e) { /* doesn't fit: not copied */ }
            }
    }

    /** The weekly event value of a schedule at this local time (0 outside its events). */
    private static Object scheduled(Obj o, LocalDateTime now, Object current) {
        double value = 0;
        int day = now.getDayOfWeek().getValue(), second = now.toLocalTime().toSecondOfDay();
        for (SerializableForm e : o.custom.elements.toSerializableForms())
            if ("event".equals(e.data[0]) && num(e.data[1]) == day && num(e.data[2]) <= second && second < num(e.data[3])) value = num(e.data[4]);
        return current instanceof Boolean ? (Object) (value > 0) : (Object) value;
    }

    /** Installs /system/update/update.bin, loads /system/libraries/*.pe, then drops every connection. */
    private synchronized void restart() {
        byte[] image = files.get(UPDATE);
        Obj platform = state.find("Framework.Core.Schema.Platform");
        if (image != null) {
            String[] h = header(image);
            if (h.length == 2 && h[0].equals("nE2-OS") && platform != null) platform.values.put("oSVersion", h[1]);
            files.delete(UPDATE);
        }
        loadLibraries();
        bootMillis = System.currentTimeMillis();
        sessions.clear();
        log("Restart", platform == null ? "" : "OS " + platform.values.get("oSVersion"),
                state.libs.stream().map(l -> l.name + " " + l.version).collect(Collectors.joining(", ")));
        server.dropConnections();
    }

    /** A .pe is "nE2-Library <Name> <version>", optionally followed by the library's JSON ({"id", "types"}). */
    private void loadLibraries() {
        Map<String, Lib> old = new HashMap<>();
        for (Lib l : state.libs) old.put(l.name, l);
        int nextId = state.libs.stream().mapToInt(l -> l.id).max().orElse(0) + 1;
        List<Lib> libs = new ArrayList<>();
        for (Map.Entry<String, byte[]> f : files.below(LIBRARIES).entrySet()) {
            String file = f.getKey();
            if (file.contains("/") || !file.endsWith(".pe")) continue;
            String[] h = header(f.getValue());
            Lib lib = old.get(h.length == 3 && h[0].equals("nE2-Library") ? h[1] : file.substring(0, file.length() - 3));
            try {
                if (h.length == 3 && h[0].equals("nE2-Library")) {
                    String text = new String(f.getValue(), StandardCharsets.UTF_8);
                    String rest = text.indexOf('\n') < 0 ? "" : text.substring(text.indexOf('\n') + 1).trim();
                    if (!rest.isEmpty()) {
                        JSONObject j = new JSONObject(rest);
                        lib = DeviceState.parseLib(j, j.optInt("id", lib != null ? lib.id : nextId++), h[1], h[2]);
                    } else if (lib != null) {
                        lib.version = h[2];
                    } else {
                        lib = DeviceState.parseLib(new JSONObject(), nextId++, h[1], h[2]);
                    }
                }
            } catch (RuntimeException e) {
                LOGGER.warning("library file " + file + " not loaded: " + e);
            }
            if (lib != null && !libs.contains(lib)) libs.add(lib);
        }
        state.setLibs(libs);
    }

    // ---- backup and restore (zip: manifest.yml, files.yml, manifest.sig as ManifestHelper reads them; data file application.dat)

    /** Runs once every connection subscribed to the Backups object has been sent its "action" (waiting at most 10 s more). */
    private synchronized void createBackup(Obj backups, int waited) {
        if (waited < 10_000 && sessions.values().stream().anyMatch(s -> !told(s, backups))) {
            timer.schedule(() -> run(() -> createBackup(backups, waited + 250)), 250, TimeUnit.MILLISECONDS);
            return;
        }
        try {
            backups.values.put("action", 0.0);
            Map<String, byte[]> set = new TreeMap<>();
            set.put("application.dat", serialize(new Object[]{state.objects, state.nextGi, state.nextPid}));
            StringBuilder list = new StringBuilder();
            for (Map.Entry<String, byte[]> e : set.entrySet())
                list.append("- path: ").append(e.getKey()).append("\n  size: ").append(e.getValue().length)
                        .append("\n  sha256: ").append(sha256(e.getValue())).append('\n');
            byte[] filesYml = list.toString().getBytes(StandardCharsets.UTF_8);
            Obj platform = state.find("Framework.Core.Schema.Platform");
            String manifest = "formatVersion: 1\nmodel: " + (platform == null ? "" : platform.values.get("modelName"))
                    + "\nserialNumber: " + (platform == null ? "" : String.format("%.0f", num(platform.values.get("serialNumber"))))
                    + "\nosVersion: " + (platform == null ? "" : platform.values.get("oSVersion")) + "\ntimestamp: " + clock.ticks()
                    + "\nipSettings: true\nfilesSha256: " + sha256(filesYml) + "\n";
            byte[] manifestYml = manifest.getBytes(StandardCharsets.UTF_8);
            set.put("files.yml", filesYml);
            set.put("manifest.yml", manifestYml);
            set.put("manifest.sig", sha256(manifestYml).getBytes(StandardCharsets.US_ASCII));
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (Map.Entry<String, byte[]> e : set.entrySet()) {
                    out.putNextEntry(new ZipEntry(e.getKey()));
                    out.write(e.getValue());
                    out.closeEntry();
                }
            }
            files.clear(BACKUP);
            files.put(BACKUP + "/backup.zip", zip.toByteArray());
            log("CreateBackup", BACKUP + "/backup.zip", "OK");
        } catch (IOException | RuntimeException e) {
            backups.values.put("action", 2.0);
            log("CreateBackup", "", "FAILED " + e);
        }
    }

    private boolean told(Session s, Obj o) {
        Map<Integer, List<Object>> sent = s.sent.get(o.gi);
        if (sent == null || !o.values.containsKey("action")) return true;
        List<Object> action = sent.get(state.refNamed(o, "action").id);
        return action != null && Objects.equals(action.get(0), o.values.get("action"));
    }

    /** Checks /system/restore (signature, hashes, sizes, application.dat); {state, ipSettings, update.bin or null}. Empties it on failure. */
    private Object[] checkRestore() {
        Map<String, byte[]> set = files.below(RESTORE);
        try {
            byte[] manifest = need(set, "manifest.yml"), list = need(set, "files.yml");
            if (!new String(need(set, "manifest.sig"), StandardCharsets.US_ASCII).trim().equals(sha256(manifest)))
                throw new IllegalArgumentException("manifest.sig does not match manifest.yml");
            Map<String, String> keys = new HashMap<>();
            for (String line : new String(manifest, StandardCharsets.UTF_8).split("\n"))
                if (line.indexOf(": ") > 0) keys.put(line.substring(0, line.indexOf(": ")), line.substring(line.indexOf(": ") + 2).trim());
            if (!sha256(list).equals(keys.get("filesSha256"))) throw new IllegalArgumentException("files.yml does not match the manifest");
            List<String[]> entries = new ArrayList<>();
            for (String line : new String(list, StandardCharsets.UTF_8).split("\n")) {
                String t = line.trim();
                if (t.isEmpty()) continue;
                if (t.startsWith("- ")) {
                    entries.add(new String[3]);
                    t = t.substring(2);
                }
                int k = List.of("path", "size", "sha256").indexOf(t.indexOf(": ") < 0 ? "" : t.substring(0, t.indexOf(": ")));
                if (entries.isEmpty() || k < 0) throw new IllegalArgumentException("malformed files.yml line: " + line);
                entries.get(entries.size() - 1)[k] = t.substring(t.indexOf(": ") + 2).trim();
            }
            for (String[] e : entries) {
                byte[] content = e[0] == null ? null : set.get(e[0]);
                if (content == null || !String.valueOf(content.length).equals(e[1]) || !sha256(content).equals(e[2]))
                    throw new IllegalArgumentException("file " + e[0] + " is missing or damaged");
            }
            Object[] app = (Object[]) deserialize(need(set, "application.dat"));
            if (!(app[0] instanceof TreeMap) || !((TreeMap<?, ?>) app[0]).containsKey(0)) throw new IllegalArgumentException("application.dat holds no application");
            return new Object[]{app, "true".equals(keys.get("ipSettings")), set.get("update.bin")};
        } catch (RuntimeException e) {
            files.clear(RESTORE);
            throw e;
        }
    }

    /** The device's own objects (Framework.Core.Schema.*) keep their values, but for the IP settings when the backup brings them. */
    @SuppressWarnings("unchecked")
    private synchronized void restore(Object[] prepared) {
        Object[] app = (Object[]) prepared[0];
        TreeMap<Integer, Obj> restored = (TreeMap<Integer, Obj>) app[0];
        for (Obj now : state.objects.values()) {
            Obj then = restored.get(now.gi);
            if (then == null || then.type != now.type || !state.typeName(now).startsWith("Framework.Core.Schema.")) continue;
            Map<String, Object> keep = new HashMap<>(now.values);
            if ((Boolean) prepared[1] && state.typeName(now).equals(ETHERNET))
                for (Slot s : state.ownSlots(now.type)) if (!s.is("readonly") && !s.isAction()) keep.put(s.name, then.values.get(s.name));
            then.values.clear();
            then.values.putAll(keep);
        }
        state.objects = restored;
        state.nextGi = (Integer) app[1];
        state.nextPid = (BigInteger) app[2];
        files.clear(RESTORE);
        if (prepared[2] != null) files.put(UPDATE, (byte[]) prepared[2]);
        log("RestoreBackup", "", "applied");
        restart();
    }

    // ---- helpers

    private Obj obj(Object gi) {
        Obj o = state.objects.get(index(gi));
        if (o == null) throw new IllegalArgumentException("unknown object " + index(gi));
        return o;
    }

    private Obj find(String name) {
        Obj o = state.find(name);
        if (o == null) throw new IllegalArgumentException("no object " + name);
        return o;
    }

    private boolean taken(int parent, String name, Obj self) {
        return state.children(parent).stream().anyMatch(c -> c != self && c.name.equals(name));
    }

    private void collect(Obj o, List<Obj> into) {
        into.add(o);
        for (Obj c : state.children(o.gi)) collect(c, into);
    }

    /** Tells the other connections: removed (true), added/renamed (false) or otherwise changed (null). */
    private void changed(Session origin, int gi, Boolean removed) {
        for (Session s : sessions.values())
            if (s != origin) (removed == null ? s.changed : removed ? s.removed : s.moved).add(gi);
    }

    private static Object[] data(SerializableForm arg, DataMarker marker) {
        if (arg == null || arg.marker != marker) throw new IllegalArgumentException("expected " + marker + ", got " + (arg == null ? null : arg.marker));
        return arg.data;
    }

    private static int index(Object item) {
        int i = Short.toUnsignedInt(((Number) item).shortValue());
        return i == DeviceState.NONE ? -1 : i;
    }

    private static SerializableForm ack(SerializableForm... children) {
        SerializableForm ack = new SerializableForm(DataMarker.AckData, new Object[0]);
        for (SerializableForm c : children) ack.elements.add(c);
        return ack;
    }

    private static SerializableForm copy(SerializableForm form, List<SerializableForm> elements) {
        SerializableForm copy = new SerializableForm(form.marker, form.data);
        for (SerializableForm e : elements) copy.elements.add(e);
        return copy;
    }

    private static Object parse(String kind, String raw) {
        if (raw == null) return null;
        switch (kind) {
            case "boolean": return Boolean.parseBoolean(raw.trim());
            case "double": return Double.parseDouble(raw.trim());
            default: return raw;
        }
    }

    private static double num(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    private static String[] header(byte[] content) {
        String text = new String(content, 0, Math.min(content.length, 200), StandardCharsets.UTF_8);
        return text.split("\n", 2)[0].trim().split("\\s+");
    }

    private static byte[] need(Map<String, byte[]> set, String name) {
        byte[] content = set.get(name);
        if (content == null) throw new IllegalArgumentException("no " + name + " in " + RESTORE);
        return content;
    }

    private static String sha256(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(content)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] serialize(Object o) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        return bytes.toByteArray();
    }

    private static Object deserialize(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                    "java.**;javax.baja.nre.util.*;com.renvotro.serialization.*;stubs.device.*;!*"));
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("application.dat is unreadable: " + e);
        }
    }

    private LocalDateTime now() {
        Obj time = state.find("Framework.Core.Schema.PlatformTime");
        return clock.local(time == null ? null : (String) time.values.get("timezone"));
    }

    private void syncLog() {
        files.put(LOG, log.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void log(String request, String detail, String result) {
        log.append(now().format(STAMP)).append(' ').append(request).append(detail.isEmpty() ? "" : " " + detail)
                .append(" -> ").append(result.replace('\n', ' ')).append('\n');
    }

    private static String describe(Object[] data) {
        String s = Arrays.stream(data).map(v -> v instanceof byte[] ? ((byte[]) v).length + " bytes"
                : v instanceof Object[] ? Arrays.deepToString((Object[]) v) : String.valueOf(v)).collect(Collectors.joining(", ", "[", "]"));
        s = s.replace('\n', ' ');
        return s.length() > 120 ? s.substring(0, 117) + "..." : s;
    }

    private static void run(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            LOGGER.log(Level.WARNING, "device task failed", e);
        }
    }
}
