package com.zennoza.pdfconverterpro.event;

import com.zennoza.pdfconverterpro.entity.ConversionQueue;

/**
 * Prompts user to select files for conversion
 */
public class SelectFilesClickedEvent {
    /**
     * Passes the fragment's own queue, so handlers see and may change the live list.
     */
    public final ConversionQueue mConversionQueue;

    public SelectFilesClickedEvent(ConversionQueue pConversionQueue) {
        this.mConversionQueue = pConversionQueue;
    }
}
