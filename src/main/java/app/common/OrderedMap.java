/*
 * Keeps a HashMap for key lookups beside a list that yields values in insertion order for
 * iteration and size.
 */
package app.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderedMap<K, V> implements Iterable<V> {
    private List<V> values;
    private Map<K, V> map;

    public OrderedMap() {
        values = new ArrayList<V>();
        map = new HashMap<K, V>();
    }

    /**
     * A repeated key replaces the map entry, but the list keeps both values, so two puts with one
     * key give size 2.
     */
    public void put(K key, V value) {
        map.put(key, value);
        values.add(value);
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    @Override
    public Iterator<V> iterator() {
        return values.iterator();
    }

    public int size() {
        return values.size();
    }
}
