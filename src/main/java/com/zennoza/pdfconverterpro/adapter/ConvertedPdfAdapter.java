package com.zennoza.pdfconverterpro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zennoza.pdfconverterpro.R;
import com.zennoza.pdfconverterpro.entity.ConvertedPdf;
import com.zennoza.pdfconverterpro.view.ConvertedPdfRow;

import java.util.List;

/**
 * This class is an adapter for users converted PDFs.
 */
public class ConvertedPdfAdapter extends ArrayAdapter<ConvertedPdf>
{
    /**
     * The layout id passed to the superclass is never inflated here, because getView builds
     * ConvertedPdfRow views itself.
     */
    public ConvertedPdfAdapter( List<ConvertedPdf> convertedPdfs, Context context )
    {
        super( context, R.layout.converted_pdf_list_item, convertedPdfs );
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        ConvertedPdf convertedPdfForRow = getItem( position );

        // If there is no view to recycle, create a new ConvertedPdfRow.
        if ( convertView == null )
        {
            // Every recycled view came from this branch, so the cast below assumes this list never
            // receives other view types.
            convertView = new ConvertedPdfRow( getContext() );
        }

        // Set the converted PDF for this row
        ((ConvertedPdfRow) convertView).setConvertedPdf( convertedPdfForRow );

        return convertView;
    }
}
