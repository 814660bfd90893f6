package com.dalrerix.fieldview.model;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Immutable holder for the values read from an enrollment code.
 */
public class EnrollmentCode {

    private final String serverAddress;
    private final String deviceName;
    private final String devicePassword;
    private final Calendar expiryDateCalendar;

    public EnrollmentCode(String serverAddress, String deviceName, String devicePassword, Calendar expiryDateCalendar) {
        this.serverAddress = serverAddress;
        this.deviceName = deviceName;
        this.devicePassword = devicePassword;
        this.expiryDateCalendar = expiryDateCalendar;
    }

    /**
     * Determine if the supplied date is after the enrollment code's expiry date. Time information
     * of the supplied date is not used for comparison.
     *
     * @param date a date to test
     * @return true if it is after a day after the expiry date, false otherwise
     */
    public boolean hasExpired(Calendar date) {
        // Keeps only the date parts, so the comparison calendar is at midnight in the default time
        // zone.
        final GregorianCalendar comparisonCalendar = new GregorianCalendar(
                date.get(Calendar.YEAR),
                date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));

        // Expired only when the expiry instant is before midnight of the given day. An expiry at
        // midnight on the 5th is still valid on the 5th and has expired on the 6th.
        return expiryDateCalendar.compareTo(comparisonCalendar) < 0;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public Calendar getExpiryDateCalendar() {
        return expiryDateCalendar;
    }

    public String getServerAddress() {
        return serverAddress;
    }
}
