/*
 * Runs a queue of conversions on the IntentService worker thread, one item after another: each
 * local file or URL is sent for remote conversion through the app helper, and each finished result
 * is downloaded and saved as a converted PDF. Progress, each success and the batch state are
 * handed to Handlers built in onCreate, which post events on the app's event bus. A partial wake
 * lock is held from the first item until the final COMPLETE message has been queued.
 */
package com.zennoza.pdfconverterpro.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.zennoza.pdfconverterpro.entity.CConversionResult;
import com.zennoza.pdfconverterpro.entity.ConversionQueue;
import com.zennoza.pdfconverterpro.entity.ConvertedPdf;
import com.zennoza.pdfconverterpro.entity.QueuedConversion;
import com.zennoza.pdfconverterpro.event.ConversionsStatusChangedEvent;
import com.zennoza.pdfconverterpro.event.FileConversionSuccessfulEvent;
import com.zennoza.pdfconverterpro.event.QueuedConversionUpdatedEvent;
import com.zennoza.pdfconverterpro.fragment.ConvertPdfFragment;
import com.zennoza.pdfconverterpro.helper.PdfAppHelper;
import com.zennoza.pdfconverterpro.util.BusProvider;

import java.io.File;
import java.net.URLEncoder;

public class UploadAndConvertService extends IntentService {

    private static final String TAG = UploadAndConvertService.class.getName();

    private static final String CONVERSION_QUEUE = "conversion_queue";

    /**
     * Replaced by the queue carried in each handled intent.
     */
    ConversionQueue mConversionQueue;

    PowerManager.WakeLock mWakeLock;

    /**
     * Created in onCreate, which runs on the main thread, so these Handlers deliver their bus
     * events on that thread while onHandleIntent runs on the worker thread.
     */
    Handler mProgressPostingHandler;

    Handler mSuccessPostingHandler;

    Handler mConversionsStatusHandler;

    PdfAppHelper mAppHelper;

    public UploadAndConvertService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mAppHelper = new PdfAppHelper(this);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The partial lock keeps the CPU running while uploads and downloads run, even if the
        // screen turns off.
        mWakeLock = pm.newWakeLock((PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK), TAG);

        mProgressPostingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                QueuedConversion updatedConversion = (QueuedConversion) msg.obj;
                BusProvider.getInstance().post(new QueuedConversionUpdatedEvent(updatedConversion));
            }
        };

        mSuccessPostingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ConvertedPdf convertedPdf = (ConvertedPdf) msg.obj;
                BusProvider.getInstance().post(new FileConversionSuccessfulEvent(convertedPdf));
            }
        };

        mConversionsStatusHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.what carries the count of successful conversions; it is 0 for the
                // IN_PROGRESS message.
                int completedConversions = msg.what;
                ConvertPdfFragment.ConversionsState conversionsState  = (ConvertPdfFragment.ConversionsState) msg.obj;
                BusProvider.getInstance().post(new ConversionsStatusChangedEvent(conversionsState, completedConversions));
            }
        };
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without the queue extra are ignored: no status events are sent and the wake lock
        // is not taken.
        if(intent.getExtras().containsKey(CONVERSION_QUEUE)) {
            mConversionQueue = intent.getParcelableExtra(CONVERSION_QUEUE);
            // Announce that the batch has started before any item is processed.
            Message.obtain(mConversionsStatusHandler, 0, ConvertPdfFragment.ConversionsState.IN_PROGRESS).sendToTarget();
            mWakeLock.acquire();
            for (QueuedConversion conversion : mConversionQueue.getQueuedConversionList()) {
                conversion.setConversionStatus(QueuedConversion.Status.CONVERTING);
                // Each item is posted twice, once here as CONVERTING and once after its final
                // status is set.
                Message.obtain(mProgressPostingHandler, 0, conversion).sendToTarget();
                try {
                    CConversionResult conversionResult = null;
                    // An item whose type is neither LOCAL_FILE nor URL_DOWNLOAD leaves the result
                    // null and ends up FAILED.
                    if(conversion.getConversionType() == QueuedConversion.Type.LOCAL_FILE) {
                        File inFile = new File(conversion.getPath());
                        String outFileFormat = conversion.getOutputFormat();
                        conversionResult = mAppHelper.convertFile(inFile, outFileFormat);
                    } else if(conversion.getConversionType() == QueuedConversion.Type.URL_DOWNLOAD) {
                        conversionResult = mAppHelper.convertWebpage(conversion.getPath(), conversion.getOutputFormat());
                    }
                    // Any other state, including a null result or a percent below 100, marks the
                    // item FAILED without downloading.
                    if (conversionResult != null && conversionResult.percent == 100 &&
                            conversionResult.step.equals("finished")) {
                        String outFileName = conversionResult.output.filename;
                        String outFileUrl = conversionResult.output.url;
                        // Once and if the conversion is done on the remote end as signaled by the
                        // "finished" status and a status.percent of 100, then download the output pdf
                        String downloadUrl = String.format("https:%s/%s",
                                outFileUrl, URLEncoder.encode(outFileName, "UTF-8"));
                        // URLEncoder encodes spaces as "+", which a URL path does not read as a
                        // space, so they are turned into %20.
                        String finalDownloadUrl = downloadUrl.replace("+", "%20");
                        // getName keeps only the last path segment, so the local file name has no
                        // directories.
                        String localFileName = new File(outFileName).getName();
                        File outPdfFile = mAppHelper.downloadFile(finalDownloadUrl, localFileName);
                        // The status is set before saving because saveConvertedPdf receives this
                        // conversion; if the save or the download throws, the catch below turns it
                        // into FAILED.
                        conversion.setConversionStatus(QueuedConversion.Status.SUCCESS);
                        ConvertedPdf convertedPdf = mAppHelper.saveConvertedPdf(conversion, conversionResult, outPdfFile);
                        Message.obtain(mSuccessPostingHandler, 0, convertedPdf).sendToTarget();
                    } else {
                        conversion.setConversionStatus(QueuedConversion.Status.FAILED);
                    }
                } catch (Exception e) {
                    // Any failure affects only this item; the loop goes on to the next conversion.
                    Log.e(TAG, "Error performing conversion", e);
                    conversion.setConversionStatus(QueuedConversion.Status.FAILED);
                }
                Message.obtain(mProgressPostingHandler, 0, conversion).sendToTarget();
            }

            // send final conversion results
            Message.obtain(mConversionsStatusHandler, mConversionQueue.successfulConversionCount(),
                    ConvertPdfFragment.ConversionsState.COMPLETE)
                    .sendToTarget();

            // Paired with the acquire above, after the final COMPLETE message has been queued.
            mWakeLock.release();
        }
    }

    /**
     * Each call queues a separate intent; the IntentService handles them one at a time, so a
     * second batch waits until the first is done.
     */
    public static void start(Activity activity, ConversionQueue conversionQueue) {
        Intent intent = new Intent(activity, UploadAndConvertService.class);
        intent.putExtra(CONVERSION_QUEUE, conversionQueue);
        activity.startService(intent);
    }
}
