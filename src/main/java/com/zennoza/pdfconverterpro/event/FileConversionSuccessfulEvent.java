/*
 * Carries the ConvertedPdf produced by a conversion that finished successfully.
 */
package com.zennoza.pdfconverterpro.event;

import com.zennoza.pdfconverterpro.entity.ConvertedPdf;

public class FileConversionSuccessfulEvent {
    public final ConvertedPdf mSuccessfulConversion;

    public FileConversionSuccessfulEvent(ConvertedPdf mConvertedPdf) {
        this.mSuccessfulConversion = mConvertedPdf;
    }
}
