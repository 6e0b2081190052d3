package com.velderia.collect;

import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class MapFactory extends CollectionFactoryBase {

    /**
     * Safe for use from several threads at once, e.g. a cache read and filled by a comparator
     * that runs on more than one thread. Null keys and values are not allowed.
     */
    public static <K, V> ConcurrentHashMap<K, V> create() {
        return new ConcurrentHashMap<>();
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }

    /**
     * Keys are ordered by the comparator, and two keys it compares as equal are one entry.
     */
    public static <K, V> TreeMap<K, V> newSortedMap(Comparator<? super K> comparator) {
        return new TreeMap<>(comparator);
    }
}
