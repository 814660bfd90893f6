/*
 * Parses a scanned enrollment barcode of three semicolon-separated parts into an enrollment code
 * and returns either a success result or a single error type instead of throwing. Checks run in
 * this order: empty scan, part count, empty parts, expiry date, then server address. The first
 * check that fails decides the error. The server address comes from a fixed table keyed by the
 * first character of the server code.
 */
package com.dalrerix.fieldview.util;

import com.dalrerix.fieldview.model.BarcodeResult;
import com.dalrerix.fieldview.model.EnrollmentCode;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class EnrollmentCodeParser {
    //Format is: {Server Code};{Serial Number};{Expiration Date}
    private static final String DELIMITER = ";";
    /**
     * Parsed with the US locale and the device's default time zone, so a value like 20301231
     * becomes midnight local time on that day.
     */
    private static final String EXPIRY_DATE_FORMAT = "yyyyMMdd";

    public static EnrollmentCodeParseResult parse(BarcodeResult barcodeResult) {
        String serverCode = null;
        String serialNumber = null;
        String expiryDateString = null;
        Calendar expiryDate = null;

        if (!barcodeResult.isValid()) {
            return EnrollmentCodeParseResult.ForError(EnrollmentCodeParseErrorType.EMPTY_CODE);
        }

        String code = barcodeResult.getBarcode();
        // split drops trailing empty strings, so 'a1;123;' yields two parts and fails here rather
        // than at the empty-part check, while ';123;20301231' keeps its empty first part.
        String[] codeParts = code.split(DELIMITER);
        if (codeParts.length != 3) {
            return EnrollmentCodeParseResult.ForError(EnrollmentCodeParseErrorType.INVALID_CODE);
        }

        serverCode = codeParts[0];
        serialNumber = codeParts[1];
        expiryDateString = codeParts[2];
        // Reached only with exactly three parts; an empty middle part, as in 'a1;;20301231', fails
        // here.
        if (isNullOrEmpty(serverCode) || isNullOrEmpty(serialNumber) || isNullOrEmpty(expiryDateString)) {
            return EnrollmentCodeParseResult.ForError(EnrollmentCodeParseErrorType.INVALID_CODE);
        }

        expiryDate = DateTimeUtil.getCalendar(expiryDateString, EXPIRY_DATE_FORMAT);
        // getCalendar returns null when the text can't be parsed, and it logs the error rather
        // than throwing.
        if (expiryDate == null) {
            return EnrollmentCodeParseResult.ForError(EnrollmentCodeParseErrorType.INVALID_EXPIRY_DATE);
        }

        // The first character of the server code selects the server address
        String serverAddress = GetServerAddressMap().get(String.valueOf(serverCode.charAt(0)));
        // The lookup is case-sensitive and the table keys are lowercase letters, so a code
        // starting with 'B' or a digit finds no address and fails here.
        if (isNullOrEmpty(serverAddress)) {
            return EnrollmentCodeParseResult.ForError(EnrollmentCodeParseErrorType.INVALID_SERVER_ADDRESS);
        }

        return EnrollmentCodeParseResult.ForSuccess(new EnrollmentCode(serverAddress, serverCode, serialNumber, expiryDate));
    }

    private static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Builds a fresh map on each call; the keys are single lowercase letters, with a gap between j
     * and w.
     */
    private static Map<String, String> GetServerAddressMap() {
        Map<String, String> serverAddressMap = new HashMap<>();
        serverAddressMap.put("a", "sync.legacy-uk.example");
        serverAddressMap.put("b", "us.sync-app.example");
        serverAddressMap.put("c", "anzsync.sync-app.example");
        serverAddressMap.put("d", "appdev.sync-dev.example");
        serverAddressMap.put("e", "appqa.sync-dev.example");
        serverAddressMap.put("f", "staging-sync.legacy-uk.example");
        serverAddressMap.put("g", "anzstaging.sync-app.example");
        serverAddressMap.put("h", "usstaging.sync-app.example");
        serverAddressMap.put("i", "apacsync.sync-app.example");
        serverAddressMap.put("j", "eu-sync.sync-partner.example");
        serverAddressMap.put("w", "stage-sync.sync-dev.example");
        serverAddressMap.put("x", "rqa-sync.sync-dev.example");
        serverAddressMap.put("y", "qa-sync.sync-dev.example");
        serverAddressMap.put("z", "dev-sync.sync-dev.example");
        return serverAddressMap;
    }

    /**
     * Immutable outcome: on success errorType is NONE, and on error enrollmentCode is null, so
     * callers should check isSuccess before reading the code.
     */
    public static class EnrollmentCodeParseResult {

        private final boolean success;
        private final EnrollmentCode enrollmentCode;
        private final EnrollmentCodeParseErrorType errorType;

        private EnrollmentCodeParseResult(boolean success,
                                          EnrollmentCode enrollmentCode,
                                          EnrollmentCodeParseErrorType errorType) {
            this.success = success;
            this.enrollmentCode = enrollmentCode;
            this.errorType = errorType;
        }

        public static EnrollmentCodeParseResult ForSuccess(final EnrollmentCode enrollmentCode) {
            return new EnrollmentCodeParseResult(true, enrollmentCode, EnrollmentCodeParseErrorType.NONE);
        }

        public static EnrollmentCodeParseResult ForError(final EnrollmentCodeParseErrorType errorType) {
            return new EnrollmentCodeParseResult(false, null, errorType);
        }

        public EnrollmentCode getEnrollmentCode() {
            return enrollmentCode;
        }

        public EnrollmentCodeParseErrorType getErrorType() {
            return errorType;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    public enum EnrollmentCodeParseErrorType {
        NONE,
        EMPTY_CODE,
        INVALID_CODE,
        INVALID_EXPIRY_DATE,
        INVALID_SERVER_ADDRESS
    }
}
