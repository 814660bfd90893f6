/*
 * Holds message key strings shared by the messenger's publishers and subscribers.
 */
package com.dalrerix.fieldview.util;

public class JavaMvxMessengerKeys {
    public static final String CLOCK_INCONSISTENCY_PUB_SUB_KEY = "ClockInconsistencyDetectedMessage";
}
