/*
 * Shows one queued conversion as an editable row. setQueuedConversion fills in the path and builds
 * the choice of output formats. Its listeners write the chosen format straight back into the
 * QueuedConversion, and a delete request goes out as an event on the shared bus. A ViewFlipper
 * shows the panel for the current status, and the format can only be changed while the item is
 * still queued.
 */
package com.zennoza.pdfconverterpro.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennoza.pdfconverterpro.R;
import com.zennoza.pdfconverterpro.entity.CConvertEndpoint;
import com.zennoza.pdfconverterpro.entity.QueuedConversion;
import com.zennoza.pdfconverterpro.event.QueuedConversionRemovalRequestedEvent;
import com.zennoza.pdfconverterpro.util.BusProvider;

import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class QueuedConversionRow extends FrameLayout {

    @InjectView(R.id.queued_conversion_row_outputtype_spinner) Spinner mSpinner;
    @InjectView(R.id.queued_conversion_row_filepath) TextView mFilePath;
    @InjectView(R.id.queued_conversion_row_delete_button) ImageButton mDeleteConversion;
    @InjectView(R.id.queued_conversion_row_view_flipper) ViewFlipper mViewFlipper;

    public QueuedConversionRow(Context context) {
        super(context);
        // Only this single-argument constructor exists, so the row is built in code rather than
        // from XML.
        LayoutInflater.from(context).inflate(R.layout.queued_conversion_row, this);
        ButterKnife.inject(this);
    }

    public void setQueuedConversion(final QueuedConversion queuedConversion) {
        mFilePath.setText(queuedConversion.getPath());
        // The suffix is lower-cased so that "Report.DOCX" finds the same map entry as "docx". A
        // local file needs an entry for its suffix here, or the lookup has nothing to call
        // getOutputTypes on.
        String extension = FilenameUtils.getExtension(queuedConversion.getPath()).toLowerCase();
        final List<String> availableOutputTypes;
        if(queuedConversion.getConversionType() == QueuedConversion.Type.LOCAL_FILE) {
            availableOutputTypes = CConvertEndpoint.ENDPOINTS_FOR_FILE_SUFFIXES.get(extension).getOutputTypes();
        } else {
            // Every non-local conversion, such as a URL download, shares a single endpoint's
            // output list.
            availableOutputTypes = CConvertEndpoint.SPECIAL_WEB_ENDPOINT.getOutputTypes();
        }
        ArrayAdapter<String> outputTypes = new ArrayAdapter<String>(
                getContext(),
                R.layout.filetype_spinner,
                availableOutputTypes);
        outputTypes.setDropDownViewResource(R.layout.filetype_spinner);
        mSpinner.setAdapter(outputTypes);
        // Selects the position of the conversion's current format within the list just built.
        mSpinner.setSelection(availableOutputTypes.indexOf(queuedConversion.getOutputFormat()));
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String wantedOutputFormat = (String)parent.getItemAtPosition(position);
                // Writes into the same QueuedConversion object passed in, so the change is visible
                // to whoever holds that object.
                queuedConversion.setOutputFormat(wantedOutputFormat);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mDeleteConversion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row does not remove itself. It only posts the request, and whoever is
                // subscribed on the bus decides what to do.
                BusProvider.getInstance()
                           .post(new QueuedConversionRemovalRequestedEvent(queuedConversion));
            }
        });

        QueuedConversion.Status status = queuedConversion.getConversionStatus();
        // The flipper child is picked by the enum's ordinal, so the children in the layout must
        // follow the same order as the Status constants.
        mViewFlipper.setDisplayedChild(status.ordinal());

        // Don't let users change these.
        boolean stillQueued = status == QueuedConversion.Status.STILL_QUEUED;
        mSpinner.setEnabled(stillQueued);
    }

}
