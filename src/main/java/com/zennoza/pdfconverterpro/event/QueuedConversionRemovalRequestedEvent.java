/*
 * Carries the queued item to remove; the field is public and can be reassigned.
 */
package com.zennoza.pdfconverterpro.event;

import com.zennoza.pdfconverterpro.entity.QueuedConversion;

public class QueuedConversionRemovalRequestedEvent {
    public QueuedConversion mQueuedConversion;

    public QueuedConversionRemovalRequestedEvent(QueuedConversion conversion) {
        this.mQueuedConversion = conversion;
    }
}
