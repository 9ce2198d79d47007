/*
 * Carries a converted PDF chosen for deletion, plus whether its file should also be removed from
 * storage.
 */
package com.zennoza.pdfconverterpro.event;

import com.zennoza.pdfconverterpro.entity.ConvertedPdf;

public class ConversionDeleteRequestedEvent {
    public final ConvertedPdf mSelectedPdf;
    public final boolean mDeleteOffStorage;

    public ConversionDeleteRequestedEvent(ConvertedPdf mSelectedPdf, boolean pDeleteOffSdCardToo) {
        this.mSelectedPdf = mSelectedPdf;
        this.mDeleteOffStorage = pDeleteOffSdCardToo;
    }
}
