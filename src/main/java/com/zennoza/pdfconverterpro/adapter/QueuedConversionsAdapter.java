/*
 * Feeds QueuedConversion items from the given list into a ListView, each drawn by a reusable
 * QueuedConversionRow whose content is replaced on every bind.
 */
package com.zennoza.pdfconverterpro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zennoza.pdfconverterpro.entity.QueuedConversion;
import com.zennoza.pdfconverterpro.view.QueuedConversionRow;

import java.util.List;

public class QueuedConversionsAdapter extends ArrayAdapter<QueuedConversion>
{
    public QueuedConversionsAdapter( Context context, List<QueuedConversion> conversionQueue )
    {
        // The built-in layout ID only satisfies the base constructor; getView never inflates it.
        super( context, android.R.layout.simple_list_item_1, conversionQueue );
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        // A recycled view is cast to QueuedConversionRow, which holds because this adapter creates
        // no other row type.
        if ( convertView == null )
        {
            convertView = new QueuedConversionRow( getContext() );
        }

        ( ( QueuedConversionRow ) convertView ).setQueuedConversion( getItem( position ) );

        return convertView;
    }
}
