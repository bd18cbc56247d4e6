/* Stand-in for the QR scanner library: the text a scan decoded. */
package com.barcode.core;

public class BarcodeResult {
    private final String text;

    public BarcodeResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
