package kd.fi.gl.balcal;

import java.util.LinkedHashMap;

/**
 * The logs of a batch, one for each key, in the order the keys first came.
 */
public class LogList<K> extends LinkedHashMap<K, Log> {

    /** Merges the log into the one already held for an equal key. */
    public void add(K key, Log log) {
        Log old = get(key);
        if (old == null) {
            put(key, log);
        } else {
            old.add(log);
        }
    }
}
