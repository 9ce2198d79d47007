package com.zennoza.pdfconverterpro.event;

import com.zennoza.pdfconverterpro.entity.ConversionQueue;

/**
 * Fired from a ConvertPdfFragment when the user wants to start a queue of conversion
 */
public class StartConversionRequest {

    /**
     * Hands over the live queue instance rather than a copy.
     */
    public final ConversionQueue mConversionQueue;

    public StartConversionRequest(ConversionQueue pConversionQueue) {
        this.mConversionQueue = pConversionQueue;
    }
}
