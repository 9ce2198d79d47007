/*
 * Carries a queued conversion whose state changed, and logs the item when the event is built.
 */
package com.zennoza.pdfconverterpro.event;

import android.util.Log;

import com.zennoza.pdfconverterpro.entity.QueuedConversion;

public class QueuedConversionUpdatedEvent {
    public final QueuedConversion mUpdatedConversion;

    public QueuedConversionUpdatedEvent(QueuedConversion pUpdatedConversion) {
        this.mUpdatedConversion = pUpdatedConversion;
        // toString gives the path. A null argument throws NullPointerException here.
        Log.d("ConversionUpdated", pUpdatedConversion.toString());
    }
}
