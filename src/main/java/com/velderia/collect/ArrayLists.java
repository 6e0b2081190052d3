/*
 * Static factories for ArrayList; the sized variant preallocates room for a known number of
 * elements.
 */
package com.velderia.collect;

import java.util.ArrayList;

public class ArrayLists extends CollectionFactoryBase {

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<>();
    }

    public static <T> ArrayList<T> newArrayList(int initialCapacity) {
        return new ArrayList<>(initialCapacity);
    }
}
