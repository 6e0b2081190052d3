package com.velderia.b.a.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.a.h;
import android.support.v4.a.j;

import com.velderia.b.a.fragment.util.FragmentUtils;

public class ConfigDialogFragment extends h {

    /**
     * config is stored under "arguments", the key c reads back. It must stay serializable,
     * including any CharSequence assigned to title or message.
     */
    public static ConfigDialogFragment newInstance(DialogConfig config) {
        Bundle args = new Bundle();
        args.putSerializable("arguments", config);
        ConfigDialogFragment fragment = new ConfigDialogFragment();
        fragment.g(args);
        return fragment;
    }

    /**
     * Convenience method for displaying a dialog with the specified {@code config} to the
     * specified {@code activity}.
     */
    public static void showDialog(DialogConfig config, j activity) {
        ConfigDialogFragment gone = ConfigDialogFragment.newInstance(config);
        FragmentUtils.removeFragmentByTag(gone, activity.f(), null);
    }

    protected android.support.v7.app.b.a createBuilder(DialogConfig dialogConfig) {
        android.support.v7.app.b.a builder = new android.support.v7.app.b.a(j());
        // Text wins over the resource id; when neither is set, no title call is made.
        if (dialogConfig.title != null) {
            builder.a(dialogConfig.title);
        }
        else if (dialogConfig.titleResId != null) {
            builder.a(dialogConfig.titleResId.intValue());
        }
        if (dialogConfig.message != null) {
            builder.b(dialogConfig.message);
        }
        else if (dialogConfig.messageResId != null) {
            builder.b(dialogConfig.messageResId.intValue());
        }
        // The single button only dismisses; no result goes back to the caller.
        builder.a(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        // Same key that newInstance stores the config under.
        DialogConfig dialogConfig = (DialogConfig) h().getSerializable("arguments");
        android.support.v7.app.b.a builder = createBuilder(dialogConfig);
        return builder.b();
    }

}
