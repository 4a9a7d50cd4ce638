// Replacement of the nE2 controller's client library: an event with listeners kept by key.
package com.renvotro.ifnetclient.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Event<T> {
    private final Map<String, Action1Param<T>> listeners = new LinkedHashMap<>();

    public synchronized void addListener(String key, Action1Param<T> listener) { listeners.put(key, listener); }

    public synchronized void removeListener(String key) { listeners.remove(key); }

    /** Calls every listener; one that throws is logged and does not stop the others. */
    public void fire(T arg) {
        List<Action1Param<T>> now;
        synchronized (this) { now = new ArrayList<>(listeners.values()); }
        for (Action1Param<T> l : now) {
            try {
                l.invoke(arg);
            } catch (RuntimeException e) {
                Logger.getLogger("ifnetclient").log(Level.WARNING, "connection listener failed", e);
            }
        }
    }
}
