/*
 * Builds a dialog with one URL-typed text field. The Add button hands the field's text, as typed,
 * to the app's event bus, and Cancel just closes the dialog. Nothing is checked or trimmed here,
 * so an empty field still posts an event.
 */
package com.zennoza.pdfconverterpro.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;

import com.zennoza.pdfconverterpro.R;
import com.zennoza.pdfconverterpro.event.UrlConversionRequestedEvent;
import com.zennoza.pdfconverterpro.util.BusProvider;

/**
 * Asks for a web page address; adding posts it as a UrlConversionRequestedEvent.
 */
public class ConvertUrlDialogFragment extends DialogFragment {

    public static final String TAG = ConvertUrlDialogFragment.class.getName();

    public static ConvertUrlDialogFragment instantiate() {
        return new ConvertUrlDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText urlText = new EditText(getActivity());
        // The URI variation only makes the keyboard offer URL keys; the field still accepts any
        // text.
        urlText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        urlText.setHint(R.string.url_hint);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.convert_webpage)
                .setView(urlText)
                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field is read when Add is tapped, not when the dialog is built;
                        // urlText is final so that the listener can capture it.
                        BusProvider.getInstance().post(new UrlConversionRequestedEvent(urlText.getText().toString()));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
