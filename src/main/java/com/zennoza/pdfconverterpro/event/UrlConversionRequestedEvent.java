/*
 * Carries a URL the user asked to convert, in a public mutable field.
 */
package com.zennoza.pdfconverterpro.event;

public class UrlConversionRequestedEvent {
    public String mUrl;

    public UrlConversionRequestedEvent(String pUrl) {
        this.mUrl = pUrl;
    }
}
