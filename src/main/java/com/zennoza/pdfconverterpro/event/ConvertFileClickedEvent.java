/*
 * Carries no data; posting it only signals the click.
 */
package com.zennoza.pdfconverterpro.event;

public class ConvertFileClickedEvent {
    public ConvertFileClickedEvent() {
    }
}
