/*
 * Drives the single-conversion screen from two live database nodes: the user's record, which
 * supplies the credit count shown, and the user's current-conversion record, whose status picks
 * the flipper page and the visible buttons. onCreate builds both references, onStart attaches a
 * listener to each and onStop removes them, so the screen only reacts while started. Button
 * handlers either write back to the conversion record (set status, change output type, delete it)
 * or post events on PdfBus. The conversion listener in turn posts credit deduction or refund
 * events when it sees particular status changes between two callbacks.
 */
package com.zennoza.pdfconverterpro;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.zennoza.pdfconverterpro.event.BuyEvent;
import com.zennoza.pdfconverterpro.event.CreditDeductionNeededEvent;
import com.zennoza.pdfconverterpro.event.CreditRefundNeededEvent;
import com.zennoza.pdfconverterpro.firebase.PdfBus;
import com.zennoza.pdfconverterpro.firebase.PdfFirebaseHelper;
import com.zennoza.pdfconverterpro.model.CConvertEndpoint;
import com.zennoza.pdfconverterpro.model.DownloadFileRequest;
import com.zennoza.pdfconverterpro.model.OpenFileRequest;
import com.zennoza.pdfconverterpro.model.QueuedConversion;
import com.zennoza.pdfconverterpro.view.ButtonWithIcon;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ConvertFragment extends Fragment {

    private static final String TAG = ConvertFragment.class.getName();

    /**
     * Credits written to a user record that has no credits child yet; that write makes the user
     * listener fire again, and that second callback displays the value.
     */
    private static final int FREE_INITIAL_CREDITS = 2;

    public static ConvertFragment instantiate() {
        return new ConvertFragment();
    }

    /**
     * The constant itself is the whole event posted on PdfBus when one of the two source cards is
     * tapped.
     */
    public static enum ConvertMethod {
        CLOUD,
        FILESYSTEM,
    }

    /**
     * Points at userCurrentConversion/<userId>, so each user has at most one current conversion;
     * deleting this node sends the screen back to flipper page 0.
     */
    private DatabaseReference mCurrentConversionFirebase;

    /**
     * Last value seen by the conversion listener, kept between callbacks so the next one can
     * compare statuses. The download and open lambdas read it at click time. It is null before the
     * first snapshot and after the node is removed.
     */
    QueuedConversion mSingleConversion;

    @BindView(R.id.convert_output_conversion_successful_container)
    View mSuccessfulConversionButtonsContainer;

    @BindView(R.id.convert_output_conversion_failure_container)
    View mRetryContainer;

    @BindView(R.id.convert_converting_text)
    TextView mConvertingTextView;

    @BindView(R.id.convert_cloud_button)
    ButtonWithIcon mCloudButton;

    @BindView(R.id.convert_filesystem_button)
    ButtonWithIcon mFilesystemButton;

    @BindView(R.id.convert_output_type)
    TextInputLayout mConvertOutputType;

    /**
     * Holds one ConvertMethod and posts it on click, so both source cards share this class and
     * differ only in the constant passed in.
     */
    static class ConverMethodCardClickListener implements View.OnClickListener {

        final ConvertMethod method;

        ConverMethodCardClickListener(ConvertMethod method) {
            this.method = method;
        }

        @Override
        public void onClick(View view) {
            PdfBus.BUS.post(method);
        }
    }


    /**
     * Backs the output-type dropdown; it starts empty and is cleared and refilled on every
     * conversion snapshot.
     */
    private ArrayAdapter<String> mAdapter;

    @BindView(R.id.convert_flipper)
    ViewFlipper mConvertFlipper;

    @BindView(R.id.convert_start_button)
    Button mStartButton;

    @BindView(R.id.convert_download_button)
    Button mDownloadButton;

    @BindView(R.id.convert_open_button)
    Button mOpenButton;

    @BindView(R.id.convert_selected_filename)
    TextView mSelectedFilename;

    @BindView(R.id.convert_success_selected_filename)
    TextView mSuccessFilename;

    @BindView(R.id.convert_output_format_container)
    View mOutputFormatContainer;


    @BindView(R.id.convert_credits_available)
    TextView mCreditsAvailable;

    /**
     * Kept so onStop removes exactly the listener object that onStart added.
     */
    private ValueEventListener mMeListener;
    private DatabaseReference mMeReference;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both references use the user id current when the fragment is created; onStart depends on
        // them being set here.
        mCurrentConversionFirebase = PdfFirebaseHelper.makeFirebase().child("userCurrentConversion").child(PdfFirebaseHelper.getUserId());
        mMeReference = PdfFirebaseHelper.makeFirebase().child("users").child(PdfFirebaseHelper.getUserId());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_convert, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Fills every @BindView field and attaches the @OnClick handlers; all later view access,
        // including inside the listeners, relies on this having run.
        ButterKnife.bind(this, view);

        mCloudButton.setCardClickListener(new ConverMethodCardClickListener(ConvertMethod.CLOUD));
        mFilesystemButton.setCardClickListener(new ConverMethodCardClickListener(ConvertMethod.FILESYSTEM));

        mAdapter = new ArrayAdapter<>(getActivity(), R.layout.dropdown_list_item, new ArrayList<>());
        // The cast requires the TextInputLayout's edit text to be an AutoCompleteTextView.
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) mConvertOutputType.getEditText();
        autoCompleteTextView.setAdapter(mAdapter);
    }

    /**
     * Only checks that credits are above zero and deducts nothing itself. The status is written as
     * PROCESSING first, and the service starts in that write's completion callback, which ignores
     * the error argument. The conversion listener then sees QUEUED followed by PROCESSING and
     * posts the deduction event. With zero credits it posts a tier-1 buy event instead.
     */
    @OnClick(R.id.convert_start_button)
    public void onConvertClicked(View view) {
        if (((TabbedHomeActivity) getActivity()).getCurrentCredits() > 0) {
            // Set the status to processing, then call the service
            PdfFirebaseHelper.makeFirebase()
                    .child("userCurrentConversion")
                    .child(PdfFirebaseHelper.getUserId())
                    .child("status")
                    .setValue(
                            QueuedConversion.Status.PROCESSING.name(),
                            (error, ref) -> SendConversionToGaeService.start(view.getContext(), PdfFirebaseHelper.getUserId()));
        } else {
            PdfBus.BUS.post(new BuyEvent(BuyEvent.BuyType.TIER_1_CREDITS));
        }
    }

    /**
     * New, retry and cancel-in-progress all reset the same way: deleting the node makes the
     * listener receive a missing snapshot and show page 0.
     */
    @OnClick({R.id.convert_new_button, R.id.convert_retry_button, R.id.convert_cancel_inprogress_button})
    public void onConvertNewClicked(View view) {
        PdfFirebaseHelper.makeFirebase()
                .child("userCurrentConversion")
                .child(PdfFirebaseHelper.getUserId())
                .removeValue();
    }

    @OnClick(R.id.convert_buy_credits_button)
    public void onBuyCreditsClicked(View view) {
        // Posts a BuyEvent with no tier, unlike the start button, which names TIER_1_CREDITS.
        PdfBus.BUS.post(new BuyEvent(null));
    }

    /**
     * Only shows the confirmation dialog; nothing in the database changes here.
     */
    @OnClick(R.id.convert_confirm_cancel_button)
    public void onCancelConversionClicked(View view) {
        ConfirmCancelConversionDialogFragment.instantiate().show(
                getFragmentManager(), ConfirmCancelConversionDialogFragment.class.getName());
    }

    private ValueEventListener mCurrentConversionListener;

    @Override
    public void onStart() {
        super.onStart();

        mMeListener = mMeReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // With no credits child, it seeds FREE_INITIAL_CREDITS and leaves the label as it
                // is. The write triggers the next callback, and the else branch fills the label
                // then.
                if (!dataSnapshot.hasChild("credits")) {
                    // Initialize with some credits
                    mMeReference.child("credits").setValue(FREE_INITIAL_CREDITS);
                } else {
                    Integer credits = dataSnapshot.child("credits").getValue(Integer.class);
                    // Unboxes the Integer, so exactly 1 takes the singular string, while 0 or 5
                    // take the plural one. The number is formatted with the locale's integer
                    // grouping, such as 1,200.
                    if (credits == 1) {
                        mCreditsAvailable.setText(getString(R.string.home_one_credit_button_text, NumberFormat.getIntegerInstance().format(credits)));
                    } else {
                        mCreditsAvailable.setText(getString(R.string.home_credits_button_text, NumberFormat.getIntegerInstance().format(credits)));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "Error listening to myself", databaseError.toException());
            }
        });


        mCurrentConversionListener = mCurrentConversionFirebase.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Compare with the previous status to tell when credits should be deducted or refunded.
                final QueuedConversion.Status previousStatus = mSingleConversion != null ? mSingleConversion.status : null;
                // Overwrites the held conversion; from here on the older status exists only in
                // previousStatus.
                mSingleConversion = dataSnapshot.getValue(QueuedConversion.class);


                // A missing node means no conversion. The screen shows page 0 and hides the
                // format, success and retry areas, and mSingleConversion is now null.
                if (!dataSnapshot.exists()) {
                    mConvertFlipper.setDisplayedChild(0);
                    mOutputFormatContainer.setVisibility(View.GONE);
                    mSuccessfulConversionButtonsContainer.setVisibility(View.GONE);
                    mRetryContainer.setVisibility(View.GONE);
                } else {
                    // Only these two exact pairs of consecutive callbacks post events. For
                    // example, QUEUED then FAILURE posts nothing. The first callback after
                    // creation posts nothing either, because previousStatus is null.
                    if (mSingleConversion.status == QueuedConversion.Status.PROCESSING && previousStatus == QueuedConversion.Status.QUEUED) {
                        // Deduct credits.
                        PdfBus.BUS.post(new CreditDeductionNeededEvent());
                    } else if (mSingleConversion.status == QueuedConversion.Status.FAILURE && previousStatus == QueuedConversion.Status.PROCESSING) {
                        // Refund credits.
                        PdfBus.BUS.post(new CreditRefundNeededEvent());
                    }

                    mOutputFormatContainer.setVisibility(View.VISIBLE);

                    // Start is enabled only while QUEUED. It is hidden after SUCCESS and stays
                    // visible but disabled for the other statuses.
                    mStartButton.setEnabled(mSingleConversion.status == QueuedConversion.Status.QUEUED);
                    mStartButton.setVisibility(mSingleConversion.status == QueuedConversion.Status.SUCCESS ? View.GONE : View.VISIBLE);

                    // The lower-cased extension, such as "DOCX" becoming "docx", must be a key of
                    // ENDPOINTS_FOR_FILE_SUFFIXES for getOutputTypes to be reachable.
                    List<String> types = CConvertEndpoint.ENDPOINTS_FOR_FILE_SUFFIXES.get(mSingleConversion.inputExtension.toLowerCase()).getOutputTypes();

                    AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) mConvertOutputType.getEditText();

                    // Clear the adapter and add the new options
                    mAdapter.clear();
                    mAdapter.addAll(types);

                    // The output type can be changed only while QUEUED, matching the start button.
                    mConvertOutputType.setEnabled(mSingleConversion.status == QueuedConversion.Status.QUEUED);

                    // The saved outputType is shown only if it is one of the offered types;
                    // otherwise the field keeps its current text. Passing false stops setText from
                    // filtering and opening the dropdown.
                    if (types.contains(mSingleConversion.outputType)) {
                        autoCompleteTextView.setText(mSingleConversion.outputType, false);
                        autoCompleteTextView.clearFocus();
                    }

                    // Replaced on every snapshot. Choosing a type writes it to the node, and the
                    // resulting callback shows it through the check above.
                    autoCompleteTextView.setOnItemClickListener((parent, view, position, id) -> {
                        // Update the outputType
                        String output = (String) parent.getItemAtPosition(position);
                        mCurrentConversionFirebase.child("outputType").setValue(output);
                    });

                    mSuccessfulConversionButtonsContainer.setVisibility(mSingleConversion.status == QueuedConversion.Status.SUCCESS ? View.VISIBLE : View.GONE);
                    // Both failure statuses share the retry area, and they also share flipper page
                    // 4 below.
                    mRetryContainer.setVisibility(mSingleConversion.status == QueuedConversion.Status.FAILURE
                            || mSingleConversion.status == QueuedConversion.Status.FILE_UPLOAD_FAILURE
                            ? View.VISIBLE
                            : View.GONE);

                    // Page by status: 1 uploading, 2 queued, 3 processing, 4 either failure, 5
                    // success. Page 0 is reached only through the missing-node branch.
                    switch (mSingleConversion.status) {
                        case FILE_UPLOADING: {
                            mConvertFlipper.setDisplayedChild(1);
                            break;
                        }
                        case QUEUED: {
                            mConvertFlipper.setDisplayedChild(2);
                            mSelectedFilename.setText(mSingleConversion.filename);
                            break;
                        }
                        case PROCESSING: {
                            mConvertFlipper.setDisplayedChild(3);
                            // The string resource holds markup around the filename, so it is
                            // parsed with Html.fromHtml before display.
                            mConvertingTextView.setText(Html.fromHtml(getString(R.string.converting_file_unformatted, mSingleConversion.filename)));
                            break;
                        }
                        case FILE_UPLOAD_FAILURE:
                        case FAILURE: {
                            mConvertFlipper.setDisplayedChild(4);
                            break;
                        }
                        case SUCCESS: {
                            mConvertFlipper.setDisplayedChild(5);
                            mSuccessFilename.setText(mSingleConversion.filename);
                            // Each lambda reads mSingleConversion when clicked, not when set.
                            // SUCCESS is the last case, so it has no break.
                            mDownloadButton.setOnClickListener(t -> PdfBus.BUS.post(new DownloadFileRequest(mSingleConversion)));
                            mOpenButton.setOnClickListener(t -> PdfBus.BUS.post(new OpenFileRequest(mSingleConversion)));
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "Error listening to current conversion", databaseError.toException());
            }
        });
    }

    @Override
    public void onStop() {
        // Each onStart adds new listener objects, so removing them here keeps callbacks from
        // piling up across start/stop cycles. It also keeps them from touching views while the
        // fragment is stopped.
        mMeReference.removeEventListener(mMeListener);
        mCurrentConversionFirebase.removeEventListener(mCurrentConversionListener);
        super.onStop();
    }
}
