/*
 * Lists the converted PDFs loaded from PdfAppHelper and turns user actions into bus events. The
 * list is loaded once in onCreate into mConvertedPdfs, and the adapter wraps that same list, so
 * addSuccessfulConversion and removeConversion only need to notify the adapter after changing it.
 * Tapping a row posts a FileConversionClickedEvent, and the floating button posts a
 * ConvertFileClickedEvent. The fragment is registered on the bus only between onResume and
 * onPause. When MainActivity reports two panes, the convert button is hidden and the empty-list
 * text changes.
 */
package com.zennoza.pdfconverterpro.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.zennoza.pdfconverterpro.R;
import com.zennoza.pdfconverterpro.adapter.ConvertedPdfAdapter;
import com.zennoza.pdfconverterpro.entity.ConvertedPdf;
import com.zennoza.pdfconverterpro.event.ConvertFileClickedEvent;
import com.zennoza.pdfconverterpro.event.FileConversionClickedEvent;
import com.zennoza.pdfconverterpro.helper.PdfAppHelper;
import com.zennoza.pdfconverterpro.ui.MainActivity;
import com.zennoza.pdfconverterpro.util.BusProvider;

import java.util.ArrayList;
import java.util.List;

public class ConvertedPdfsFragment extends ListFragment {

    public static final String TAG = ConvertedPdfsFragment.class.getName();

    public static ConvertedPdfsFragment instantiate() {
        return new ConvertedPdfsFragment();
    }

    List<ConvertedPdf> mConvertedPdfs;
    PdfAppHelper mAppHelper;
    FloatingActionButton mConvertPdfButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);

        Log.d(TAG, "Loading PDF data!");

        // Loading in onCreate rather than onCreateView means a recreated view reuses the same list
        // instead of reading it again.
        mAppHelper = new PdfAppHelper(getActivity());
        mConvertedPdfs = new ArrayList<ConvertedPdf>();
        // The fragment's own ArrayList is the one the adapter wraps and the one the add and remove
        // methods change.
        mConvertedPdfs.addAll(mAppHelper.loadConvertedPdfs());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Register and unregister are paired across each resume/pause cycle.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is given mConvertedPdfs itself, so any edit to that list shows once the
        // adapter is notified.
        ConvertedPdfAdapter adapter = new ConvertedPdfAdapter(mConvertedPdfs, getActivity());
        setListAdapter(adapter);
        return inflater.inflate(R.layout.converted_pdfs_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mConvertPdfButton = (FloatingActionButton) view.findViewById(R.id.converted_pdfs_convert_file_button);
        mConvertPdfButton.setOnClickListener(new ConvertPdfButtonClickListener());

        // The cast assumes the host activity is a MainActivity; any other host throws
        // ClassCastException here.
        if (((MainActivity) getActivity()).isTwoPanes()) {
            mConvertPdfButton.setVisibility(View.INVISIBLE);
            TextView emptyView = (TextView) view.findViewById(android.R.id.empty);
            emptyView.setText(getString(R.string.two_screen_welcome_text));
        } else {
            mConvertPdfButton.setVisibility(View.VISIBLE);
            TextView emptyView = (TextView) view.findViewById(android.R.id.empty);
            emptyView.setText(getString(R.string.no_files_converted));
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        ConvertedPdf selected = (ConvertedPdf) l.getItemAtPosition(position);
        // The clicked conversion is only handed on through the bus; the subscriber decides what to
        // show.
        BusProvider.getInstance().post(new FileConversionClickedEvent(selected));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.converted_pdfs_list, menu);
    }

    public void addSuccessfulConversion(ConvertedPdf successfulConversion) {
        // Index 0 puts the newest conversion at the top. The adapter is null until onCreateView
        // sets it; in that case the added item appears when the adapter is created over the same
        // list.
        mConvertedPdfs.add(0, successfulConversion);
        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    public void removeConversion(ConvertedPdf mSelectedPdf) {
        // remove finds the entry by ConvertedPdf equality. If nothing matches, the list is
        // unchanged, but the helper delete and the toast still run.
        mConvertedPdfs.remove(mSelectedPdf);
        mAppHelper.deleteConvertedPdf(mSelectedPdf);
        Toast.makeText(getActivity(), R.string.file_deleted, Toast.LENGTH_LONG).show();
        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private class ConvertPdfButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            BusProvider.getInstance().post(new ConvertFileClickedEvent());
        }

    }


}
