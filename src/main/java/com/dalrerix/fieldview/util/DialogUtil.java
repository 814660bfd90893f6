/*
 * Shows an alert dialog with one text field filled with a current value, and passes the trimmed
 * text back with the caller's item when Save is tapped. The generic item goes through unchanged,
 * so one listener can tell which object the edit belongs to. Cancel only hides the keyboard and
 * reports nothing to the listener.
 */
package com.dalrerix.fieldview.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dalrerix.fieldview.R;

public class DialogUtil {

	public static <T> void displayEditTextDialog(final Context context, int title, final T item, String currValue, final boolean singleLine,
                                             final OnEditTextDialogSavedListener<T> onTextSavedListener) {
        // A max length of 0 means no length filter is applied to the field.
        displayEditTextDialog(context, title, item, currValue, singleLine, onTextSavedListener, 0);
    }

	public static <T> void displayEditTextDialog(final Context context, int title, final T item, String currValue, final boolean singleLine,
			                                     final OnEditTextDialogSavedListener<T> onTextSavedListener, final int maxLength) {
        final LayoutInflater li = LayoutInflater.from(context);
        View dialog = li.inflate(R.layout.view_alert_dialog_text, null);

        final EditText editText = (EditText)dialog.findViewById(R.id.editText);
        editText.setText(currValue);
        editText.setSingleLine(singleLine);
        // A nonzero maxLength replaces the field's input filters with a single length cap, so
        // typing or pasting stops at that many characters.
        if (maxLength != 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ScreenUtils.hideKeyboard(context, editText);

                // Surrounding whitespace is trimmed, so a value of only spaces reaches the
                // listener as an empty string.
                String name = editText.getText().toString().trim();
                onTextSavedListener.onTextSaved(item, name);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ScreenUtils.hideKeyboard(context, editText);
            }
        });

        builder.setView(dialog);

        // show it
        builder.show();
    }

    public interface OnEditTextDialogSavedListener<T> {
        void onTextSaved(T item, String value);
    }
}
