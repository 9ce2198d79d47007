/*
 * Exercises the PDF converter through MainActivity with a ConverterBackend started for each test
 * and external storage mounted. Files are written under storage, picked in the file dialog, queued
 * on the convert screen and converted by UploadAndConvertService, which the test starts itself
 * from the recorded intent. Helpers reach the fragments by tag and read state from views: a queued
 * row's flipper child is its status and the top flipper's child is the batch state. Payment is set
 * through PaidBilling and tokens through default shared preferences.
 */
package com.zennoza.pdfconverterpro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.vending.billing.PaidBilling;
import com.zennoza.pdfconverterpro.R;
import com.zennoza.pdfconverterpro.backup.AppBackupAgent;
import com.zennoza.pdfconverterpro.entity.ConversionQueue;
import com.zennoza.pdfconverterpro.entity.ConvertedPdf;
import com.zennoza.pdfconverterpro.entity.DirectoryFile;
import com.zennoza.pdfconverterpro.entity.QueuedConversion;
import com.zennoza.pdfconverterpro.fragment.ConvertPdfFragment;
import com.zennoza.pdfconverterpro.fragment.ConvertedPdfFragment;
import com.zennoza.pdfconverterpro.fragment.ConvertedPdfsFragment;
import com.zennoza.pdfconverterpro.helper.PdfAppHelper;
import com.zennoza.pdfconverterpro.server.ConverterBackend;
import com.zennoza.pdfconverterpro.service.UploadAndConvertService;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The PDF converter, used from MainActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Statuses are compared as view flipper child indexes, which these tests expect to follow the
     * QueuedConversion.Status order.
     */
    private static final int CONVERTING = QueuedConversion.Status.CONVERTING.ordinal();
    private static final int FAILED = QueuedConversion.Status.FAILED.ordinal();
    private static final int SUCCESS = QueuedConversion.Status.SUCCESS.ordinal();

    private ConverterBackend backend;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Application app;
    /**
     * External storage root where write puts files; the file browser lists it.
     */
    private File storage;

    @Before
    public void setUp() throws IOException {
        backend = ConverterBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Storage is marked mounted before each test so the browser and the converted list can use
        // it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
    }

    @After
    public void tearDown() {
        // PaidBilling is set statically, so it goes back to unpaid before the next test.
        PaidBilling.set(false);
        backend.stop();
        // A test that never calls start leaves controller null.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void startShowsTheEmptyConvertedListAndTheConvertButton() {
        start();
        // The default size gives one pane: the empty text is no_files_converted and the convert
        // button shows.
        assertFalse(activity.isTwoPanes());
        TextView empty = (TextView) activity.findViewById(android.R.id.empty);
        assertTrue(empty.isShown());
        assertEquals(activity.getString(R.string.no_files_converted), empty.getText().toString());
        assertTrue(activity.findViewById(R.id.converted_pdfs_convert_file_button).isShown());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsTheConvertScreenBesideTheList() {
        start();
        assertTrue(activity.isTwoPanes());
        assertTrue(convertScreen().findViewById(R.id.convert_pdf_select_files_button).isShown());
        TextView empty = (TextView) activity.findViewById(android.R.id.empty);
        assertEquals(activity.getString(R.string.two_screen_welcome_text), empty.getText().toString());
        // With two panes the convert screen sits beside the list, so the list's own convert button
        // is hidden.
        assertFalse(activity.findViewById(R.id.converted_pdfs_convert_file_button).isShown());
    }

    @Test
    public void fileBrowserQueuesConvertibleFilesWithTheirDefaultFormat() throws IOException {
        // Known extensions list whatever their case (Photo.JPG), an unknown one (notes.xyz) is
        // hidden, and folders show so they can be entered.
        write("letter.doc");
        write("Photo.JPG");
        write("notes.xyz");
        write("sub/deep.txt");
        start();
        openConvertScreen();
        // Start stays disabled while the queue is empty.
        assertFalse(startButton().isEnabled());
        click(convertScreen().findViewById(R.id.convert_pdf_select_files_button));

        List<String> names = listedFiles();
        assertTrue(names.containsAll(Arrays.asList("letter.doc", "Photo.JPG", "sub")));
        assertFalse(names.contains("notes.xyz"));
        tapFile("letter.doc");
        assertTrue(isChecked("letter.doc"));
        // A second tap unchecks; the third tap below checks letter.doc again.
        tapFile("letter.doc");
        assertFalse(isChecked("letter.doc"));
        tapFile("letter.doc");
        tapFile("Photo.JPG");
        // Tapping a folder opens it rather than checking it; deep.txt then lists but is not
        // queued, so the queue holds 2.
        tapFile("sub");
        assertTrue(listedFiles().contains("deep.txt"));
        click(activity.findViewById(R.id.file_dialog_done));

        assertEquals(2, queue().getCount());
        assertEquals(new File(storage, "letter.doc").getAbsolutePath(), queued(0).getPath());
        // The default format depends on the extension: the .doc gets docx and the .JPG gets pdf.
        assertEquals("docx", queued(0).getOutputFormat());
        assertEquals("pdf", queued(1).getOutputFormat());
        assertTrue(startButton().isEnabled());
    }

    @Test
    public void queuedRowChangesItsFormatAndIsRemoved() throws IOException {
        queueFiles("a.txt", "b.txt");
        Spinner spinner = row(0).findViewById(R.id.queued_conversion_row_outputtype_spinner);
        spinner.setSelection(2);
        // The spinner's selection callback is posted, so the item's format changes only once the
        // main looper runs.
        idle();
        assertEquals(spinner.getItemAtPosition(2), queued(0).getOutputFormat());

        // Deleting row 1 leaves one item and start stays enabled; deleting the last disables start
        // and shows the empty text.
        click(row(1).findViewById(R.id.queued_conversion_row_delete_button));
        assertEquals(1, queue().getCount());
        assertTrue(startButton().isEnabled());
        click(row(0).findViewById(R.id.queued_conversion_row_delete_button));
        assertEquals(0, queue().getCount());
        assertFalse(startButton().isEnabled());
        assertTrue(convertScreen().findViewById(R.id.convert_pdf_queue_empty).isShown());
    }

    @Test
    public void eleventhFileShowsTheTenAtMostError() throws IOException {
        // Eleven files: the first ten taps check, and the eleventh shows the ten_conversions_max
        // dialog and stays unchecked.
        for (int i = 0; i < 11; i++) {
            write("f" + i + ".txt");
        }
        start();
        openConvertScreen();
        click(convertScreen().findViewById(R.id.convert_pdf_select_files_button));
        for (int i = 0; i < 11; i++) {
            tapFile("f" + i + ".txt");
        }
        assertEquals(activity.getString(R.string.ten_conversions_max), shadowOf(latestDialog()).getMessage().toString());
        assertFalse(isChecked("f10.txt"));
        click(activity.findViewById(R.id.file_dialog_done));
        assertEquals(10, queue().getCount());
    }

    @Test
    public void urlDialogQueuesAWebPageWithTheFirstWebFormat() {
        start();
        openConvertScreen();
        // A URL item is typed URL_DOWNLOAD, keeps the address as its path and takes pdf as its
        // format.
        queueUrl("http://example.com/page");
        assertEquals(1, queue().getCount());
        assertEquals(QueuedConversion.Type.URL_DOWNLOAD, queued(0).getConversionType());
        assertEquals("http://example.com/page", queued(0).getPath());
        assertEquals("pdf", queued(0).getOutputFormat());
        assertTrue(startButton().isEnabled());
    }

    @Test
    public void unpaidStartShowsThePricesAndTheRefusedPurchaseConvertsNothing() throws IOException {
        // Unpaid with no tokens, start shows a purchase dialog whose items list both prices.
        queueFiles("a.txt");
        click(startButton());
        AlertDialog purchase = latestDialog();
        String items = Arrays.toString(shadowOf(purchase).getItems());
        assertTrue(items, items.contains("$2.99") && items.contains("$19.99"));
        // The purchase does not complete here, so picking an item starts no service.
        shadowOf(purchase).clickOnItem(0);
        idle();
        assertNull(shadowOf(app).getNextStartedService());

        click(startButton());
        // A second start shows a new purchase dialog rather than the first one again.
        assertTrue(latestDialog() != purchase && latestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void paidStartConvertsEachItemThroughTheBackend() throws Exception {
        // Paid, so start goes straight to the service without a purchase dialog.
        PaidBilling.set(true);
        queueFiles("report.docx");
        queueUrl("http://example.com/page");
        // Holding the backend keeps the first item in CONVERTING so the in-progress state can be
        // seen; release lets both items finish.
        backend.hold();
        click(startButton());
        runService();
        waitUntil(() -> status(0) == CONVERTING);
        assertEquals(ConvertPdfFragment.ConversionsState.IN_PROGRESS.ordinal(), topFlipper().getDisplayedChild());
        backend.release();
        waitUntil(() -> topFlipper().getDisplayedChild() == ConvertPdfFragment.ConversionsState.COMPLETE.ordinal());
        assertEquals(SUCCESS, status(0));
        assertEquals(SUCCESS, status(1));

        List<ConvertedPdf> converted = convertedList();
        assertEquals(2, converted.size());
        // The file, converted first, sits at index 1 and the URL's PDF, named after the host, at
        // index 0.
        ConvertedPdf fromFile = converted.get(1);
        assertEquals(new File(storage, "report.docx").getAbsolutePath(), fromFile.getOriginalFilename());
        // ISO-8859-1 maps every byte to one char, so the binary PDF reads as text without decoding
        // errors.
        String pdf = FileUtils.readFileToString(new File(fromFile.getFilePath()), StandardCharsets.ISO_8859_1);
        // The PDF draws the file's first line as text, which shows the backend converted this
        // file's own content.
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("(content of report.docx) Tj"));
        assertTrue(converted.get(0).getFilePath().endsWith("example.com.pdf"));

        // Reset keeps both converted PDFs in the list and empties the queue.
        click(convertScreen().findViewById(R.id.convert_pdf_reset_screen));
        assertEquals(2, ((ListView) activity.findViewById(android.R.id.list)).getCount());
        openConvertScreen();
        assertEquals(0, queue().getCount());
    }

    @Test
    public void aTokenPaysForOneBatchWithASuccessAndAFailedBatchCostsNone() throws Exception {
        // One token and no payment.
        setTokens(1);
        backend.setFailing(true);
        convertBatch("a.txt");
        // A failed conversion saves nothing and the token stays at 1.
        assertEquals(FAILED, status(0));
        assertEquals(0, convertedList().size());
        assertEquals(1, tokens());

        backend.setFailing(false);
        // An unfinished conversion also ends FAILED and keeps the token.
        backend.setUnfinished(true);
        click(convertScreen().findViewById(R.id.convert_pdf_reset_screen));
        convertBatch("a.txt");
        assertEquals(FAILED, status(0));
        assertEquals(1, tokens());

        backend.setUnfinished(false);
        click(convertScreen().findViewById(R.id.convert_pdf_reset_screen));
        convertBatch("a.txt");
        assertEquals(SUCCESS, status(0));
        // A success spends the token: 1 becomes 0.
        assertEquals(0, tokens());

        click(convertScreen().findViewById(R.id.convert_pdf_reset_screen));
        queueFiles("a.txt");
        click(startButton());
        // With no tokens left, start shows the purchase dialog again and starts no service.
        assertTrue(latestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void convertedPdfOpensInAViewerAndIsSent() throws IOException {
        File file = seedConvertedPdf("report.pdf");
        start();
        openConverted(file);
        TextView output = (TextView) activity.findViewById(R.id.converted_pdf_list_item_output_name);
        assertTrue(output.getText().toString().contains(file.getAbsolutePath()));

        // Open starts a view intent on the file's URI, typed application/pdf.
        click(activity.findViewById(R.id.converted_pdf_open_button));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals("application/pdf", view.getType());
        // With checkActivities on, Robolectric refuses intents no activity resolves, so the same
        // click toasts no_apps_compatible; it is turned off again before send.
        shadowOf(app).checkActivities(true);
        click(activity.findViewById(R.id.converted_pdf_open_button));
        assertEquals(activity.getString(R.string.no_apps_compatible), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        // Send wraps an ACTION_SEND carrying the file as EXTRA_STREAM inside a chooser.
        click(activity.findViewById(R.id.converted_pdf_send_button));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksWhetherToDeleteTheFileTooAndMissingFilesGoAtOnce() throws IOException {
        File withFile = seedConvertedPdf("a.pdf");
        File keptFile = seedConvertedPdf("b.pdf");
        File missing = seedConvertedPdf("c.pdf");
        // c.pdf's entry stays in the list though its file is gone.
        assertTrue(missing.delete());
        start();

        openConverted(withFile);
        click(activity.findViewById(R.id.converted_pdf_delete_button));
        // Neutral cancels: the card stays open.
        click(latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        assertNotNull(activity.findViewById(R.id.converted_pdf_card));
        click(activity.findViewById(R.id.converted_pdf_delete_button));
        // Positive removes the entry and deletes the file, leaving 2 entries.
        click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(activity.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(withFile.exists());
        assertEquals(2, convertedList().size());

        openConverted(keptFile);
        click(activity.findViewById(R.id.converted_pdf_delete_button));
        // Negative removes the entry but keeps the file.
        click(latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(keptFile.exists());
        assertEquals(1, convertedList().size());

        // A missing file's entry goes without a dialog, so the latest dialog is still the earlier
        // one.
        AlertDialog before = latestDialog();
        openConverted(missing);
        click(activity.findViewById(R.id.converted_pdf_delete_button));
        assertTrue(latestDialog() == before);
        assertEquals(0, convertedList().size());
    }

    @Test
    public void settingsMenuShowsTheSubscriptionState() {
        start();
        // Settings shows subscription_none until PaidBilling is set, then subscription_active.
        shadowOf(activity).clickMenuItem(R.id.converted_pdfs_menu_settings);
        idle();
        assertEquals(activity.getString(R.string.subscription_none), shadowOf(latestDialog()).getMessage().toString());
        PaidBilling.set(true);
        shadowOf(activity).clickMenuItem(R.id.converted_pdfs_menu_settings);
        idle();
        assertEquals(activity.getString(R.string.subscription_active), shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void backAsksToExitAndPleaseWaitWhileTheServiceRuns() throws IOException {
        File file = seedConvertedPdf("a.pdf");
        start();
        // Reporting UploadAndConvertService as running makes back and opening a converted PDF only
        // toast please_wait_for_finish; the detail fragment is not added.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, UploadAndConvertService.class);
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(running));
        String pleaseWait = activity.getString(R.string.please_wait_for_finish);
        activity.onBackPressed();
        assertEquals(pleaseWait, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        openConverted(file);
        assertEquals(pleaseWait, ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ConvertedPdfFragment.TAG));

        // With no service running, back asks are_you_sure and positive finishes the activity.
        shadowOf(am).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        activity.onBackPressed();
        AlertDialog exit = latestDialog();
        assertEquals(activity.getString(R.string.are_you_sure), shadowOf(exit).getMessage().toString());
        click(exit.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void convertedListSurvivesARestart() throws IOException {
        // The app declares AppBackupAgent as its backup agent.
        assertEquals(AppBackupAgent.class.getName(), app.getApplicationInfo().backupAgentName);
        File kept = seedConvertedPdf("kept.pdf");
        File deleted = seedConvertedPdf("deleted.pdf");
        start();
        openConverted(deleted);
        click(activity.findViewById(R.id.converted_pdf_delete_button));
        click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // The activity is destroyed and started again, so the list must come back from storage
        // with only kept.pdf left.
        controller.pause().stop().destroy();

        start();
        List<ConvertedPdf> converted = convertedList();
        assertEquals(1, converted.size());
        assertEquals(kept.getAbsolutePath(), converted.get(0).getFilePath());
    }

    // --- helpers

    private void start() {
        // setup creates, starts and resumes; idle then runs posted work such as fragment
        // transactions.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Work posted to the main looper runs only when the test idles it, which is why each UI
        // step is followed by this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        // performClick returns false when the view has no click listener, so a view that is not
        // wired fails here.
        assertTrue(view.performClick());
        idle();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 20 seconds in all; each pass sleeps 10 ms of real time for the service thread and moves
        // the main looper 20 ms so its posted and delayed work runs.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private File write(String name) throws IOException {
        File file = new File(storage, name);
        // Two lines of text; the converted PDF shows the first as content of NAME.
        FileUtils.writeStringToFile(file, "content of " + file.getName() + "\nsecond line", StandardCharsets.UTF_8);
        return file;
    }

    /** A converted PDF as UploadAndConvertService saves it. */
    private File seedConvertedPdf(String name) throws IOException {
        File file = write(name);
        // The SUCCESS LOCAL_FILE entry names the path plus .txt as its source, while the file
        // written above becomes the entry's PDF, the path openConverted matches.
        new PdfAppHelper(app).saveConvertedPdf(new QueuedConversion(file.getPath() + ".txt",
                QueuedConversion.Type.LOCAL_FILE, QueuedConversion.Status.SUCCESS, "pdf"), null, file);
        return file;
    }

    private void openConvertScreen() {
        click(activity.findViewById(R.id.converted_pdfs_convert_file_button));
    }

    private void queueFiles(String... names) throws IOException {
        // The first call writes the files and starts the activity; later calls reuse the screen,
        // so their files must already exist.
        if (activity == null) {
            for (String name : names) {
                write(name);
            }
            start();
        }
        // Opens the convert screen only when its fragment is absent or not shown; otherwise the
        // existing one is used.
        if (activity.getSupportFragmentManager().findFragmentByTag(ConvertPdfFragment.TAG) == null
                || !convertScreen().isShown()) {
            openConvertScreen();
        }
        click(convertScreen().findViewById(R.id.convert_pdf_select_files_button));
        for (String name : names) {
            tapFile(name);
        }
        click(activity.findViewById(R.id.file_dialog_done));
    }

    /** Queues the file, starts and waits for the batch to complete. */
    private void convertBatch(String name) throws IOException, InterruptedException {
        queueFiles(name);
        click(startButton());
        runService();
        waitUntil(() -> topFlipper().getDisplayedChild() == ConvertPdfFragment.ConversionsState.COMPLETE.ordinal());
    }

    private void queueUrl(String url) {
        click(convertScreen().findViewById(R.id.convert_pdf_download_url_button));
        AlertDialog dialog = latestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(url);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private ListView fileList() {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private List<String> listedFiles() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < fileList().getCount(); i++) {
            // Rows are matched by display path, the name shown in the row, not by the full path.
            names.add(((DirectoryFile) fileList().getItemAtPosition(i)).getDisplayPath());
        }
        return names;
    }

    private void tapFile(String name) {
        int at = listedFiles().indexOf(name);
        assertTrue(name, at >= 0);
        // The click goes through a fresh view the adapter builds for that position, so the row
        // need not be on screen.
        fileList().performItemClick(fileList().getAdapter().getView(at, null, fileList()), at, at);
        idle();
    }

    private boolean isChecked(String name) {
        int at = listedFiles().indexOf(name);
        // The check state is read from a freshly built row, so it reflects the adapter's data
        // rather than a recycled view.
        View row = fileList().getAdapter().getView(at, null, fileList());
        return ((android.widget.CheckBox) row.findViewById(R.id.file_dialog_row_checkbox)).isChecked();
    }

    private View convertScreen() {
        Fragment convert = activity.getSupportFragmentManager().findFragmentByTag(ConvertPdfFragment.TAG);
        return convert.getView();
    }

    private View startButton() {
        return convertScreen().findViewById(R.id.convert_pdf_start_conversions_button);
    }

    private ViewFlipper topFlipper() {
        return convertScreen().findViewById(R.id.convert_pdf_top_view_flipper);
    }

    private ListView queue() {
        return convertScreen().findViewById(R.id.convert_pdf_queue_list);
    }

    private QueuedConversion queued(int position) {
        return (QueuedConversion) queue().getItemAtPosition(position);
    }

    private View row(int position) {
        // The child index equals the adapter position only while the list is unscrolled and every
        // row is laid out.
        return queue().getChildAt(position);
    }

    private int status(int position) {
        // The row flipper's child is the item's status ordinal, compared with the constants at the
        // top.
        return ((ViewFlipper) row(position).findViewById(R.id.queued_conversion_row_view_flipper)).getDisplayedChild();
    }

    private void runService() {
        // Takes the service start that the start button recorded; null means no service was
        // started.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        // the platform refuses an intent whose extras report file descriptors, and the queue has none
        assertEquals(0, ((ConversionQueue) started.getParcelableExtra("conversion_queue")).describeContents());
        // as on a device: the queue reaches the service through a parcel, and it runs on its own thread
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // The class loader lets the ConversionQueue extra be read back from the parcel.
        delivered.setExtrasClassLoader(UploadAndConvertService.class.getClassLoader());
        // No flags and start id 1; waitUntil then polls for the results.
        Robolectric.buildService(UploadAndConvertService.class, delivered).create().startCommand(0, 1);
    }

    private List<ConvertedPdf> convertedList() {
        ConvertedPdfsFragment list = (ConvertedPdfsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ConvertedPdfsFragment.TAG);
        List<ConvertedPdf> pdfs = new ArrayList<ConvertedPdf>();
        // Reads ConvertedPdfsFragment's adapter in displayed order.
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            pdfs.add((ConvertedPdf) list.getListAdapter().getItem(i));
        }
        return pdfs;
    }

    private void openConverted(File file) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Matches the stored file path; the test fails when no row has it.
            if (((ConvertedPdf) list.getItemAtPosition(i)).getFilePath().equals(file.getAbsolutePath())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        fail("not listed: " + file);
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void setTokens(int tokens) {
        // commit rather than apply, so the count is written before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("conversion_tokens", tokens).commit();
    }

    private int tokens() {
        // A missing key reads as 0 tokens.
        return PreferenceManager.getDefaultSharedPreferences(app).getInt("conversion_tokens", 0);
    }
}
