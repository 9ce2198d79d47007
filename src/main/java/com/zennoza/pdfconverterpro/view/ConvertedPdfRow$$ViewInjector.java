/*
 * Fills the four TextView fields of a ConvertedPdfRow from the views inside a source, and clears
 * them again. inject binds views by resource id, and reset sets the same fields back to null.
 */
package com.zennoza.pdfconverterpro.view;

import android.view.View;

import butterknife.ButterKnife;

import com.zennoza.pdfconverterpro.R;

public class ConvertedPdfRow$$ViewInjector {
  /**
   * Each findRequiredView call fails if the source has no view with that id, so all four ids must
   * be present in the row layout before the casts run.
   */
  public static void inject(ButterKnife.Finder finder, final com.zennoza.pdfconverterpro.view.ConvertedPdfRow target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.converted_pdf_list_item_endfiletype, "field 'mFiletypeText'");
    target.mFiletypeText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.converted_pdf_list_item_input_name, "field 'mInputText'");
    target.mInputText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.converted_pdf_list_item_output_name, "field 'mOutputText'");
    target.mOutputText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.converted_pdf_list_item_filedate, "field 'mFileDateText'");
    target.mFileDateText = (android.widget.TextView) view;
  }

  /**
   * Only clears the field references; the views themselves and their text are left as they were.
   */
  public static void reset(com.zennoza.pdfconverterpro.view.ConvertedPdfRow target) {
    target.mFiletypeText = null;
    target.mInputText = null;
    target.mOutputText = null;
    target.mFileDateText = null;
  }
}
