/*
 * Binds the spinner, path text, delete button and view flipper of a QueuedConversionRow by
 * resource id. reset clears the same four references.
 */
package com.zennoza.pdfconverterpro.view;

import android.view.View;

import butterknife.ButterKnife;

import com.zennoza.pdfconverterpro.R;

public class QueuedConversionRow$$ViewInjector {
  /**
   * findRequiredView fails when an id is missing from the source, and each cast assumes the layout
   * uses that exact widget class.
   */
  public static void inject(ButterKnife.Finder finder, final com.zennoza.pdfconverterpro.view.QueuedConversionRow target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.queued_conversion_row_outputtype_spinner, "field 'mSpinner'");
    target.mSpinner = (android.widget.Spinner) view;
    view = finder.findRequiredView(source, R.id.queued_conversion_row_filepath, "field 'mFilePath'");
    target.mFilePath = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.queued_conversion_row_delete_button, "field 'mDeleteConversion'");
    target.mDeleteConversion = (android.widget.ImageButton) view;
    view = finder.findRequiredView(source, R.id.queued_conversion_row_view_flipper, "field 'mViewFlipper'");
    target.mViewFlipper = (android.widget.ViewFlipper) view;
  }

  /**
   * Nulls the four references and touches nothing else on the row.
   */
  public static void reset(com.zennoza.pdfconverterpro.view.QueuedConversionRow target) {
    target.mSpinner = null;
    target.mFilePath = null;
    target.mDeleteConversion = null;
    target.mViewFlipper = null;
  }
}
