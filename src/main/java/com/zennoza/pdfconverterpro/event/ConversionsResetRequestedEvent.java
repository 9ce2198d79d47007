package com.zennoza.pdfconverterpro.event;

/**
 * User would like to wipe the conversion slate clean.
 */
public class ConversionsResetRequestedEvent {
    /**
     * Carries no data; posting it is the whole request.
     */
    public ConversionsResetRequestedEvent() {
    }
}
