package com.dalrerix.fieldview.fragment.form;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.interfaces.form.FormElement;

/**
 * Base of every element shown on a form page (questions, table groups, headings, static text,
 * links and embedded content). The title and description travel in the arguments; the element
 * is hosted by a FormActivity.
 */
public abstract class FormElementFragment extends Fragment implements FormElement {

    private static final String TITLE_BUNDLE_KEY = "title";
    private static final String DESCRIPTION_BUNDLE_KEY = "description";

    /**
     * Puts the title and description into the bundle and returns the same bundle.
     */
    public static Bundle initBundle(Bundle bundle, String title, String description) {
        // The bundle must not be null. It is changed in place and returned, so it can be passed
        // straight to setArguments.
        bundle.putString(TITLE_BUNDLE_KEY, title);
        bundle.putString(DESCRIPTION_BUNDLE_KEY, description);
        return bundle;
    }

    @Override
    public String getTitle() {
        // A missing bundle or key gives an empty string, never null.
        return getArguments() != null ? getArguments().getString(TITLE_BUNDLE_KEY, "") : "";
    }

    @Override
    public void setTitle(String title) {
        Bundle arguments = getArguments();
        // An element made without arguments gets a bundle here, so the title survives re-creation.
        // setArguments throws once the fragment's state is saved.
        if (arguments == null) {
            arguments = new Bundle();
            setArguments(arguments);
        }
        arguments.putString(TITLE_BUNDLE_KEY, title);
    }

    @Override
    public String getDescription() {
        // A missing bundle or key gives an empty string, never null.
        return getArguments() != null ? getArguments().getString(DESCRIPTION_BUNDLE_KEY, "") : "";
    }

    /**
     * Null once the element is detached.
     */
    protected FormActivity getFormActivity() {
        // The cast throws ClassCastException when the host activity is not a FormActivity.
        return (FormActivity) getActivity();
    }
}
