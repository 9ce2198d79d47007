/*
 * Shows a message that can be closed, saying whether a subscription is active. The answer is the
 * boolean fixed when the fragment was built through instantiate.
 */
package com.zennoza.pdfconverterpro.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zennoza.pdfconverterpro.R;

/**
 * Shows the settings: whether the user is subscribed.
 */
public class SettingsDialogFragment extends DialogFragment {

    public static final String TAG = SettingsDialogFragment.class.getName();
    private static final String SUBSCRIBED_KEY = "subscribed";

    public static SettingsDialogFragment instantiate(boolean subscribed) {
        SettingsDialogFragment dialog = new SettingsDialogFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so the answer survives the fragment being recreated. The dialog
        // does not look at the billing state again while it is open.
        args.putBoolean(SUBSCRIBED_KEY, subscribed);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.settings)
                .setMessage(getArguments().getBoolean(SUBSCRIBED_KEY)
                        ? R.string.subscription_active : R.string.subscription_none)
                .setPositiveButton(R.string.close, null)
                .create();
    }
}
