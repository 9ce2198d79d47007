package com.zennoza.pdfconverterpro.event;

import com.zennoza.pdfconverterpro.entity.ConversionQueue;

/**
 * Fired when the user is done selecting files for conversion
 */
public class SelectFilesDoneClickedEvent {
    /**
     * Carries the queue the user filled while choosing files.
     */
    public final ConversionQueue mConversionQueue;

    public SelectFilesDoneClickedEvent(ConversionQueue pConversionQueue) {
        this.mConversionQueue = pConversionQueue;
    }
}
