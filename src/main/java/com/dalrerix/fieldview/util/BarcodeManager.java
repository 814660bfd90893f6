package com.dalrerix.fieldview.util;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.database.FormHandler;
import com.dalrerix.fieldview.database.FormTemplateHandler;
import com.dalrerix.fieldview.database.LocationHandler;
import com.dalrerix.fieldview.model.BarcodeResult;
import com.dalrerix.fieldview.model.Location;

/**
 * Starts barcode scans and acts on what the main screen scans.
 *
 * A scanned code is looked up in this order:
 * 1. an element with that barcode: a location is opened, an asset is shown in its location;
 * 2. a form template whose barcode prefix starts the code (the longest such prefix): the newest
 *    open form of that template answering the code is opened, or else a new form of the template
 *    is started with the code as its barcode answer;
 * 3. any form with a searchable answer equal to the code: the most recent one is opened.
 * Anything else is reported as a failed scan.
 */
public class BarcodeManager {

    /** ElementTypeID of an asset; locations are 1. */
    private static final int ELEMENT_TYPE_ASSET = 2;

    private final LocationActivity activity;

    public BarcodeManager(LocationActivity activity) {
        this.activity = activity;
    }

    /**
     * Asks the device scanner (through the host) for a code; the result reaches the owner's
     * onBarcodeResult when the owner is a BarcodeResult.IBarcodeResultHandler.
     */
    public static void initiateScan(LifecycleOwner owner) {
        P2D2Sync.getInstance().scanBarcode(owner);
    }

    public void handleResult(BarcodeResult barcodeResult) {
        if (barcodeResult == null || !barcodeResult.isValid()) {
            scanFailed();
            return;
        }
        String barcode = barcodeResult.getBarcode();

        // The handler answers an unknown code with a blank location (element id 0), not null.
        Location element = new LocationHandler(activity).getForBarcode(barcode);
        if (element != null && element.getElementId() > 0) {
            if (element.getElementTypeId() == ELEMENT_TYPE_ASSET) {
                activity.onAssetBarcodeScanned(element);
            } else {
                activity.onLocationBarcodeScanned(element);
            }
            return;
        }

        FormHandler formHandler = new FormHandler(activity);
        FormTemplateHandler formTemplateHandler = new FormTemplateHandler(activity);
        for (int length = barcode.length(); length > 0; length--) {
            String prefix = barcode.substring(0, length);
            long formTemplateId = formTemplateHandler.getFormTemplateIDfromBarcodePrefix(prefix);
            if (formTemplateId > 0) {
                String openFormId = formHandler.getLastOpenFormIdByPrefixAndBarcode(prefix, barcode);
                if (!TextUtils.isEmpty(openFormId)) {
                    activity.startActivity(IntentFactory.getFormActivityForId(openFormId));
                } else {
                    activity.startActivity(IntentFactory.getFormActivityForTemplate(formTemplateId, barcode));
                }
                return;
            }
        }

        String formId = formHandler.getLastFormIdByBarcode(barcode);
        if (!TextUtils.isEmpty(formId)) {
            activity.startActivity(IntentFactory.getFormActivityForId(formId));
            return;
        }

        scanFailed();
    }

    private void scanFailed() {
        ToastUtil.show(activity, R.string.barcode_scan_fail);
    }
}
