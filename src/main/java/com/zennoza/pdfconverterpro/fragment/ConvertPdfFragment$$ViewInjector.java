/*
 * Binds ConvertPdfFragment's view fields and click handlers to views found under a layout root.
 * inject looks up each view by id and casts it to the field's type. It sends clicks on the
 * select-files, download-URL, start and reset views to onButtonClicked, which switches on the view
 * id. reset clears the six fields, but the listeners already set on the views stay in place.
 */
package com.zennoza.pdfconverterpro.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.zennoza.pdfconverterpro.R;

public class ConvertPdfFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ConvertPdfFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent. The text names the field or method in that
    // failure message.
    view = finder.findRequiredView(source, R.id.convert_pdf_queue_list, "field 'mConversionQueueList'");
    target.mConversionQueueList = (ListView) view;
    view = finder.findRequiredView(source, R.id.convert_pdf_queue_empty, "field 'mListEmptyText'");
    target.mListEmptyText = (TextView) view;
    view = finder.findRequiredView(source, R.id.convert_pdf_start_conversions_button, "field 'mStartConversionsButton' and method 'onButtonClicked'");
    target.mStartConversionsButton = (Button) view;
    // Each listener casts the clicked view to Button before calling the fragment, so every one of
    // these ids must be a Button in the layout.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View p0) {
        target.onButtonClicked((Button) p0
        );
      }
    });
    view = finder.findRequiredView(source, R.id.convert_pdf_download_url_button, "field 'mDownloadUrlButton' and method 'onButtonClicked'");
    target.mDownloadUrlButton = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View p0) {
        target.onButtonClicked((Button) p0
        );
      }
    });
    view = finder.findRequiredView(source, R.id.convert_pdf_select_files_button, "field 'mSelectFilesButton' and method 'onButtonClicked'");
    target.mSelectFilesButton = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View p0) {
        target.onButtonClicked((Button) p0
        );
      }
    });
    view = finder.findRequiredView(source, R.id.convert_pdf_top_view_flipper, "field 'mTopViewFlipper'");
    target.mTopViewFlipper = (ViewFlipper) view;
    // The reset-screen view gets no field, only a click listener. It still has to be a Button, or
    // the cast in onClick throws ClassCastException.
    view = finder.findRequiredView(source, R.id.convert_pdf_reset_screen, "method 'onButtonClicked'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
        View p0) {
        target.onButtonClicked((Button) p0
        );
      }
    });
  }

  /**
   * After this call the fields are null, so the views must not be used until inject runs again.
   */
  public static void reset(ConvertPdfFragment target) {
    target.mConversionQueueList = null;
    target.mListEmptyText = null;
    target.mStartConversionsButton = null;
    target.mDownloadUrlButton = null;
    target.mSelectFilesButton = null;
    target.mTopViewFlipper = null;
  }
}
