/*
 * Holds one Otto event bus for the whole process, shared by every caller of getInstance.
 */
package com.zennoza.pdfconverterpro.util;

import com.squareup.otto.Bus;

public class BusProvider {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}
