/*
 * Tells whether a map is non-null and holds an entry.
 */
package com.velderia.lib.core.collect;

import java.util.Map;

public class CollectionUtils {

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
