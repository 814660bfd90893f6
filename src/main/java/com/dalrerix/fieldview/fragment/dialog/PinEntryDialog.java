/*
 * Shows a PIN keypad dialog for a parent PasswordFragment. Digit keys and a delete key edit the
 * PIN field through one shared listener that reads each key's tag. Continue passes the trimmed PIN
 * to the parent, asks it to log in, and dismisses the dialog. The listeners reach the dialog,
 * parent and field only through weak references.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.fragment.PasswordFragment;

import java.lang.ref.WeakReference;

public class PinEntryDialog extends DialogFragment
{
    public static String FRAGMENT_TAG = "pin_dialog_fragment";

    /**
     * Assumes the dialog is shown from a PasswordFragment's child fragment manager; any other
     * parent fragment fails the cast with a ClassCastException.
     */
    private PasswordFragment getPasswordFragment()
    {
        return (PasswordFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        PasswordFragment parent = getPasswordFragment();

        View view = inflater.inflate(R.layout.fragment_pin_entry_dialog, container, false);
        Button continueButton = (Button) view.findViewById(R.id.continue_button);
        EditText pinEditText = (EditText) view.findViewById(R.id.pin_text);

        initKeypad(view, pinEditText);

        // Use a transparent background for the dialog window
        Window window = getDialog().getWindow();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.requestFeature(Window.FEATURE_NO_TITLE);

        // Continue logs in with the entered PIN
        OnClickListener listener = getOnContinueListener(this, parent, pinEditText);
        continueButton.setOnClickListener(listener);

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Weak references keep the listener from holding the dialog, parent or field alive. If the
     * parent or field is gone, login is skipped but the dialog is still dismissed.
     */
    private static OnClickListener getOnContinueListener(PinEntryDialog dialog,
        PasswordFragment parent, EditText pinEditText)
    {
        final WeakReference<PinEntryDialog> dialogRef = new WeakReference<PinEntryDialog>(dialog);
        final WeakReference<PasswordFragment> parentRef = new WeakReference<PasswordFragment>(parent);
        final WeakReference<EditText> editTextRef = new WeakReference<EditText>(pinEditText);

        return new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PinEntryDialog dialog = dialogRef.get();
                PasswordFragment parent = parentRef.get();
                EditText pin = editTextRef.get();

                if(parent != null && pin != null)
                {
                    String pinText = pin.getText().toString().trim();
                    parent.setPin(pinText);
                    parent.doLogin();
                }

                if(dialog != null)
                {
                    dialog.dismiss();
                }
            }
        };
    }

    /**
     * Every key shares one listener; the key's tag decides what it does, so a key without a tag
     * would fail in the listener.
     */
    private void initKeypad(View view, EditText pinEditText)
    {
        OnClickListener listener = getKeyListener(pinEditText);

        view.findViewById(R.id.one_key).setOnClickListener(listener);
        view.findViewById(R.id.two_key).setOnClickListener(listener);
        view.findViewById(R.id.three_key).setOnClickListener(listener);
        view.findViewById(R.id.four_key).setOnClickListener(listener);
        view.findViewById(R.id.five_key).setOnClickListener(listener);
        view.findViewById(R.id.six_key).setOnClickListener(listener);
        view.findViewById(R.id.seven_key).setOnClickListener(listener);
        view.findViewById(R.id.eight_key).setOnClickListener(listener);
        view.findViewById(R.id.nine_key).setOnClickListener(listener);
        view.findViewById(R.id.zero_key).setOnClickListener(listener);
        view.findViewById(R.id.del_key).setOnClickListener(listener);
    }

    private static OnClickListener getKeyListener(EditText editText)
    {
        final WeakReference<EditText> ref = new WeakReference<EditText>(editText);

        return new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                EditText editText = ref.get();
                if(editText == null)
                {
                    return;
                }

                // An empty tag marks the delete key. Example: "123" with tag "4" becomes "1234",
                // delete on "123" gives "12", and delete on "" leaves "".
                String character = view.getTag().toString();
                String currentText = editText.getText().toString();
                String replacementText = "";

                if(TextUtils.isEmpty(character))
                {
                    // Delete
                    if(!currentText.isEmpty())
                    {
                        replacementText = currentText.substring(0, currentText.length()-1);
                    }
                }
                else
                {
                    replacementText = currentText + character;
                }

                // Replaces the whole field text instead of inserting at the cursor.
                editText.setText(replacementText);
            }
        };
    }
}
