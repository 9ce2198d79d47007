package com.zennoza.pdfconverterpro.event;

import com.zennoza.pdfconverterpro.fragment.ConvertPdfFragment;

/**
 * Updates the ui about the status of this queue of jobs
 */
public class ConversionsStatusChangedEvent {
    /**
     * The ordinal of this state selects the top ViewFlipper child in ConvertPdfFragment.
     */
    public final ConvertPdfFragment.ConversionsState mConversionsState;
    /** number of conversions already complete **/
    public final int mSuccessfulConversions;

    public ConversionsStatusChangedEvent(ConvertPdfFragment.ConversionsState conversionsState, int pNumber) {
        this.mConversionsState = conversionsState;
        this.mSuccessfulConversions = pNumber;
    }
}
