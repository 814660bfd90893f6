/*
 * Shows a dialog fragment under a tag, first removing any fragment already under that tag so only
 * one stays attached.
 */
package com.dalrerix.fieldview.util;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentUtil {

    public static void showDialog(final FragmentManager fragmentManager, final DialogFragment newFragment, final String tag) {
        showDialog(fragmentManager, newFragment, tag, false);
    }
    public static void showDialog(final FragmentManager fragmentManager, final DialogFragment newFragment, final String tag, final boolean addToBackStack) {
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Remove existing fragment with new fragment tag
        Fragment prev = fragmentManager.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }


        // Puts the whole transaction on the back stack, so Back undoes the removal as well.
        if(addToBackStack){
            ft.addToBackStack(null);
        }

        // Only show if the state hasn't been saved
        if (!fragmentManager.isStateSaved()) {
            // Show fragment
            newFragment.show(ft, tag);
        }
    }
}
