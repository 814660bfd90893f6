package com.dalrerix.fieldview.interfaces;

/**
 * Shows and hides a progress spinner of unknown length.
 */
public interface IndeterminateProgressIndicator {
    /**
     * Display a progress spinner
     */
    void displayProgressIndicator();

    /**
     * Hide a progress spinner
     */
    void hideProgressIndicator();
}
