/*
 * Thin static wrappers over android.util.Log: the one-argument methods write under the fixed TAG,
 * while the overloads that take a tag write under the caller's tag. The *LoggingEnabled methods
 * ask the platform whether a level is enabled for TAG, so callers can skip building costly
 * messages. The nested Service and Auth classes repeat the fixed-tag API, each with its own TAG
 * constant. They add an e(Throwable) form that uses the exception's class name as the message. No
 * state is kept beyond the constants, and every call goes straight to the platform logger.
 */
package com.dalrerix.fieldview.util;

public class Log {

    /**
     * Used by every fixed-tag method and by the level checks, so changing it moves all that output
     * and the checks to the new tag at the same time.
     */
    public static final String TAG = "P2D2";

    private Log() {
        // private constructor
    }

    /**
     * The platform's default level for a tag is INFO, so this returns true unless the log.tag
     * property for TAG has been set to a higher level.
     */
    public static final boolean infoLoggingEnabled() {
        return android.util.Log.isLoggable(TAG, android.util.Log.INFO);
    }

    /**
     * Returns false by default, because DEBUG is below the platform's default INFO level. The
     * log.tag property for TAG must be set to DEBUG or VERBOSE to enable it.
     */
    public static final boolean debugLoggingEnabled() {
        return android.util.Log.isLoggable(TAG, android.util.Log.DEBUG);
    }

    /**
     * Only true when the tag level is explicitly lowered to VERBOSE, so verbose-only logging stays
     * silent on a default device.
     */
    public static final boolean verboseLoggingEnabled() {
        return android.util.Log.isLoggable(TAG, android.util.Log.VERBOSE);
    }

    public static final boolean errorLoggingEnabled() {
        return android.util.Log.isLoggable(TAG, android.util.Log.ERROR);
    }

    /**
     * None of the write methods consult the level checks themselves; callers that want to skip
     * disabled levels must check first.
     */
    public static final void i(String message) {
        android.util.Log.i(TAG, message);
    }

    /**
     * Lets a caller log under its own tag; the fixed-tag level checks above then say nothing about
     * whether this output is enabled.
     */
    public static final void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static final void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static final void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static final void v(String message) {
        android.util.Log.v(TAG, message);
    }

    public static final void v(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    public static final void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static final void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    /**
     * Passes the throwable through, so its stack trace is written after the message.
     */
    public static final void e(String message, Throwable throwable) {
        android.util.Log.e(TAG, message, throwable);
    }

    public static final void e(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }

    public static final void i(String message, Throwable throwable) {
        android.util.Log.e(TAG, message, throwable);
    }

    /**
     * Has the same fixed-tag API as the outer class but no tag overloads, so everything written
     * here goes to Service.TAG.
     */
    public static class Service {
        /**
         * Kept separate from the outer TAG, so changing it splits this class's output from the
         * rest without touching other callers.
         */
        public static final String TAG = "P2D2";

        public static final boolean infoLoggingEnabled() {
            return android.util.Log.isLoggable(TAG, android.util.Log.INFO);
        }

        public static final boolean debugLoggingEnabled() {
            return android.util.Log.isLoggable(TAG, android.util.Log.DEBUG);
        }

        public static final boolean verboseLoggingEnabled() {
            return android.util.Log.isLoggable(TAG, android.util.Log.VERBOSE);
        }

        public static final boolean errorLoggingEnabled() {
            return android.util.Log.isLoggable(TAG, android.util.Log.ERROR);
        }

        public static final void i(String message) {
            android.util.Log.i(TAG, message);
        }

        public static final void d(String message) {
            android.util.Log.d(TAG, message);
        }

        public static final void v(String message) {
            android.util.Log.v(TAG, message);
        }

        public static final void e(String message) {
            android.util.Log.e(TAG, message);
        }

        public static final void e(String message, Throwable throwable) {
            android.util.Log.e(TAG, message, throwable);
        }

        /**
         * Uses the throwable's simple class name as the message, so an IOException is logged as
         * "IOException" followed by its stack trace. A null argument throws NullPointerException
         * from getClass().
         */
        public static final void e(Throwable throwable) {
            android.util.Log.e(TAG, throwable.getClass().getSimpleName(), throwable);
        }

        public static final void i(String message, Throwable throwable) {
            android.util.Log.e(TAG, message, throwable);
        }
    }

    /**
     * Mirrors Service member for member, but has its own TAG so its output can be retagged on its
     * own.
     */
    public static class Auth {
        public static final String TAG = "P2D2";

        public static final boolean infoLoggingEnabled() {
            return android.util.Log.isLoggable(TAG, android.util.Log.INFO);
        }

        public static final boolean debugLoggingEnabled() {
            return android.util.Log.isLoggable(TAG, android.util.Log.DEBUG);
        }

        public static final boolean verboseLoggingEnabled() {
            return android.util.Log.isLoggable(TAG, android.util.Log.VERBOSE);
        }

        public static final boolean errorLoggingEnabled() {
            return android.util.Log.isLoggable(TAG, android.util.Log.ERROR);
        }

        public static final void i(String message) {
            android.util.Log.i(TAG, message);
        }

        public static final void d(String message) {
            android.util.Log.d(TAG, message);
        }

        public static final void v(String message) {
            android.util.Log.v(TAG, message);
        }

        public static final void e(String message) {
            android.util.Log.e(TAG, message);
        }

        public static final void e(String message, Throwable throwable) {
            android.util.Log.e(TAG, message, throwable);
        }

        /**
         * Behaves like Service.e(Throwable): the message is the exception's simple class name, and
         * a null argument throws NullPointerException.
         */
        public static final void e(Throwable throwable) {
            android.util.Log.e(TAG, throwable.getClass().getSimpleName(), throwable);
        }

        public static final void i(String message, Throwable throwable) {
            android.util.Log.e(TAG, message, throwable);
        }
    }
}
