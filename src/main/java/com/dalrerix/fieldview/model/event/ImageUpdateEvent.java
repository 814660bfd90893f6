/*
 * Carries an arbitrary tag object, set once by the constructor and returned unchanged by getTag.
 */
package com.dalrerix.fieldview.model.event;

public class ImageUpdateEvent {

    private Object mTag;

    public ImageUpdateEvent(Object tag) {
        this.mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }
}
