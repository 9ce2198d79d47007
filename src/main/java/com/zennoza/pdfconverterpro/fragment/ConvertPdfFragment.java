/*
 * A screen fragment that keeps the conversion queue and the overall progress state, and shows them
 * in a list and a ViewFlipper. Button clicks post events on the shared bus or open the URL dialog.
 * Results come back through bus subscriptions and through direct calls such as
 * updateQueuedConversions, addUrlConversion and removeConversion. All of these change the queue's
 * list in place and then tell the adapter to refresh. The queue and the state are saved in
 * onSaveInstanceState and restored in onCreateView.
 */
package com.zennoza.pdfconverterpro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.zennoza.pdfconverterpro.R;
import com.zennoza.pdfconverterpro.adapter.QueuedConversionsAdapter;
import com.zennoza.pdfconverterpro.entity.CConvertEndpoint;
import com.zennoza.pdfconverterpro.entity.ConversionQueue;
import com.zennoza.pdfconverterpro.entity.QueuedConversion;
import com.zennoza.pdfconverterpro.event.ConversionsResetRequestedEvent;
import com.zennoza.pdfconverterpro.event.ConversionsStatusChangedEvent;
import com.zennoza.pdfconverterpro.event.QueuedConversionUpdatedEvent;
import com.zennoza.pdfconverterpro.event.SelectFilesClickedEvent;
import com.zennoza.pdfconverterpro.event.StartConversionRequest;
import com.zennoza.pdfconverterpro.fragment.dialog.ConvertUrlDialogFragment;
import com.zennoza.pdfconverterpro.util.BusProvider;

import java.util.List;

public class ConvertPdfFragment extends Fragment {

    public static final String TAG = ConvertPdfFragment.class.getName();
    /**
     * These are the Bundle keys that onSaveInstanceState writes and onCreateView reads back.
     */
    private static final String CONVERSION_LIST_KEY = "conversion_list";
    private static final String CURRENT_CONVERSION_STATE = "conversion_state";
    @InjectView(R.id.convert_pdf_queue_list)
    ListView mConversionQueueList;
    @InjectView(R.id.convert_pdf_queue_empty)
    TextView mListEmptyText;
    @InjectView(R.id.convert_pdf_start_conversions_button)
    Button mStartConversionsButton;
    @InjectView(R.id.convert_pdf_download_url_button)
    Button mDownloadUrlButton;
    @InjectView(R.id.convert_pdf_select_files_button)
    Button mSelectFilesButton;
    @InjectView(R.id.convert_pdf_top_view_flipper)
    ViewFlipper mTopViewFlipper;
    /**
     * The adapter is built on the queue's own list object. The other methods change that list in
     * place and never replace it.
     */
    QueuedConversionsAdapter mAdapter;
    ConversionQueue mConversionQueue;
    ConversionsState mCurrentConversionState;

    public ConvertPdfFragment() {
    }

    public static ConvertPdfFragment instantiate() {
        return new ConvertPdfFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate being called...");
        // Every new instance starts with an empty queue in the UNSTARTED state. Saved values are
        // applied later, in onCreateView.
        mCurrentConversionState = ConversionsState.UNSTARTED;
        mConversionQueue = new ConversionQueue();
        mAdapter = new QueuedConversionsAdapter(getActivity(), mConversionQueue.getQueuedConversionList());
    }

    @OnClick({R.id.convert_pdf_select_files_button, R.id.convert_pdf_download_url_button,
            R.id.convert_pdf_start_conversions_button, R.id.convert_pdf_reset_screen })
    public void onButtonClicked(Button pButton) {
        // Select-files and start send the fragment's own queue object, not a copy. Ids not listed
        // here are ignored.
        switch (pButton.getId()) {
            case R.id.convert_pdf_select_files_button:
                BusProvider.getInstance().post(new SelectFilesClickedEvent(mConversionQueue));
                break;
            case R.id.convert_pdf_download_url_button:
                ConvertUrlDialogFragment.instantiate().show(getFragmentManager(), ConvertUrlDialogFragment.TAG);
                break;
            case R.id.convert_pdf_start_conversions_button:
                BusProvider.getInstance().post(new StartConversionRequest(mConversionQueue));
                break;
            case R.id.convert_pdf_reset_screen:
                BusProvider.getInstance().post(new ConversionsResetRequestedEvent());
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The enum is stored as a Serializable. The queue goes in through putParcelable, which
        // requires ConversionQueue to be Parcelable.
        outState.putSerializable(CURRENT_CONVERSION_STATE, mCurrentConversionState);
        outState.putParcelable(CONVERSION_LIST_KEY, mConversionQueue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.convert_pdf, container, false);
        ButterKnife.inject(this, root);
        mConversionQueueList.setEmptyView(mListEmptyText);
        mConversionQueueList.setAdapter(mAdapter);

        // Both keys are written together, so finding the list key implies the state key is there
        // too. The saved items are copied into the existing list, and the start button is enabled
        // only if that list is not empty.
        if (savedInstanceState != null && savedInstanceState.containsKey(CONVERSION_LIST_KEY)) {
            ConversionQueue savedQueue = savedInstanceState.getParcelable(CONVERSION_LIST_KEY);
            mCurrentConversionState = (ConversionsState) savedInstanceState.getSerializable(CURRENT_CONVERSION_STATE);
            updateQueuedConversions(savedQueue);
        }
        // The flipper child index is the state's ordinal: UNSTARTED shows child 0, IN_PROGRESS
        // child 1 and COMPLETE child 2. The layout's child order must therefore match the enum's
        // order.
        mTopViewFlipper.setDisplayedChild(mCurrentConversionState.ordinal());

        return root;
    }

    @Subscribe
    public void queuedConversionUpdated(QueuedConversionUpdatedEvent pEvent) {
        // The queue decides how the changed item replaces its entry. The list is then redrawn.
        mConversionQueue.updateConversion(pEvent.mUpdatedConversion);
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onConversionsStatusChanged(ConversionsStatusChangedEvent pEvent) {
        // The state is kept so that a later save and restore shows the same flipper child.
        mCurrentConversionState = pEvent.mConversionsState;
        mTopViewFlipper.setDisplayedChild(pEvent.mConversionsState.ordinal());
    }

    /**
     * The argument must be a different queue from the fragment's own. If they were the same,
     * clear() would empty the source before addAll runs. This method needs the views to be
     * injected, because it touches the start button.
     */
    public void updateQueuedConversions(ConversionQueue pConversionQueue) {
        List<QueuedConversion> theList = mConversionQueue.getQueuedConversionList();
        theList.clear();
        theList.addAll(pConversionQueue.getQueuedConversionList());
        mStartConversionsButton.setEnabled(!theList.isEmpty());
        mAdapter.notifyDataSetChanged();
    }

    public void addUrlConversion(String pUrl) {
        // URL items start as STILL_QUEUED and use the first output type of the web endpoint. The
        // queue can no longer be empty, so the start button is enabled.
        mConversionQueue.add(new QueuedConversion(pUrl, QueuedConversion.Type.URL_DOWNLOAD,
                QueuedConversion.Status.STILL_QUEUED, CConvertEndpoint.SPECIAL_WEB_ENDPOINT.getOutputTypes()
                        .get(0)));
        mStartConversionsButton.setEnabled(true);
        mAdapter.notifyDataSetChanged();
    }

    public void removeConversion(QueuedConversion pConversion) {
        // remove uses QueuedConversion.equals, so it drops the first item that matches in path,
        // type, status and format. If nothing matches, the list is left unchanged.
        mConversionQueue.getQueuedConversionList().remove(pConversion);
        mStartConversionsButton.setEnabled(!mConversionQueue.getQueuedConversionList().isEmpty());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fragment is registered only between onResume and onPause, so the @Subscribe methods
        // run only while it is resumed.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    /**
     * The order of these constants sets the flipper child index used in onCreateView and
     * onConversionsStatusChanged.
     */
    public enum ConversionsState {
        UNSTARTED, IN_PROGRESS, COMPLETE;
    }
}
