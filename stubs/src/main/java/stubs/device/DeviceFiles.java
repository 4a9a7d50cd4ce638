// Device stand-in (nE2 controller): its file system, an in-memory folder tree rooted at "/" (/system/backup, /system/restore, ...).
package stubs.device;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Supplier;

/**
 * Keeps the device's files in memory as byte arrays in a sorted map keyed by absolute path, with
 * folders in a separate set and a clock-stamped modification time per file and folder. Storing a
 * file first creates its missing parent folders; deleting only removes files, so a folder, once
 * made, stays.
 */
final class DeviceFiles {
    private final TreeMap<String, byte[]> files = new TreeMap<>();
    private final TreeMap<String, LocalDateTime> modified = new TreeMap<>();
    private final TreeSet<String> folders = new TreeSet<>();
    private final Supplier<LocalDateTime> clock;

    DeviceFiles(Supplier<LocalDateTime> clock, String... folders) {
        this.clock = clock;
        this.folders.add("/");
        for (String f : folders) mkdirs(f);
    }

    /** An absolute path without "..", "." or empty segments and without a trailing "/"; else IllegalArgumentException. */
    static String check(Object path) {
        String p = String.valueOf(path);
        if (!p.startsWith("/") || p.length() > 1 && p.endsWith("/") || p.contains("//") || ("/" + p + "/").contains("/../")
                || ("/" + p + "/").contains("/./")) throw new IllegalArgumentException("bad path " + p);
        return p;
    }

    boolean isFolder(String path) { return folders.contains(path); }

    byte[] get(String path) { return files.get(path); }

    LocalDateTime modified(String path) { return modified.get(path); }

    void put(String path, byte[] content) {
        if (folders.contains(path)) throw new IllegalArgumentException(path + " is a folder");
        mkdirs(parent(path));
        files.put(path, content);
        modified.put(path, clock.get());
    }

    boolean delete(String path) {
        if (files.remove(path) == null) return false;
        modified.remove(path);
        return true;
    }

    /** The entry names directly in a folder (sub-folders included). */
    TreeSet<String> list(String folder) {
        String prefix = folder.equals("/") ? "/" : folder + "/";
        TreeSet<String> names = new TreeSet<>();
        for (String p : files.keySet()) if (p.startsWith(prefix) && p.indexOf('/', prefix.length()) < 0) names.add(p.substring(prefix.length()));
        for (String p : folders) if (p.startsWith(prefix) && p.length() > prefix.length() && p.indexOf('/', prefix.length()) < 0) names.add(p.substring(prefix.length()));
        return names;
    }

    /** Every file below a folder by its path relative to it. */
    Map<String, byte[]> below(String folder) {
        Map<String, byte[]> below = new LinkedHashMap<>();
        for (Map.Entry<String, byte[]> e : files.entrySet())
            if (e.getKey().startsWith(folder + "/")) below.put(e.getKey().substring(folder.length() + 1), e.getValue());
        return below;
    }

    /** Deletes every file below a folder (the folders stay). */
    void clear(String folder) {
        for (String p : below(folder).keySet()) delete(folder + "/" + p);
    }

    Map<String, byte[]> all() { return new TreeMap<>(files); }

    private void mkdirs(String folder) {
        for (String f = folder; !folders.contains(f); f = parent(f)) {
            if (files.containsKey(f)) throw new IllegalArgumentException(f + " is a file");
            folders.add(f);
            modified.put(f, clock.get());
        }
    }

    private static String parent(String path) {
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "/" : path.substring(0, slash);
    }
}
