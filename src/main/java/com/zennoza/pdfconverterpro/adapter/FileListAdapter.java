package com.zennoza.pdfconverterpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennoza.pdfconverterpro.R;
import com.zennoza.pdfconverterpro.entity.ConversionQueue;
import com.zennoza.pdfconverterpro.entity.DirectoryFile;

import java.util.List;

/**
* This is an adapter class that represents an individual file or directory.
 * If it represents a file, it will manage the state of the checkbox.
*/
public class FileListAdapter extends ArrayAdapter<DirectoryFile>
{
    // Used to determine which files/directories have been queued.
    ConversionQueue mConversionQueue;

    public FileListAdapter( Context context, List<DirectoryFile> filesAndDirectories, ConversionQueue conversionQueue )
    {
        // The layout id handed to the superclass is the same one inflated in getView.
        super( context, R.layout.file_dialog_row, filesAndDirectories );

        mConversionQueue = conversionQueue;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        DirectoryFile fileOrDirectoryForRow = getItem( position );

        // If we are recycling a view, just use that.
        if ( convertView == null )
        {
            convertView = LayoutInflater.from( getContext() ).inflate( R.layout.file_dialog_row, parent, false );
        }

        TextView descriptionTV = (TextView) convertView.findViewById( R.id.file_dialog_row_filename );
        CheckBox checkBox = (CheckBox) convertView.findViewById( R.id.file_dialog_row_checkbox );

        // Directories cannot be queued, so their checkbox is hidden but still takes up space,
        // which keeps filenames aligned across rows.
        if ( fileOrDirectoryForRow.isDirectory() )
        {
            checkBox.setVisibility( View.INVISIBLE );
        }
        else
        {
            checkBox.setVisibility( View.VISIBLE );
            // A recycled row may carry another file's checked state, so it is always reset from
            // the queue.
            checkBox.setChecked( mConversionQueue.fileIsQueued( fileOrDirectoryForRow.getInternalPath() ) );
        }

        descriptionTV.setText( fileOrDirectoryForRow.getDisplayPath() );
        // The icon goes on the left of the text; zeros mean no drawable on the other three sides.
        descriptionTV.setCompoundDrawablesWithIntrinsicBounds( fileOrDirectoryForRow.getSuggestedIcon().getResourceId(), 0, 0, 0 );

        return convertView;
    }
}
