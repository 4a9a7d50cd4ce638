// Stand-in for the Niagara host API (javax.baja.nre.util.Array): a growable array that knows its component class.
package javax.baja.nre.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class Array<T> implements Serializable {
    private final Class<T> type;
    private final ArrayList<T> items;

    public Array(Class<T> type, int initialCapacity) {
        this.type = type;
        this.items = new ArrayList<>(initialCapacity);
    }

    public void add(T item) { items.add(item); }

    public void addAll(T[] more) { items.addAll(Arrays.asList(more)); }

    /** A copy as an array of the component class (a String Array gives a String[]). */
    @SuppressWarnings("unchecked")
    public T[] array() { return items.toArray((T[]) java.lang.reflect.Array.newInstance(type, items.size())); }

    @Override
    public String toString() { return items.toString(); }
}
