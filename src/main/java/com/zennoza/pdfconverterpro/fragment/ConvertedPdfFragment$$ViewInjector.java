/*
 * Binds a ConvertedPdfFragment to its inflated layout. inject looks up the card view, stores it in
 * the fragment's row field, and then attaches a click listener to each of the open, send and
 * delete buttons. All three listeners forward to the same onButtonClicked handler. reset clears
 * the stored row reference so that the fragment stops holding that view.
 */
package com.zennoza.pdfconverterpro.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.zennoza.pdfconverterpro.R;
import com.zennoza.pdfconverterpro.view.ConvertedPdfRow;

public class ConvertedPdfFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ConvertedPdfFragment target, Object source) {
    View view;
    // The description string is the text ButterKnife reports if no view with this id is found. The
    // cast assumes the view with this id is a ConvertedPdfRow.
    view = finder.findRequiredView(source, R.id.converted_pdf_card, "field 'mConvertedPdfRow'");
    target.mConvertedPdfRow = (ConvertedPdfRow) view;
    view = finder.findRequiredView(source, R.id.converted_pdf_open_button, "method 'onButtonClicked'");
    // Each of the three listeners passes the clicked view, cast to Button, to one shared handler,
    // so the handler can tell the buttons apart only by view id.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onButtonClicked((Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.converted_pdf_send_button, "method 'onButtonClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onButtonClicked((Button) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.converted_pdf_delete_button, "method 'onButtonClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onButtonClicked((Button) p0);
        }
      });
  }

  /**
   * Only the row field is cleared; the button listeners stay attached to their views.
   */
  public static void reset(ConvertedPdfFragment target) {
    target.mConvertedPdfRow = null;
  }
}
