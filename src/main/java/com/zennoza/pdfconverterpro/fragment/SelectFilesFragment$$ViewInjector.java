/*
 * Binds a SelectFilesFragment to its layout. inject stores the current-path text view and the done
 * button in the fragment's fields and routes done-button clicks to doneButtonClicked. reset clears
 * both fields.
 */
package com.zennoza.pdfconverterpro.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zennoza.pdfconverterpro.R;

public class SelectFilesFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SelectFilesFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.file_dialog_main_current_path, "field 'mCurrentPathTextView'");
    target.mCurrentPathTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.file_dialog_done, "field 'mDoneButton' and method 'doneButtonClicked'");
    target.mDoneButton = (Button) view;
    // The clicked view is cast to Button before the handler is called.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.doneButtonClicked((Button) p0);
        }
      });
  }

  public static void reset(SelectFilesFragment target) {
    target.mCurrentPathTextView = null;
    target.mDoneButton = null;
  }
}
