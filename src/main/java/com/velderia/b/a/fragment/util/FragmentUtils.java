package com.velderia.b.a.fragment.util;

import android.support.v4.a.h;
import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.s;

/**
 * Basic operations that simplify support fragment management and interaction.
 *
 */
public class FragmentUtils {

    /**
     * Removes a stale fragment with the given tag, then shows the specified dialog fragment under that tag.
     *
     * @param fragment non-null
     */
    public static void removeFragmentByTag(h fragment, n manager, String tag) {
        i existing = manager.a(tag);
        // When nothing matches, the removal step is skipped, and fragment is still passed to
        // manager under tag.
        if (existing != null) {
            s tx = manager.a();
            tx.a(existing);
            tx.b();
        }
        fragment.a(manager, tag);
    }

}
