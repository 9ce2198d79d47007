/*
 * Sends files or page URLs to a conversion service built by Retrofit, saves the produced file in
 * an app folder on external storage, and keeps a history of converted PDFs. The history is a
 * Java-serialized list stored as Base64 text under one preference key. Each save or delete reads
 * the whole list, changes it and writes all of it back, then tells the backup manager the data
 * changed. downloadFile blocks on the network, so callers have to run it off the main thread.
 */
package com.zennoza.pdfconverterpro.helper;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.zennoza.pdfconverterpro.entity.CConversionResult;
import com.zennoza.pdfconverterpro.entity.ConvertedPdf;
import com.zennoza.pdfconverterpro.entity.QueuedConversion;
import com.zennoza.pdfconverterpro.service.PdfBackendService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

import retrofit.RestAdapter;
import retrofit.mime.TypedFile;

/**
 * Talks to the conversion backend, downloads its results and keeps the list of converted PDFs,
 * serialized into the default preferences (which AppBackupAgent backs up).
 */
public class PdfAppHelper {

    private static final String TAG = PdfAppHelper.class.getName();
    /** The backend's address comes from this system property, else the default below. */
    private static final String BACKEND_PROPERTY = "pdfconverter.backend";
    private static final String DEFAULT_BACKEND = "https://api.pdfconverter.example.com";
    private static final String CONVERTED_PDFS_KEY = "converted_pdfs";
    private static final String OUTPUT_FOLDER = "PdfConverterPro";

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final PdfBackendService mBackendService;

    public PdfAppHelper(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The endpoint is read once per helper, so changing the property later does not affect an
        // existing instance.
        mBackendService = new RestAdapter.Builder()
                .setEndpoint(System.getProperty(BACKEND_PROPERTY, DEFAULT_BACKEND))
                .build()
                .create(PdfBackendService.class);
    }

    public CConversionResult convertFile(File file, String outputFormat) {
        // The file is sent as raw bytes with a generic content type, and the output format travels
        // beside it.
        return mBackendService.convertFile(new TypedFile("application/octet-stream", file), outputFormat);
    }

    public CConversionResult convertWebpage(String url, String outputFormat) {
        return mBackendService.convertWebpage(url, outputFormat);
    }

    /** Saves what the url serves into the app's folder on external storage. */
    public File downloadFile(String url, String fileName) throws IOException {
        File outFile = new File(new File(Environment.getExternalStorageDirectory(), OUTPUT_FOLDER), fileName);
        // Copies the response body to outFile. Apache Commons IO creates any missing parent
        // folders and replaces a file of the same name.
        FileUtils.copyURLToFile(new URL(url), outFile);
        return outFile;
    }

    public ConvertedPdf saveConvertedPdf(QueuedConversion conversion, CConversionResult result, File outFile) {
        // The entry records the source path, the absolute path of the saved file, the current time
        // and the conversion type.
        ConvertedPdf convertedPdf = new ConvertedPdf(conversion.getPath(), outFile.getAbsolutePath(),
                new Date(), conversion.getConversionType());
        List<ConvertedPdf> convertedPdfs = loadConvertedPdfs();
        convertedPdfs.add(convertedPdf);
        storeConvertedPdfs(convertedPdfs);
        return convertedPdf;
    }

    /** Newest first. */
    @SuppressWarnings("unchecked")
    public List<ConvertedPdf> loadConvertedPdfs() {
        List<ConvertedPdf> convertedPdfs = new ArrayList<ConvertedPdf>();
        String stored = mPreferences.getString(CONVERTED_PDFS_KEY, null);
        // No stored key means an empty history. Unreadable data is logged and also gives an empty
        // list, so the next store replaces it.
        if (stored != null) {
            try {
                ObjectInputStream in = new ObjectInputStream(
                        new ByteArrayInputStream(Base64.decode(stored, Base64.DEFAULT)));
                convertedPdfs.addAll((List<ConvertedPdf>) in.readObject());
            } catch (IOException | ClassNotFoundException e) {
                Log.e(TAG, "Error reading the converted PDFs", e);
            }
        }
        // The order comes from ConvertedPdf's natural ordering.
        Collections.sort(convertedPdfs);
        return convertedPdfs;
    }

    public void deleteConvertedPdf(ConvertedPdf convertedPdf) {
        List<ConvertedPdf> convertedPdfs = loadConvertedPdfs();
        // remove drops the first element equal to convertedPdf, so this depends on ConvertedPdf's
        // equals. If nothing matches, the list is stored unchanged.
        convertedPdfs.remove(convertedPdf);
        storeConvertedPdfs(convertedPdfs);
    }

    private void storeConvertedPdfs(List<ConvertedPdf> convertedPdfs) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Copying into an ArrayList means a serializable list is written, whatever List type
            // the caller passed in.
            out.writeObject(new ArrayList<ConvertedPdf>(convertedPdfs));
            out.close();
        } catch (IOException e) {
            // Writing to an in-memory stream is not expected to fail, so a failure surfaces as an
            // unchecked error instead of going to callers.
            throw new IllegalStateException(e);
        }
        mPreferences.edit()
                .putString(CONVERTED_PDFS_KEY, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
                .commit();
        new BackupManager(mContext).dataChanged();
    }
}
