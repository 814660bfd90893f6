package com.dalrerix.fieldview.model;

import androidx.fragment.app.Fragment;

/**
 * A fragment waiting to be shown with the tag it is added and back-stacked under. The tag stays
 * null unless set.
 */
public class TaggedFragment {

    private Fragment fragment;
    private String tag;

    public TaggedFragment() {
    }

    /**
     * Only the fragment is given here, so a tag has to be set separately with setTag.
     */
    public TaggedFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTag() {
        return tag;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
