/*
 * Wraps the ConvertedPdf the user clicked, which receivers read back through getConvertedPdf.
 */
package com.zennoza.pdfconverterpro.event;

import com.zennoza.pdfconverterpro.entity.ConvertedPdf;

public class FileConversionClickedEvent {
    ConvertedPdf mConvertedPdf;

    public FileConversionClickedEvent(ConvertedPdf mConvertedPdf) {
        this.mConvertedPdf = mConvertedPdf;
    }

    public ConvertedPdf getConvertedPdf() {
        return mConvertedPdf;
    }
}
