package com.dalrerix.fieldview.interfaces;

/**
 * Displays location accuracy, optionally animated or flashing.
 */
public interface LocationBulb {
    /**
     * Set the accuracy.
     */
    void setAccuracy(Accuracy accuracy, boolean animate);

    /**
     * Start animating the bulb (flashing), or stop animating it and just display the settings
     * passed into {@link LocationBulb#setAccuracy(Accuracy, boolean)}
     */
    void setAnimating(boolean animate);

    /**
     * Set the visibility of the view without affecting layout params.
     * @see android.view.View#setVisibility(int)
     */
    void setVisibility(int visibility);

    /**
     * Accuracy levels from none through accurate.
     */
    enum Accuracy {
        NONE, INNACCURATE, ACCURATE
    }
}
