/*
 * Main screen that hosts a list of converted PDFs and, on wide layouts, a second pane for the
 * convert, file-selection and PDF-detail screens. It decides whether it is in two-pane mode by
 * checking whether the right container exists. While resumed it is registered on the event bus,
 * and its @Subscribe methods switch fragments, pass events on to the list or convert fragment
 * found by tag, and start the upload service or a purchase dialog. Navigation and back presses are
 * blocked while the conversion service is running, and a billing token is deducted after a batch
 * with at least one success.
 */
package com.zennoza.pdfconverterpro.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Subscribe;
import com.zennoza.pdfconverterpro.R;
import com.zennoza.pdfconverterpro.event.ConversionDeleteRequestedEvent;
import com.zennoza.pdfconverterpro.event.ConversionsResetRequestedEvent;
import com.zennoza.pdfconverterpro.event.ConversionsStatusChangedEvent;
import com.zennoza.pdfconverterpro.event.ConvertFileClickedEvent;
import com.zennoza.pdfconverterpro.event.FileConversionClickedEvent;
import com.zennoza.pdfconverterpro.event.FileConversionSuccessfulEvent;
import com.zennoza.pdfconverterpro.event.QueuedConversionRemovalRequestedEvent;
import com.zennoza.pdfconverterpro.event.SelectFilesClickedEvent;
import com.zennoza.pdfconverterpro.event.SelectFilesDoneClickedEvent;
import com.zennoza.pdfconverterpro.event.StartConversionRequest;
import com.zennoza.pdfconverterpro.event.SubscriptionRequestedEvent;
import com.zennoza.pdfconverterpro.event.UrlConversionRequestedEvent;
import com.zennoza.pdfconverterpro.fragment.ConvertPdfFragment;
import com.zennoza.pdfconverterpro.fragment.ConvertedPdfFragment;
import com.zennoza.pdfconverterpro.fragment.ConvertedPdfsFragment;
import com.zennoza.pdfconverterpro.fragment.SelectFilesFragment;
import com.zennoza.pdfconverterpro.fragment.dialog.PurchaseFragmentDialog;
import com.zennoza.pdfconverterpro.fragment.dialog.SettingsDialogFragment;
import com.zennoza.pdfconverterpro.helper.BillingHelper;
import com.zennoza.pdfconverterpro.service.UploadAndConvertService;
import com.zennoza.pdfconverterpro.util.BusProvider;

import java.io.File;
import java.util.List;

public class MainActivity extends ActionBarActivity {

    private static final String TAG = MainActivity.class.getCanonicalName();
    /**
     * Lets onActivityResult tell billing results apart from other activity results.
     */
    private static final int PURCHASE_REQUEST_CODE = 69;

    @InjectView(R.id.main_toolbar)
    Toolbar mToolbar;

    BackupManager mBackupManager;

    BillingHelper mIabHelper;

    Tracker mAnalyticsTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Must run before mToolbar is used; it fills the field from the layout set just above.
        ButterKnife.inject(this);

        mToolbar.setLogo(R.drawable.ic_launcher_actionbar);

        setSupportActionBar(mToolbar);

        GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
        mAnalyticsTracker = ga.newTracker("UA-00000000-0");

        mBackupManager = new BackupManager(this);

        mIabHelper = new BillingHelper(this);

        // Runs after the layout is set, because isTwoPanes looks up views in it.
        init(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Bus events posted while the activity is paused are not delivered here; registration is
        // restored in onResume.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        // The billing helper is released before the activity is torn down.
        mIabHelper.dispose();
        super.onDestroy();
    }

    private void init(Bundle savedInstanceState) {
        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them, and adding them again would stack duplicates.
        if(savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment convertedPdfs = ConvertedPdfsFragment.instantiate();
            ft.add(R.id.main_left_side, convertedPdfs, ConvertedPdfsFragment.TAG);
            if(isTwoPanes()) {
                Fragment convertFragment = ConvertPdfFragment.instantiate();
                ft.add(R.id.main_right_side, convertFragment, ConvertPdfFragment.TAG);
            }
            ft.commit();
        }
    }

    @Subscribe
    public void onConvertedPdfClicked(FileConversionClickedEvent selected) {
        // Built before the running check, so the instance is discarded when the toast is shown
        // instead.
        ConvertedPdfFragment fragmentToShow = ConvertedPdfFragment.instantiate(selected.getConvertedPdf());
        // CASE: conversion service is running, disallow switching
        if(convertServiceIsRunning()) {
            Toast.makeText(this, R.string.please_wait_for_finish, Toast.LENGTH_LONG).show();
        } else {
            // CASE: two-pane mode, converted PDF fragment on right
            if (isTwoPanes() && (getSupportFragmentManager().findFragmentById(R.id.main_right_side)
                    instanceof ConvertedPdfFragment)) {
                // Popping with a null name and INCLUSIVE clears every back-stack entry, so
                // choosing several PDFs in a row does not pile up detail screens behind each
                // other.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            showFragment(fragmentToShow, ConvertedPdfFragment.TAG);
        }
    }

    /**
     * Scans all running services for the upload service's fully qualified class name; the string
     * must match that class's name exactly, or this always returns false.
     */
    private boolean convertServiceIsRunning() {
        boolean running = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if("com.zennoza.pdfconverterpro.service.UploadAndConvertService".
                    equals(runningServiceInfo.service.getClassName())){
                running = true;
                break;
            }
        }
        return running;
    }

    @Subscribe
    public void onConvertFileClicked(ConvertFileClickedEvent event) {
        ConvertPdfFragment convertPdfFragment = ConvertPdfFragment.instantiate();
        showFragment(convertPdfFragment, ConvertPdfFragment.TAG);
    }

    @Subscribe
    public void onStartConversionsClicked(StartConversionRequest req) {
        // When a purchase is required, the user sees a dialog with the SKU prices and no
        // conversion starts; otherwise the event's queue goes straight to the service.
        if(mIabHelper.purchaseRequired()) {
            PurchaseFragmentDialog.instantiate(mIabHelper.getSkuPrices())
                    .show(getSupportFragmentManager(), PurchaseFragmentDialog.TAG);
        } else {
            UploadAndConvertService.start(this, req.mConversionQueue);
        }
    }

    @Subscribe
    public void onSubscriptionRequested(SubscriptionRequestedEvent event) {
        mIabHelper.launchPurchaseFlow(this, PURCHASE_REQUEST_CODE, event.mTerm);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the purchase request code is routed to the billing helper; every other result goes
        // to the default handling.
        if(requestCode == PURCHASE_REQUEST_CODE) {
            mIabHelper.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe
    public void onConvertScreenResetRequested(ConversionsResetRequestedEvent event) {
        // In two-pane mode the right pane gets a fresh convert screen without a back-stack entry;
        // in one pane, popping the back stack returns to the list.
        if(isTwoPanes()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_right_side, ConvertPdfFragment.instantiate(), ConvertPdfFragment.TAG)
                    .commit();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Subscribe
    public void onDeleteConversionRequested(ConversionDeleteRequestedEvent event) {
        // The immediate pop runs the pending transaction before the list fragment is looked up by
        // tag. The entry is removed from the list first, and the file is deleted only if
        // requested; the result of delete is ignored.
        getSupportFragmentManager().popBackStackImmediate();
        ConvertedPdfsFragment convertedPdfsFragment = (ConvertedPdfsFragment) getSupportFragmentManager()
                .findFragmentByTag(ConvertedPdfsFragment.TAG);
        convertedPdfsFragment.removeConversion(event.mSelectedPdf);
        if(event.mDeleteOffStorage) {
            new File(event.mSelectedPdf.getFilePath()).delete();
        }
    }

    @Subscribe
    public void onSelectFilesClicked(SelectFilesClickedEvent event) {
        // In two-pane mode the list is hidden and the selector fills the right pane; both changes
        // share one back-stack entry, so pressing back undoes them together.
        if(isTwoPanes()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(getSupportFragmentManager().findFragmentById(R.id.main_left_side))
                    .replace(R.id.main_right_side, SelectFilesFragment.instantiate(event.mConversionQueue))
                    .addToBackStack(null)
                    .commit();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_left_side, SelectFilesFragment.instantiate(event.mConversionQueue))
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * The list fragment is found by its tag, which init gave it when the activity started.
     */
    @Subscribe
    public void onSuccessfulConversion(FileConversionSuccessfulEvent event) {
        ((ConvertedPdfsFragment) getSupportFragmentManager().findFragmentByTag(
                ConvertedPdfsFragment.TAG)).addSuccessfulConversion(event.mSuccessfulConversion);
    }

    @Subscribe
    public void onSelectFilesDoneClicked(SelectFilesDoneClickedEvent event) {
        // The immediate pop restores the convert fragment before it is looked up by tag, so it can
        // receive the selected queue.
        getSupportFragmentManager().popBackStackImmediate();
        ((ConvertPdfFragment) getSupportFragmentManager()
                .findFragmentByTag(ConvertPdfFragment.TAG))
                .updateQueuedConversions(event.mConversionQueue);
    }

    @Subscribe
    public void onUrlConversionRequested(UrlConversionRequestedEvent event) {
        ((ConvertPdfFragment) getSupportFragmentManager()
                .findFragmentByTag(ConvertPdfFragment.TAG))
                .addUrlConversion(event.mUrl);
    }

    @Subscribe
    public void onRemoveQueuedConversionRequested(QueuedConversionRemovalRequestedEvent event) {
        ((ConvertPdfFragment) getSupportFragmentManager()
                .findFragmentByTag(ConvertPdfFragment.TAG))
                .removeConversion(event.mQueuedConversion);
    }

    @Subscribe
    public void onConversionStatusChanged(ConversionsStatusChangedEvent event) {
        // At most one token is deducted per finished batch. For example, a batch with 2 of 3 items
        // successful deducts one token, and a batch with 0 successes deducts none.
        if(event.mConversionsState == ConvertPdfFragment.ConversionsState.COMPLETE
                && event.mSuccessfulConversions > 0) {
            mIabHelper.deductToken();
        }
    }

    private void showFragment(Fragment fragmentToShow, String tag) {
        // Detail and convert screens take the right pane when it exists, and otherwise replace the
        // list in the left container, with a back-stack entry in both cases.
        int container = isTwoPanes() ? R.id.main_right_side : R.id.main_left_side;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(container, fragmentToShow, tag)
                .addToBackStack(null)
                .commit();
    }

    public boolean isTwoPanes() {
        // The answer depends on the layout chosen for the device, where only the two-pane layout
        // has a right container.
        return findViewById(R.id.main_right_side) != null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.converted_pdfs_menu_settings:
                // The settings dialog is given the current subscription state when it is created.
                SettingsDialogFragment fragment = SettingsDialogFragment.instantiate(mIabHelper.isSubscribed());
                fragment.show(getSupportFragmentManager(), SettingsDialogFragment.TAG);
                break;
        }
        // The base result is returned even when the settings item was handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // CASE: the service is running, inform the user that converting files cannot be interrupted
        if(convertServiceIsRunning()) {
            Toast.makeText(this, R.string.please_wait_for_finish, Toast.LENGTH_LONG).show();
        }
        // CASE: stack is clear, confirm exiting
        else if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if(which == AlertDialog.BUTTON_POSITIVE) {
                        finish();
                    }
                }
            };

            new AlertDialog.Builder(this)
                    .setMessage(R.string.are_you_sure)
                    .setPositiveButton(R.string.yes, dialogListener)
                    .setNegativeButton(R.string.no, dialogListener)
                    .show();
        }
        // CASE: stack is not empty, process as normal
        else {
            super.onBackPressed();
        }
    }
}
