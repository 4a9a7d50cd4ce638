// Stand-in for the Niagara host API (javax.baja.nre.util.SortUtil): sorts keys and a parallel values array.
package javax.baja.nre.util;

import java.util.Arrays;
import java.util.Comparator;

public final class SortUtil {
    /** Sorts keys (nulls first) and reorders values the same way; values may be null. */
    public static void sort(Object[] keys, Object[] values, boolean ascending) {
        Integer[] order = new Integer[keys.length];
        for (int i = 0; i < order.length; i++) order[i] = i;
        Comparator<Integer> byKey = (a, b) -> compare(keys[a], keys[b]);
        Arrays.sort(order, ascending ? byKey : byKey.reversed());
        Object[] k = keys.clone();
        Object[] v = values == null ? null : values.clone();
        for (int i = 0; i < order.length; i++) {
            keys[i] = k[order[i]];
            if (v != null) values[i] = v[order[i]];
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == b) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable) {
            try { return ((Comparable) a).compareTo(b); } catch (ClassCastException e) { /* by text below */ }
        }
        return a.toString().compareTo(b.toString());
    }
}
