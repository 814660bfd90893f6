/*
 * Builds an alert dialog that shows an error message with an OK button and, unless the fromAmazon
 * flag is set, a second button that asks GoogleApiAvailability to install or update Google Play
 * services from the hosting activity. getInstance stores the message and flag in the arguments
 * bundle, which the framework keeps across re-creation. onCreateDialog reads them back each time
 * the dialog is built.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.GoogleApiAvailability;
import com.dalrerix.fieldview.R;

/**
 * Shows an error message with an OK button. Unless the app came from the Amazon store, where
 * Google Play services cannot be installed, it also offers to install or update Play services.
 */
public class ErrorDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "error_dialog_fragment";
    private static final String KEY_ERROR_MESSAGE = "error_message";
    private static final String KEY_FROM_AMAZON = "from_amazon";

    public static ErrorDialogFragment getInstance(String errorMessage, boolean fromAmazon) {
        Bundle args = new Bundle();
        args.putString(KEY_ERROR_MESSAGE, errorMessage);
        args.putBoolean(KEY_FROM_AMAZON, fromAmazon);
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments the dialog shows no message, and because fromAmazon stays false it
        // still offers the Play services button.
        String errorMessage = null;
        boolean fromAmazon = false;
        if (getArguments() != null) {
            errorMessage = getArguments().getString(KEY_ERROR_MESSAGE);
            fromAmazon = getArguments().getBoolean(KEY_FROM_AMAZON);
        }

        // The OK button has no listener of its own; the alert dialog closes itself when it is
        // clicked.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.ok, null);

        if (!fromAmazon) {
            builder.setNeutralButton(R.string.play_market, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The activity is read when the button is clicked, not when the dialog is
                    // built, and is null if the fragment has been detached by then.
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity);
                    }
                }
            });
        }

        return builder.create();
    }
}
