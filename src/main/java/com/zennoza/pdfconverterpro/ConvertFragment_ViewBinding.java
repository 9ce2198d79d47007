/*
 * Connects ConvertFragment's annotated fields and click handlers to the inflated layout. The
 * constructor looks up each required view in source by id and assigns it to the matching fragment
 * field. For the six clickable ids, it installs a DebouncingOnClickListener that forwards to the
 * fragment method. unbind reverses all of this and can run only once.
 */
package com.zennoza.pdfconverterpro;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.zennoza.pdfconverterpro.view.ButtonWithIcon;

public class ConvertFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private ConvertFragment target;

  /**
   * Each view field like this keeps one clickable view so unbind can detach its listener later.
   */
  private View view7f0800a6;

  private View view7f08009e;

  private View view7f0800a4;

  private View view7f08008f;

  private View view7f08008e;

  private View view7f080091;

  @UiThread
  public ConvertFragment_ViewBinding(final ConvertFragment target, View source) {
    this.target = target;

    target.mSuccessfulConversionButtonsContainer = Utils.findRequiredView(source, R.id.convert_output_conversion_successful_container, "field 'mSuccessfulConversionButtonsContainer'");
    target.mRetryContainer = Utils.findRequiredView(source, R.id.convert_output_conversion_failure_container, "field 'mRetryContainer'");
    target.mConvertingTextView = Utils.findRequiredViewAsType(source, R.id.convert_converting_text, "field 'mConvertingTextView'", TextView.class);
    target.mCloudButton = Utils.findRequiredViewAsType(source, R.id.convert_cloud_button, "field 'mCloudButton'", ButtonWithIcon.class);
    target.mFilesystemButton = Utils.findRequiredViewAsType(source, R.id.convert_filesystem_button, "field 'mFilesystemButton'", ButtonWithIcon.class);
    target.mConvertOutputType = Utils.findRequiredViewAsType(source, R.id.convert_output_type, "field 'mConvertOutputType'", TextInputLayout.class);
    target.mConvertFlipper = Utils.findRequiredViewAsType(source, R.id.convert_flipper, "field 'mConvertFlipper'", ViewFlipper.class);
    // The start button is looked up once and serves both as the mStartButton field and as the
    // click source; castView checks it is a Button.
    view7f0800a6 = Utils.findRequiredView(source, R.id.convert_start_button, "field 'mStartButton' and method 'onConvertClicked'");
    target.mStartButton = Utils.castView(view7f0800a6, R.id.convert_start_button, "field 'mStartButton'", Button.class);
    // The debouncing listener filters clicks that arrive in rapid succession, so a quick double
    // tap does not reach onConvertClicked twice.
    view7f0800a6.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onConvertClicked(clickedView);
      }
    });
    target.mDownloadButton = Utils.findRequiredViewAsType(source, R.id.convert_download_button, "field 'mDownloadButton'", Button.class);
    target.mOpenButton = Utils.findRequiredViewAsType(source, R.id.convert_open_button, "field 'mOpenButton'", Button.class);
    target.mSelectedFilename = Utils.findRequiredViewAsType(source, R.id.convert_selected_filename, "field 'mSelectedFilename'", TextView.class);
    target.mSuccessFilename = Utils.findRequiredViewAsType(source, R.id.convert_success_selected_filename, "field 'mSuccessFilename'", TextView.class);
    target.mOutputFormatContainer = Utils.findRequiredView(source, R.id.convert_output_format_container, "field 'mOutputFormatContainer'");
    target.mCreditsAvailable = Utils.findRequiredViewAsType(source, R.id.convert_credits_available, "field 'mCreditsAvailable'", TextView.class);
    // The new, retry and cancel-in-progress buttons each get their own listener, but all three
    // call onConvertNewClicked.
    view7f08009e = Utils.findRequiredView(source, R.id.convert_new_button, "method 'onConvertNewClicked'");
    view7f08009e.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onConvertNewClicked(clickedView);
      }
    });
    view7f0800a4 = Utils.findRequiredView(source, R.id.convert_retry_button, "method 'onConvertNewClicked'");
    view7f0800a4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onConvertNewClicked(clickedView);
      }
    });
    view7f08008f = Utils.findRequiredView(source, R.id.convert_cancel_inprogress_button, "method 'onConvertNewClicked'");
    view7f08008f.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onConvertNewClicked(clickedView);
      }
    });
    view7f08008e = Utils.findRequiredView(source, R.id.convert_buy_credits_button, "method 'onBuyCreditsClicked'");
    view7f08008e.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBuyCreditsClicked(clickedView);
      }
    });
    view7f080091 = Utils.findRequiredView(source, R.id.convert_confirm_cancel_button, "method 'onCancelConversionClicked'");
    view7f080091.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancelConversionClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConvertFragment target = this.target;
    // A second call throws rather than doing nothing, because target was already cleared by the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every view field on the fragment so it no longer refers to the old layout.
    target.mSuccessfulConversionButtonsContainer = null;
    target.mRetryContainer = null;
    target.mConvertingTextView = null;
    target.mCloudButton = null;
    target.mFilesystemButton = null;
    target.mConvertOutputType = null;
    target.mConvertFlipper = null;
    target.mStartButton = null;
    target.mDownloadButton = null;
    target.mOpenButton = null;
    target.mSelectedFilename = null;
    target.mSuccessFilename = null;
    target.mOutputFormatContainer = null;
    target.mCreditsAvailable = null;

    // Each listener captures target, so detaching them keeps the views from calling into the
    // fragment after unbind.
    view7f0800a6.setOnClickListener(null);
    view7f0800a6 = null;
    view7f08009e.setOnClickListener(null);
    view7f08009e = null;
    view7f0800a4.setOnClickListener(null);
    view7f0800a4 = null;
    view7f08008f.setOnClickListener(null);
    view7f08008f = null;
    view7f08008e.setOnClickListener(null);
    view7f08008e = null;
    view7f080091.setOnClickListener(null);
    view7f080091 = null;
  }
}
