/*
 * Shows one finished conversion as a list row. The constructors inflate the row layout into this
 * frame and bind its four text views. After that, setConvertedPdf fills the output, date, input
 * and type lines from a ConvertedPdf. Binding must happen before setConvertedPdf, which reads the
 * fields directly.
 */
package com.zennoza.pdfconverterpro.view;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennoza.pdfconverterpro.R;
import com.zennoza.pdfconverterpro.entity.ConvertedPdf;
import com.zennoza.pdfconverterpro.entity.QueuedConversion;

import org.apache.commons.io.FilenameUtils;

/**
 * A custom layout for displaying a row of the converted PDF list.
 */
public class ConvertedPdfRow extends FrameLayout {

    /**
     * These four fields are null until init has bound them from the inflated layout.
     */
    @InjectView(R.id.converted_pdf_list_item_input_name) TextView mInputText;
    @InjectView(R.id.converted_pdf_list_item_output_name) TextView mOutputText;
    @InjectView(R.id.converted_pdf_list_item_endfiletype) TextView mFiletypeText;
    @InjectView(R.id.converted_pdf_list_item_filedate) TextView mFileDateText;

    public ConvertedPdfRow(Context context) {
        super(context);
        init(context);
    }

    public ConvertedPdfRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConvertedPdfRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the root with attach set to true puts the row's views inside this
        // FrameLayout, so the ids below can be found on it.
        LayoutInflater.from(context).inflate(R.layout.converted_pdf_list_item, this, true);
        ButterKnife.inject(this);
    }

    public void setConvertedPdf(ConvertedPdf selected) {
        Context context = getContext();
        // The label is bolded through a small HTML string, for example "<b>Output:</b>
        // /files/report.pdf".
        mOutputText.setText(Html.fromHtml(String.format("<b>%s:</b> %s",
                                context.getString(R.string.output_label),
                                selected.getFilePath())));
        // When no date is stored, the date view keeps whatever text it already had.
        if(selected.getConversionDate() != null) {
            mFileDateText.setText(DateUtils.getRelativeTimeSpanString(
                    selected.getConversionDate().getTime()));
        }

        // getExtension returns an empty string when the path has no dot, so the type line can read
        // "docx -> " in that case.
        String outputExtension = FilenameUtils.getExtension(selected.getFilePath());
        // A local file shows its original name and both extensions, for example report.docx
        // converted to report.pdf gives "docx -> pdf". Any other conversion type leaves the input
        // and type lines unchanged.
        if(selected.getConversionType() == QueuedConversion.Type.LOCAL_FILE) {
            mInputText.setText(Html.fromHtml(String.format("<b>%s:</b> %s",
                    context.getString(R.string.input_label),
                    selected.getOriginalFilename())));
            mFiletypeText.setText(String.format("%s -> %s",
                    FilenameUtils.getExtension(selected.getOriginalFilename()),
                    outputExtension));
        } else if(selected.getConversionType() == QueuedConversion.Type.URL_DOWNLOAD) {
            mInputText.setText(Html.fromHtml(String.format("<b>%s:</b> %s",
                    getContext().getString(R.string.input_url_label),
                    selected.getOriginalFilename())));
            // For a URL download the source has no extension, so the literal "URL" stands in on
            // the left of the arrow.
            mFiletypeText.setText(String.format("URL -> %s", outputExtension));
        }
    }

}
