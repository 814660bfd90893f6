package com.dalrerix.fieldview.model;

import android.text.TextUtils;

/**
 * The text read by a barcode scan. A cancelled or failed scan gives a result with no barcode,
 * which is not valid.
 */
public class BarcodeResult {

    private final String barcode;

    public BarcodeResult(String barcode) {
        this.barcode = barcode;
    }

    public String getBarcode() {
        return barcode;
    }

    /**
     * False for both null and empty text, so a cancelled scan counts as invalid whichever of the
     * two it gives.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(barcode);
    }

    /**
     * Implemented by screens that take scan results.
     */
    public interface IBarcodeResultHandler {
        void onBarcodeResult(BarcodeResult barcodeResult);
    }
}
