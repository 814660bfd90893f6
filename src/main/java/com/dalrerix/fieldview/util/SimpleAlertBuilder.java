/*
 * Builds, but does not show, alert dialogs with a title, an HTML-formatted message and two
 * buttons. Every overload turns resource ids into strings and funnels into the String-based
 * builder that takes a SimpleAlertListener. Callers that only care about the positive button pass
 * a SimpleAlertPositiveListener, which is wrapped so that negative clicks and cancellation do
 * nothing.
 */
package com.dalrerix.fieldview.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;

import com.dalrerix.fieldview.R;

public class SimpleAlertBuilder {
    /**
     * Full callback set with one method per button, plus onCancel, which fires when the dialog is
     * cancelled without a button press, for example with the back key.
     */
    public interface SimpleAlertListener{
        void onPositiveClick();
        void onNegativeClick();
        void onCancel();
    }

    public interface SimpleAlertPositiveListener{
        void onPositiveClick();
    }

    public static AlertDialog build(Context context, int title, int message, SimpleAlertPositiveListener callback) {
        return build(context, context.getString(title), context.getString(message), callback);
    }

    public static AlertDialog build(Context context, String title, String message,
                                    SimpleAlertPositiveListener callback)
    {
        // Button labels here are the literal strings Ok and Cancel, whereas the
        // SimpleAlertListener overload below reads R.string.ok and R.string.cancel.
        return build(context, title, message, "Ok", "Cancel", callback);
    }

    public static AlertDialog build(Context context, int title, int message,
                                    int positiveButton, int negativeButton,
                                    SimpleAlertPositiveListener callback)
    {
        return build(context, context.getString(title),
                context.getString(message),
                context.getString(positiveButton),
                context.getString(negativeButton),
                callback);
    }

    public static AlertDialog build(Context context, String title, String message,
                                    SimpleAlertListener callback)
    {
        return build(context, title, message, context.getString(R.string.ok), context.getString(R.string.cancel), callback);
    }

    public static AlertDialog build(Context context, int title, int message,
                                    int positiveButton, int negativeButton,
                                    SimpleAlertListener callback)
    {
        return build(context, context.getString(title),
                context.getString(message),
                context.getString(positiveButton),
                context.getString(negativeButton),
                callback);
    }

    /**
     * The callback is only dereferenced inside each click and cancel handler, so nothing is
     * checked while building, but it must be non-null by the time the user reacts.
     */
    public static AlertDialog build(Context context, String title,
                                    String message,
                                    String positiveButton, String negativeButton,
                                    final SimpleAlertListener callback)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        dialog.setTitle(title);

        dialog.setPositiveButton(positiveButton,
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which){
                                callback.onPositiveClick();
                            }
                        });

        dialog.setNegativeButton(negativeButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onNegativeClick();
                    }
                });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                callback.onCancel();
            }
        });

        // The message is parsed as HTML, so tags such as <b> render as formatting, and a literal <
        // or & in plain text must be escaped by the caller.
        Spanned spannedMessage = Html.fromHtml(message);
        dialog.setMessage(spannedMessage);

        // create() returns the dialog without displaying it; the caller must call show().
        return dialog.create();
    }

    public static AlertDialog build(Context context, String title,
                                    String message,
                                    String positiveButton, String negativeButton,
                                    final SimpleAlertPositiveListener callback)
    {
        // Adapts the positive-only listener into a full SimpleAlertListener whose negative and
        // cancel methods are empty, so the negative button just closes the dialog.
        return build(context, title,
                        message,
                        positiveButton, negativeButton,
                        new SimpleAlertListener(){
                            @Override
                            public void onPositiveClick() {
                                callback.onPositiveClick();
                            }

                            @Override
                            public void onNegativeClick() { }

                            @Override
                            public void onCancel() { }
                        });
    }

    /**
     * Returns a listener that ignores the positive click, for dialogs whose buttons only need to
     * close them.
     */
    public static SimpleAlertPositiveListener getEmptyListener(){
        return new SimpleAlertPositiveListener() {
            @Override
            public void onPositiveClick() {

            }
        };
    }

}
