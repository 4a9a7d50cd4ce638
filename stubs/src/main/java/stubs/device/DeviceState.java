// Device stand-in (nE2 controller): its libraries and application objects, loaded from JSON, and their wire records.
package stubs.device;

import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.baja.nre.util.Array;

/** Libraries (types with slot schemas) and the object tree, and their wire records (Schema, ObjectData, PollData). */
final class DeviceState {
    /**
     * Loads libraries, their types with slot schemas, and the object tree from one JSON document,
     * then renders them as the device's wire records. Loading runs in two passes over the objects:
     * the first registers every object by global index so the second can resolve links and
     * calendar references to other objects. A type's value slots are numbered in order with
     * actions skipped, and an object's extension slots continue above the highest own id, so refs,
     * ref and refNamed all agree on those ids. changed compares each slot's value and meta word
     * with a per-id snapshot it updates.
     */
    static final int NONE = 0xFFFF;

    static final class Lib {
        int id;
        String name, version;
        final List<Type> types = new ArrayList<>();
    }

    static final class Type {
        int id;
        String name, base, interfaces, assembly;
        String[] attrs;
        JSONObject custom;   // the custom user data of a new object of this type, or null
        final List<Slot> slots = new ArrayList<>();

        String attr(String name) { return DeviceState.attr(attrs, name); }
        boolean isExtension() { return "Framework.Core.Extension".equals(base); }
    }

    /** A slot of a type; id = its nano slot id (actions: -1). */
    static final class Slot {
        String name, kind;
        String[] attrs;
        int id = -1;

        String attr(String name) { return DeviceState.attr(attrs, name); }
        boolean isAction() { return attr("action") != null; }
        boolean isChoice() { return attr("dynamicchoice") != null || attr("enumerated") != null; }
        boolean is(String attr) { return "true".equals(attr(attr)); }
    }

    /** An application object; values are keyed by slot name, links are {source gi, source slot id, target slot id}. */
    static final class Obj implements Serializable {
        private static final long serialVersionUID = 1L;
        int gi, parent, type;
        String name;
        BigInteger pid;
        final LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        final ArrayList<Ext> exts = new ArrayList<>();
        final ArrayList<int[]> links = new ArrayList<>();
        ArrayList<SerializableForm> ranges = new ArrayList<>();
        SerializableForm custom;
    }

    static final class Ext implements Serializable {
        private static final long serialVersionUID = 1L;
        int type;
        final HashMap<String, Object> values = new HashMap<>();
    }

    /** A value slot of an object as the station sees it: own slots, then each extension's (named e<k>_<name>). */
    static final class Ref {
        final int id;
        final Slot slot;
        final Map<String, Object> values;
        final String name;

        Ref(int id, Slot slot, Map<String, Object> values, String name) {
            this.id = id;
            this.slot = slot;
            this.values = values;
            this.name = name;
        }

        Object value() { return values.get(slot.name); }
    }

    String user, password;
    List<Lib> libs = new ArrayList<>();
    final Map<Integer, Type> types = new HashMap<>();
    TreeMap<Integer, Obj> objects = new TreeMap<>();
    int nextGi;
    BigInteger nextPid = BigInteger.ONE;

    // ---- loading (data file format: see stubs/src/main/resources/stubs/device/nano-device.json)

    void load(JSONObject data) {
        user = data.getString("user");
        password = data.getString("password");
        List<Lib> list = new ArrayList<>();
        for (Object l : data.getJSONArray("libraries")) {
            JSONObject j = (JSONObject) l;
            list.add(parseLib(j, j.getInt("id"), j.getString("name"), j.getString("version")));
        }
        setLibs(list);
        JSONArray objs = data.getJSONArray("objects");
        for (Object o : objs) {
            JSONObject j = (JSONObject) o;
            Obj obj = new Obj();
            obj.gi = j.getInt("gi");
            obj.parent = j.optInt("parent", -1) & NONE;
            obj.name = j.getString("name");
            obj.pid = new BigInteger(j.getString("pid"));
            obj.type = typeNamed(j.getString("type")).id;
            objects.put(obj.gi, obj);
        }
        for (Object o : objs) {    // second pass: references to other objects and slots
            JSONObject j = (JSONObject) o;
            Obj obj = objects.get(j.getInt("gi"));
            putDefaults(ownSlots(obj.type), obj.values);
            putValues(obj, types.get(obj.type), obj.values, j.optJSONObject("values"));
            for (Object e : j.optJSONArray("extensions", new JSONArray())) {
                Ext ext = new Ext();
                ext.type = typeNamed(((JSONObject) e).getString("type")).id;
                putDefaults(ownSlots(ext.type), ext.values);
                putValues(obj, types.get(ext.type), ext.values, ((JSONObject) e).optJSONObject("values"));
                obj.exts.add(ext);
            }
            for (Object l : j.optJSONArray("links", new JSONArray())) {
                JSONObject link = (JSONObject) l;
                Obj src = objects.get(link.getInt("source"));
                obj.links.add(new int[]{src.gi, refNamed(src, link.getString("sourceSlot")).id, refNamed(obj, link.getString("targetSlot")).id});
            }
            for (Object r : j.optJSONArray("ranges", new JSONArray())) obj.ranges.add(range((JSONObject) r, obj));
            JSONObject custom = j.has("custom") ? j.getJSONObject("custom") : types.get(obj.type).custom;
            if (custom != null) obj.custom = custom(custom, obj);
        }
        nextGi = objects.lastKey() + 1;
        for (Obj o : objects.values()) if (o.pid.compareTo(nextPid) >= 0) nextPid = o.pid.add(BigInteger.ONE);
    }

    /** A library from its JSON object ({"id", "types": [...]}, name and version given apart). */
    static Lib parseLib(JSONObject j, int id, String name, String version) {
        Lib lib = new Lib();
        lib.id = id;
        lib.name = name;
        lib.version = version;
        for (Object t : j.optJSONArray("types", new JSONArray())) {
            JSONObject jt = (JSONObject) t;
            Type type = new Type();
            type.id = jt.getInt("id");
            type.name = jt.getString("name");
            type.base = jt.optString("base", "");
            type.interfaces = jt.optString("interfaces", "");
            type.assembly = jt.optString("assembly", name + ", " + version);
            type.attrs = strings(jt.optJSONArray("attributes"), 0);
            type.custom = jt.optJSONObject("custom");
            int actions = 0;
            for (Object s : jt.optJSONArray("slots", new JSONArray())) {
                JSONArray js = (JSONArray) s;
                Slot slot = new Slot();
                slot.name = js.getString(0);
                slot.kind = js.getString(1);
                slot.attrs = strings(js, 2);
                if (slot.isAction()) actions++;
                else slot.id = type.slots.size() - actions;
                type.slots.add(slot);
            }
            lib.types.add(type);
        }
        return lib;
    }

    void setLibs(List<Lib> list) {
        libs = list;
        types.clear();
        for (Lib l : list) for (Type t : l.types) types.put(t.id, t);
    }

    private void putValues(Obj obj, Type type, Map<String, Object> values, JSONObject json) {
        if (json == null) return;
        for (String name : json.keySet()) {
            Slot slot = type.slots.stream().filter(s -> s.name.equals(name) && !s.isAction()).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no slot " + name + " in " + type.name));
            Object v = json.isNull(name) ? null : json.get(name);
            values.put(name, v instanceof Number && !slot.kind.equals("string") ? (Object) ((Number) v).doubleValue() : v);
        }
    }

    void putDefaults(List<Slot> slots, Map<String, Object> values) {
        for (Slot s : slots) {
            if (s.isChoice()) values.put(s.name, null);
            else if (s.kind.equals("boolean")) values.put(s.name, false);
            else if (s.kind.equals("string")) values.put(s.name, "");
            else if (s.kind.equals("double")) values.put(s.name, s.attr("range") == null ? 0.0 : (double) ordinals(s)[0]);
        }
    }

    /** A DynamicChoice (0xCC) form: {"id", "slot" (owner slot name, else none), "invalid", "keys", "tags", "editable"}. */
    private SerializableForm range(JSONObject j, Obj owner) {
        Array<Object> keys = new Array<>(Object.class, 8);
        for (Object k : j.getJSONArray("keys")) keys.add(k instanceof Number ? (Object) ((Number) k).doubleValue() : k);
        Array<String> tags = new Array<>(String.class, 8);
        tags.addAll(strings(j.getJSONArray("tags"), 0));
        int slot = j.has("slot") ? refNamed(owner, j.getString("slot")).id : 255;
        return new SerializableForm(DataMarker.DynamicChoice, new Object[]{(byte) slot, j.getString("id"),
                j.optString("invalid", "---"), keys, tags, owner.pid, j.optBoolean("editable", false)});
    }

    /**
     * The custom user data (0xFE) of a schedule {"scheduleType", "events": [[isoDay, startSec, endSec, value]],
     * "specials", "labels"}, a calendar {"specials", "labels"} or of ranges {"ranges": [...]}.
     */
    SerializableForm custom(JSONObject j, Obj owner) {
        if (j.has("ranges")) {
            SerializableForm f = new SerializableForm(DataMarker.CustomUserData, new Object[0]);
            for (Object r : j.getJSONArray("ranges")) f.elements.add(range((JSONObject) r, owner));
            return f;
        }
        SerializableForm f = new SerializableForm(DataMarker.CustomUserData,
                j.has("scheduleType") ? new Object[]{j.getInt("scheduleType")} : new Object[0]);
        for (Object e : j.optJSONArray("events", new JSONArray())) {
            JSONArray a = (JSONArray) e;
            f.elements.add(new SerializableForm(DataMarker.CustomUserData,
                    new Object[]{"event", a.getInt(0), a.getInt(1), a.getInt(2), a.getDouble(3)}));
        }
        for (Object s : j.optJSONArray("specials", new JSONArray())) {
            JSONObject sp = (JSONObject) s;
            JSONArray times = sp.optJSONArray("times", new JSONArray()), vals = sp.optJSONArray("values", new JSONArray()),
                    rule = sp.optJSONArray("rule", new JSONArray());
            long[] t = new long[times.length()];
            double[] v = new double[vals.length()];
            int[] r = new int[rule.length()];
            for (int i = 0; i < t.length; i++) t[i] = times.getLong(i);
            for (int i = 0; i < v.length; i++) v[i] = vals.isNull(i) ? Double.NaN : vals.getDouble(i);
            for (int i = 0; i < r.length; i++) r[i] = rule.getInt(i);
            BigInteger calendar = sp.has("calendar") ? byName(sp.getString("calendar")).pid : BigInteger.ZERO;
            f.elements.add(new SerializableForm(DataMarker.CustomUserData, new Object[]{"special", sp.getString("name"),
                    sp.optInt("priority", 16), t, v, sp.getString("category"), r, calendar}));
        }
        if (j.has("labels")) f.elements.add(range(j.getJSONObject("labels"), owner));
        return f;
    }

    // ---- look-ups

    Type typeNamed(String name) {
        return types.values().stream().filter(t -> t.name.equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown type " + name));
    }

    String typeName(Obj o) {
        Type t = types.get(o.type);
        return t == null ? "" : t.name;
    }

    List<Slot> ownSlots(int typeId) {
        Type t = types.get(typeId);
        return t == null ? List.of() : t.slots;
    }

    Obj byName(String name) {
        return preorder().stream().filter(o -> o.name.equals(name)).findFirst().orElse(null);
    }

    /** The object with that name, or the first of that type. */
    Obj find(String nameOrType) {
        Obj o = byName(nameOrType);
        return o != null ? o : preorder().stream().filter(x -> typeName(x).equals(nameOrType)).findFirst().orElse(null);
    }

    List<Obj> children(int gi) {
        List<Obj> list = new ArrayList<>();
        for (Obj o : objects.values()) if (o.parent == gi && o.gi != gi) list.add(o);
        return list;
    }

    /** Every object reachable from the root (global index 0), parents before children. */
    List<Obj> preorder() {
        List<Obj> list = new ArrayList<>();
        if (objects.containsKey(0)) walk(objects.get(0), list);
        return list;
    }

    private void walk(Obj o, List<Obj> list) {
        list.add(o);
        for (Obj c : children(o.gi)) walk(c, list);
    }

    /** The value slots of an object: own slots by their ids, then each extension's above the highest id so far. */
    List<Ref> refs(Obj o) {
        List<Ref> refs = new ArrayList<>();
        int max = -1;
        for (Slot s : ownSlots(o.type)) {
            if (s.isAction()) continue;
            refs.add(new Ref(s.id, s, o.values, s.name));
            max = Math.max(max, s.id);
        }
        for (int k = 0; k < o.exts.size(); k++) {
            Ext ext = o.exts.get(k);
            int base = max + 1;
            for (Slot s : ownSlots(ext.type)) {
                if (s.isAction()) continue;
                refs.add(new Ref(base + s.id, s, ext.values, "e" + k + "_" + s.name));
                max = Math.max(max, base + s.id);
            }
        }
        return refs;
    }

    Ref ref(Obj o, int id) {
        return refs(o).stream().filter(r -> r.id == id).findFirst().orElse(null);
    }

    Ref refNamed(Obj o, String name) {
        return refs(o).stream().filter(r -> r.name.equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no slot " + name + " on " + o.name));
    }

    /** The action of that name on the object or, failing that, on one of its extensions; null if none. */
    Ref action(Obj o, String name) {
        for (Slot s : ownSlots(o.type)) if (s.isAction() && s.name.equals(name)) return new Ref(-1, s, o.values, name);
        for (Ext e : o.exts)
            for (Slot s : ownSlots(e.type)) if (s.isAction() && s.name.equals(name)) return new Ref(-1, s, e.values, name);
        return null;
    }

    /** The range with that id among the object's 0xCC ranges and its custom data; null if none. */
    SerializableForm rangeOf(Obj o, String id) {
        List<SerializableForm> all = new ArrayList<>(o.ranges);
        if (o.custom != null) all.addAll(o.custom.elements.toSerializableForms());
        return all.stream().filter(f -> f.marker == DataMarker.DynamicChoice && id.equals(f.data[1])).findFirst().orElse(null);
    }

    /** The value as this slot of this object stores it; throws IllegalArgumentException for a wrong kind. */
    Object coerce(Obj o, Ref r, Object v) {
        Slot s = r.slot;
        if (v == null) {
            if (s.is("nullable") || s.isChoice()) return null;
            throw new IllegalArgumentException("slot " + r.name + " is not nullable");
        }
        if (s.isChoice()) {
            String enumerated = s.attr("enumerated");
            SerializableForm range = enumerated != null ? rangeOf(o, enumerated.replaceFirst("\\$:", "").trim())
                    : o.ranges.stream().filter(f -> "".equals(f.data[1]) && Byte.toUnsignedInt((Byte) f.data[0]) == r.id).findFirst().orElse(null);
            if (range != null ? Arrays.asList(((Array<?>) range.data[3]).array()).contains(v)
                    : v instanceof Number || v instanceof String || v instanceof Boolean) return v;
        } else if (s.kind.equals("boolean") && v instanceof Boolean || s.kind.equals("string") && v instanceof String) {
            return v;
        } else if (s.kind.equals("double") && v instanceof Number) {
            double d = ((Number) v).doubleValue();
            if (s.attr("range") == null || Arrays.stream(ordinals(s)).anyMatch(i -> i == d)) return d;
        }
        throw new IllegalArgumentException("value " + v + " does not fit slot " + r.name);
    }

    // ---- wire records

    List<SerializableForm> schema() {
        List<SerializableForm> answer = new ArrayList<>();
        for (Lib l : libs) {
            SerializableForm lib = new SerializableForm(DataMarker.LibraryData, new Object[]{(short) l.id, l.name, l.version});
            for (Type t : l.types) {
                SerializableForm type = new SerializableForm(DataMarker.ComponentTypeData,
                        new Object[]{(short) t.id, t.name, t.base, t.interfaces, t.assembly, t.attrs});
                for (Slot s : t.slots) type.elements.add(new SerializableForm(DataMarker.SlotSchema, new Object[]{s.name, s.kind, s.attrs}));
                lib.elements.add(type);
            }
            answer.add(lib);
        }
        return answer;
    }

    SerializableForm objectData(Obj o) {
        SerializableForm f = new SerializableForm(DataMarker.ObjectData,
                new Object[]{(short) o.type, o.name, (short) o.gi, (short) o.parent, o.pid});
        addValues(f, refs(o));
        for (int[] l : o.links)
            f.elements.add(new SerializableForm(DataMarker.ExistingLinkData, new Object[]{(short) l[0], (short) l[1], (short) l[2]}));
        for (int k = 0; k < o.exts.size(); k++)
            f.elements.add(new SerializableForm(DataMarker.ExtensionData, new Object[]{(short) o.exts.get(k).type, (short) k}));
        for (SerializableForm r : o.ranges) f.elements.add(r);
        if (o.custom != null) f.elements.add(o.custom);
        return f;
    }

    static SerializableForm pollData(Obj o, List<Ref> refs) {
        return addValues(new SerializableForm(DataMarker.PollData, new Object[]{(short) o.gi}), refs);
    }

    private static SerializableForm addValues(SerializableForm f, List<Ref> refs) {
        List<Object> values = new ArrayList<>();
        List<Object> meta = new ArrayList<>();
        for (Ref r : refs) {
            if (r.slot.kind.equals("void")) continue;
            values.add(r.value());
            meta.add(metaWord(r));
        }
        f.elements.add(new SerializableForm(DataMarker.SlotsValuesData, values.toArray()));
        f.elements.add(new SerializableForm(DataMarker.SlotsMetaData, meta.toArray()));
        return f;
    }

    /** (slot id << 16) | (precision << 8) | flags (1 hidden, 2 read-only, 4 nullable). */
    static long metaWord(Ref r) {
        Slot s = r.slot;
        String p = s.attr("precision");
        int precision = p != null ? Integer.parseInt(p) : s.kind.equals("double") && s.attr("range") == null && !s.isChoice() ? 2 : 0;
        int flags = ("nowhere".equals(s.attr("visibility")) ? 1 : 0) | (s.is("readonly") ? 2 : 0) | (s.is("nullable") ? 4 : 0);
        return ((long) (r.id & 0xFF) << 16) | ((precision & 0xF) << 8) | flags;
    }

    /** Changed values: the slots whose value or metadata differ from the snapshot (which is brought up to date). */
    static List<Ref> changed(List<Ref> refs, Map<Integer, List<Object>> snapshot) {
        List<Ref> changed = new ArrayList<>();
        for (Ref r : refs) {
            if (r.slot.kind.equals("void")) continue;
            List<Object> now = Arrays.asList(r.value(), metaWord(r));
            if (!Objects.equals(snapshot.put(r.id, now), now)) changed.add(r);
        }
        return changed;
    }

    // ---- helpers

    static int[] ordinals(Slot s) {
        return Arrays.stream(s.attr("range").split(",")).mapToInt(p -> Integer.parseInt(p.substring(0, p.indexOf('=')).trim())).toArray();
    }

    static String attr(String[] attrs, String name) {
        if (attrs == null) return null;
        for (String a : attrs) {
            int eq = a.indexOf('=');
            if ((eq < 0 ? a : a.substring(0, eq)).trim().equals(name)) return eq < 0 ? "" : a.substring(eq + 1);
        }
        return null;
    }

    private static String[] strings(JSONArray a, int from) {
        if (a == null || a.length() <= from) return null;
        String[] s = new String[a.length() - from];
        for (int i = from; i < a.length(); i++) s[i - from] = a.getString(i);
        return s;
    }
}
