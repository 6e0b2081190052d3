/*
 * Shows an alert dialog described by a serializable DialogConfig, with a single OK button.
 * newInstance stores the config in the fragment arguments, showDialog first removes any fragment
 * already shown under this class's name, and onCreateDialog rebuilds the dialog from those
 * arguments, so the dialog can be recreated without extra saved state. Subclasses can override
 * createBuilder to add buttons or content.
 */
package com.velderia.b.a.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.velderia.b.a.fragment.util.FragmentUtils;

public class ConfigDialogFragment extends DialogFragment {

    /**
     * config is stored under "arguments", the key onCreateDialog reads back. It must stay serializable,
     * including any CharSequence assigned to title or message.
     */
    public static ConfigDialogFragment newInstance(DialogConfig config) {
        Bundle args = new Bundle();
        args.putSerializable("arguments", config);
        ConfigDialogFragment fragment = new ConfigDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Convenience method for displaying a dialog with the specified {@code config} to the
     * specified {@code activity}.
     */
    public static void showDialog(DialogConfig config, FragmentActivity activity) {
        ConfigDialogFragment dialog = ConfigDialogFragment.newInstance(config);
        FragmentUtils.showDialog(dialog, activity.getSupportFragmentManager(), ConfigDialogFragment.class.getName());
    }

    protected android.support.v7.app.AlertDialog.Builder createBuilder(DialogConfig dialogConfig) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        // Literal text wins over a resource id: a config with both title and titleResId set shows
        // the text, and with neither no title is set. The message follows the same rule.
        if (dialogConfig.title != null) {
            builder.setTitle(dialogConfig.title);
        }
        else if (dialogConfig.titleResId != null) {
            builder.setTitle(dialogConfig.titleResId.intValue());
        }
        if (dialogConfig.message != null) {
            builder.setMessage(dialogConfig.message);
        }
        else if (dialogConfig.messageResId != null) {
            builder.setMessage(dialogConfig.messageResId.intValue());
        }
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK only closes the dialog; no result is passed back to the caller.
                dialog.dismiss();
            }
        });
        return builder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires arguments made by newInstance; a fragment built directly has none, and
        // getArguments() returns null here.
        DialogConfig dialogConfig = (DialogConfig) getArguments().getSerializable("arguments");
        return createBuilder(dialogConfig).create();
    }

}
