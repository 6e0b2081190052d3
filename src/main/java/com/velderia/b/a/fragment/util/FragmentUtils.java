package com.velderia.b.a.fragment.util;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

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
    public static void showDialog(DialogFragment fragment, FragmentManager manager, String tag) {
        Fragment existing = manager.findFragmentByTag(tag);
        // When nothing matches, the removal step is skipped, and fragment is still passed to
        // manager under tag.
        if (existing != null) {
            FragmentTransaction tx = manager.beginTransaction();
            tx.remove(existing);
            tx.commit();
        }
        fragment.show(manager, tag);
    }

}
