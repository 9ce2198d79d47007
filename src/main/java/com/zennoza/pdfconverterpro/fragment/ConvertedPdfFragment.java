/*
 * Shows one converted PDF and lets the user open it, send it or delete its record. instantiate
 * places the PDF in the arguments bundle, and the fragment reads it back from that bundle each
 * time it needs it. onCreateView binds the views and fills the row with that PDF. Button clicks
 * are dispatched by view id: open goes through FileUtil, send shows a chooser, and delete shows a
 * prompt. Deletion does not happen here; the user's choice is posted on the shared bus as a
 * ConversionDeleteRequestedEvent for whichever subscriber handles it.
 */
package com.zennoza.pdfconverterpro.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zennoza.pdfconverterpro.R;
import com.zennoza.pdfconverterpro.entity.ConvertedPdf;
import com.zennoza.pdfconverterpro.event.ConversionDeleteRequestedEvent;
import com.zennoza.pdfconverterpro.util.BusProvider;
import com.zennoza.pdfconverterpro.util.FileUtil;
import com.zennoza.pdfconverterpro.view.ConvertedPdfRow;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;

public class ConvertedPdfFragment extends Fragment {

    public static final String TAG = ConvertedPdfFragment.class.getName();

    /**
     * Stores the PDF as a Serializable under the "pdf" key, which getSelectedPdf reads, so the two
     * keys must match. Arguments are kept when the system recreates the fragment, which a
     * constructor field would not be.
     */
    public static ConvertedPdfFragment instantiate(ConvertedPdf selectedPdf) {
        ConvertedPdfFragment convertedPdfFragment = new ConvertedPdfFragment();
        Bundle args = new Bundle();
        args.putSerializable("pdf", selectedPdf);
        convertedPdfFragment.setArguments(args);
        return convertedPdfFragment;
    }

    @InjectView(R.id.converted_pdf_card)
    ConvertedPdfRow mConvertedPdfRow;

    /**
     * One handler serves all three buttons, split by id; an id not in the switch is ignored.
     */
    @OnClick({R.id.converted_pdf_open_button, R.id.converted_pdf_send_button, R.id.converted_pdf_delete_button})
    public void onButtonClicked(Button button) {
        switch (button.getId()) {
            case R.id.converted_pdf_open_button:
                // Failures are shown as toasts rather than thrown. An I/O error is also logged,
                // and having no app that can handle the file gives a separate message.
                try {
                    FileUtil.openFile(getActivity(),
                            new File(getSelectedPdf().getFilePath()));
                } catch (IOException e) {
                    Log.e(TAG, "Error opening file.", e);
                    Toast.makeText(getActivity(),
                            R.string.error_opening_file, Toast.LENGTH_LONG).show();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(),
                            R.string.no_apps_compatible, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.converted_pdf_send_button:
                sendFile();
                break;
            case R.id.converted_pdf_delete_button:
                promptForDelete();
                break;
        }
    }

    private void promptForDelete() {
        File associatedFile = new File(getSelectedPdf().getFilePath());
        // If the file is already gone there is nothing to ask, so an event with false is posted at
        // once and no dialog is shown.
        if(!associatedFile.exists()) {
            BusProvider.getInstance().post(
                    new ConversionDeleteRequestedEvent(getSelectedPdf(), false));
        } else {
            // Yes posts the event with true and No posts it with false. Cancel posts nothing, so
            // the conversion stays as it is.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            BusProvider.getInstance().post(
                                    new ConversionDeleteRequestedEvent(getSelectedPdf(), true));
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            BusProvider.getInstance().post(
                                    new ConversionDeleteRequestedEvent(getSelectedPdf(), false));
                            break;
                        case DialogInterface.BUTTON_NEUTRAL:
                            //cancel was pressed. do nothing.
                            break;
                    }
                }
            };
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.delete_conversion)
                    .setMessage(R.string.delete_file_too_question)
                    .setPositiveButton(R.string.yes, listener)
                    .setNegativeButton(R.string.no, listener)
                    .setNeutralButton(R.string.cancel, listener)
                    .show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.converted_pdf, container, false);
        ButterKnife.inject(this, view);
        // This must come after the inject call, because the row field stays null until binding has
        // run.
        mConvertedPdfRow.setConvertedPdf(getSelectedPdf());
        return view;
    }

    /**
     * Requires arguments set by instantiate; getArguments returns null for a fragment built any
     * other way.
     */
    private ConvertedPdf getSelectedPdf() {
        return (ConvertedPdf) getArguments().getSerializable("pdf");
    }

    private void sendFile() {
        File fileToEmail = new File(getSelectedPdf().getFilePath());

        // The recipient list is left empty so the user fills it in the receiving app. The file
        // travels as a file Uri in EXTRA_STREAM.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("application/pdf");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
        final Uri uri = Uri.fromFile(fileToEmail);
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser title is the send string followed by the file's extension; for example, a
        // path ending "report.pdf" gives the send text plus " pdf".
        startActivity(Intent.createChooser(emailIntent, String.format("%s %s", getString(R.string.send), FilenameUtils.getExtension(getSelectedPdf().getFilePath()))));

    }

}
