package com.dalrerix.fieldview.fragment.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Dialog whose showing and dismissing depend on the state of its fragment manager: it is not shown
 * once the manager has saved its state, and it is dismissed allowing state loss then, so a dialog
 * closed while the activity is in the background (for example by BaseActivity.closeDialogs) does
 * not throw.
 */
public abstract class StateDependentDialogFragment extends DialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        // Committing a show after the manager has saved state throws IllegalStateException, so the
        // dialog is skipped instead.
        if (manager.isStateSaved()) {
            return;
        }
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        // getParentFragmentManager throws when the fragment is not added. A dialog that is not
        // added goes to the plain dismiss.
        FragmentManager manager = isAdded() ? getParentFragmentManager() : null;
        if (manager != null && manager.isStateSaved()) {
            dismissAllowingStateLoss();
        } else {
            super.dismiss();
        }
    }

    /**
     * The activity this dialog is attached to, from onAttach through onDetach; null before and
     * after.
     */
    public FragmentActivity getLifecycleActivity() {
        // Public so outside code can check whether the dialog is still attached.
        return getActivity();
    }
}
