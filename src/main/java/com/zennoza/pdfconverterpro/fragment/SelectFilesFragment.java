/*
 * Browses the device file system and lets the user pick up to ten files to convert. The fragment
 * works on the ConversionQueue read from its arguments in init, which it shares with
 * FileListAdapter. Toggling files changes that queue until the done button posts it in a
 * SelectFilesDoneClickedEvent. getDir refills mDirectoryFiles, which the adapter also holds, for
 * one directory and then asks the adapter to redraw. Tapping a readable folder opens it, and
 * tapping a file adds it to the queue or removes it.
 */
package com.zennoza.pdfconverterpro.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zennoza.pdfconverterpro.R;
import com.zennoza.pdfconverterpro.adapter.FileListAdapter;
import com.zennoza.pdfconverterpro.entity.CConvertEndpoint;
import com.zennoza.pdfconverterpro.entity.ConversionQueue;
import com.zennoza.pdfconverterpro.entity.DirectoryFile;
import com.zennoza.pdfconverterpro.entity.QueuedConversion;
import com.zennoza.pdfconverterpro.event.SelectFilesDoneClickedEvent;
import com.zennoza.pdfconverterpro.util.BusProvider;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class SelectFilesFragment extends ListFragment {

    private static final String ROOT = "/";
    /**
     * Checked in onListItemClick: once the queue already holds this many entries, a new file is
     * refused with an error dialog.
     */
    private static final int MAX_FILE_CONVERSIONS_AT_ONCE = 10;
    private static final String QUEUE_KEY = "queue";

    public static SelectFilesFragment instantiate(ConversionQueue currentQueue) {
        SelectFilesFragment selectFilesFragment = new SelectFilesFragment();
        Bundle args = new Bundle();
        // The queue is stored as a Parcelable under QUEUE_KEY, and init reads it back under the
        // same key.
        args.putParcelable(QUEUE_KEY, currentQueue.deepCopy());
        selectFilesFragment.setArguments(args);
        return selectFilesFragment;
    }

    @InjectView(R.id.file_dialog_main_current_path)
    TextView mCurrentPathTextView;

    @InjectView(R.id.file_dialog_done)
    Button mDoneButton;

    private File mCurrentPath;
    /**
     * Handed to the adapter once in init. getDir clears and refills this same instance, so the
     * field must not be pointed at a new list.
     */
    ArrayList<DirectoryFile> mDirectoryFiles = new ArrayList<DirectoryFile>();
    ConversionQueue mConversionQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_dialog_main, container, false);
        init(view);
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        DirectoryFile directoryFile = (DirectoryFile) l.getItemAtPosition(position);
        String path = directoryFile.getInternalPath();
        File file = new File(path);
        // A readable folder is opened. An unreadable one only shows an access-denied dialog, and
        // the current listing stays.
        if (file.isDirectory()) {
            if (file.canRead()) {
                getDir(file.getAbsolutePath());
            } else {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.error)
                        .setMessage(R.string.access_denied)
                        .setPositiveButton(R.string.close, listener).show();
            }
        } else {
            // Tapping a file toggles it: a queued file is removed by path, and any other file is
            // added if there is room.
            if (mConversionQueue.fileIsQueued(path)) {
                mConversionQueue.removeByPath(path);
            } else {
                if (mConversionQueue.size() < MAX_FILE_CONVERSIONS_AT_ONCE) {
                    // The output format is looked up from the lower-cased extension, so
                    // "Notes.DOCX" and "notes.docx" map the same way.
                    mConversionQueue.add(
                            new QueuedConversion(path, QueuedConversion.Type.LOCAL_FILE, QueuedConversion.Status.STILL_QUEUED, CConvertEndpoint.getDefaultOutputFormat(FilenameUtils.getExtension(path).toLowerCase())));
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.error)
                            .setMessage(R.string.ten_conversions_max)
                            .setPositiveButton(android.R.string.ok, null).show();
                }
            }
            // Redraws so that the adapter, which reads the same queue, shows the new selection.
            notifyDataChanged();
        }
    }

    /**
     * Replaces the whole listing. listFiles returns null for a path it cannot list, so the view
     * falls back to the root, and lists nothing when the root can't be listed either.
     */
    private void getDir(String dirPath) {
        mCurrentPath = new File(dirPath);
        mDirectoryFiles.clear();
        File[] files = mCurrentPath.listFiles();
        // Fall back to the root if this directory can't be listed
        if (files == null) {
            mCurrentPath = new File(ROOT);
            files = mCurrentPath.listFiles();
        }
        if (files == null) {
            // With an empty array the loop below adds nothing, leaving only the parent entries, if
            // any.
            files = new File[0];
        }
        mCurrentPathTextView.setText(Html.fromHtml(
                String.format("<b>%s:</b> %s", getText(R.string.location), mCurrentPath.getAbsolutePath())));
        // Add in parents
        if (!mCurrentPath.getAbsolutePath().equals(ROOT)) {
            // Outside the root, the first two entries jump to the root and to the parent; at
            // /sdcard/Download, for example, they are "/" and "../" pointing at /sdcard.
            mDirectoryFiles.add(new DirectoryFile(ROOT, ROOT, DirectoryFile.Icon.FOLDER));
            mDirectoryFiles.add(new DirectoryFile("../", mCurrentPath.getParentFile().getAbsolutePath(), DirectoryFile.Icon.FOLDER));
        }

        // Entries appear in the order listFiles returns them, with no sorting.
        for (File file : files) {
            // Every subfolder is listed whether readable or not; readability is checked only when
            // one is tapped.
            if (file.isDirectory()) {
                String fileAbsolutePath = file.getAbsolutePath();
                mDirectoryFiles.add(new DirectoryFile(FilenameUtils.getName(fileAbsolutePath), fileAbsolutePath,
                        DirectoryFile.Icon.FOLDER));
            } else {
                // Lower-casing the name first makes the extension check case-insensitive, as long
                // as the map keys are lower case.
                String fileName = file.getName().toLowerCase();
                // Only list files whose extension can be converted.
                String extension = FilenameUtils.getExtension(fileName);

                if (CConvertEndpoint.ENDPOINTS_FOR_FILE_SUFFIXES.containsKey(extension)) {
                    String fileAbsolutePath = file.getAbsolutePath();
                    mDirectoryFiles.add(new DirectoryFile(FilenameUtils.getName(fileAbsolutePath), fileAbsolutePath,
                            CConvertEndpoint.ENDPOINTS_FOR_FILE_SUFFIXES.get(extension).getFileIcon()));
                }
            }

        }

        notifyDataChanged();
    }

    /**
     * Assumes the list adapter is already set; init sets it before the first getDir call.
     */
    public void notifyDataChanged() {
        ((FileListAdapter) getListAdapter()).notifyDataSetChanged();
    }


    private void init(View view) {
        ButterKnife.inject(this, view);

        // This must be read before the adapter is built, because the adapter is given this queue.
        mConversionQueue = getArguments().getParcelable(QUEUE_KEY);
        setListAdapter(new FileListAdapter(getActivity(), mDirectoryFiles, mConversionQueue));

        String startPath = ROOT;
        // Starts at external storage when it is mounted, even read-only, and otherwise at the
        // root.
        String state = Environment.getExternalStorageState();
        //Only accept filesystems that are mounted
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)
                || Environment.MEDIA_MOUNTED.equals(state))
            startPath = Environment.getExternalStorageDirectory().getPath();

        getDir(startPath);
    }

    @OnClick(R.id.file_dialog_done)
    public void doneButtonClicked(Button doneButton) {
        // Posts the queue that was edited in this fragment; nothing else happens here.
        BusProvider.getInstance().post(new SelectFilesDoneClickedEvent(mConversionQueue));
    }

}
