package com.dalrerix.fieldview.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.interfaces.OnMessageAcknowledgedListener;
import com.dalrerix.fieldview.model.Message;
import com.dalrerix.fieldview.model.User;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

import java.util.List;

/**
 * System messages a user must read: they are shown one at a time, and each OK marks the message
 * read for that user and tells the screen (OnMessageAcknowledgedListener), which then shows the
 * next unread one, if any.
 */
public class SystemMessageUtil {

    /**
     * Tag passed to FragmentUtil.showDialog with every system message dialog.
     */
    public static final String FRAGMENT_TAG = "system_message_dialog_fragment";

    /**
     * False for a null user. Each call queries the provider again.
     */
    public static boolean doesUserHaveUnreadMessages(ContentResolver contentResolver, User user) {
        return getUnreadMessage(contentResolver, user) != null;
    }

    /**
     * The user's next unread message, null when there is none.
     */
    public static Message getUnreadMessage(ContentResolver contentResolver, User user) {
        return user == null ? null : getUnreadMessage(contentResolver, user.getUserId());
    }

    /**
     * The provider picks the user's unread rows from the user id in the Uri. Only the first row is
     * used, so the provider's row order decides which message comes next.
     */
    private static Message getUnreadMessage(ContentResolver contentResolver, long userId) {
        List<Message> messages = new TypedResolver(contentResolver)
                .query(ContentUris.withAppendedId(Uris.UNREAD_MESSAGE, userId), Message.class);
        return messages.isEmpty() ? null : messages.get(0);
    }

    /**
     * Shows the user's next unread message in place of any message already showing.
     */
    public static void displaySystemMessages(FragmentManager fragmentManager, User user) {
        if (fragmentManager == null || user == null) {
            return;
        }
        FragmentUtil.showDialog(fragmentManager, SystemMessageDialogFragment.newInstance(user.getUserId()), FRAGMENT_TAG);
    }

    public static void markMessageRead(ContentResolver contentResolver, long messageId, long userId) {
        ContentValues values = new ContentValues();
        // The message id goes in the Uri, and the user and flag go in the values.
        values.put("UserID", userId);
        values.put("DirtyFlag", 1);
        contentResolver.insert(ContentUris.withAppendedId(Uris.USER_MESSAGE_READ, messageId), values);
    }

    /**
     * Shows one unread message; it can only be closed with OK, which acknowledges it.
     */
    public static class SystemMessageDialogFragment extends DialogFragment {

        private static final String ARG_USER_ID = "user_id";

        public static SystemMessageDialogFragment newInstance(long userId) {
            SystemMessageDialogFragment fragment = new SystemMessageDialogFragment();
            Bundle args = new Bundle();
            args.putLong(ARG_USER_ID, userId);
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Only the user id is kept in the arguments. The message is read again whenever the
            // dialog is created, including after recreation, so it shows whatever is unread at
            // that moment.
            final long userId = requireArguments().getLong(ARG_USER_ID);
            final Message message = getUnreadMessage(requireContext().getContentResolver(), userId);

            // Back and outside taps do not close it.
            setCancelable(false);
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.messages_dialog_title)
                    .setMessage(message != null ? message.getMessage() : "")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (message != null) {
                                acknowledge(message.getId(), userId);
                            }
                        }
                    })
                    .create();
        }

        private void acknowledge(long messageId, long userId) {
            markMessageRead(requireContext().getContentResolver(), messageId, userId);
            // Looked up before dismissing, while this fragment is still attached to its activity
            // and manager.
            OnMessageAcknowledgedListener listener = findListener();
            // The dialog is dismissed first, so the listener can show the next message.
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onMessageAcknowledged(messageId);
            }
        }

        /**
         * The screen that asked: the activity, or a fragment beside this dialog.
         */
        private OnMessageAcknowledgedListener findListener() {
            // The activity wins over fragments. Among fragments, the first listener in the
            // manager's list wins.
            if (getActivity() instanceof OnMessageAcknowledgedListener) {
                return (OnMessageAcknowledgedListener) getActivity();
            }
            for (Fragment fragment : getParentFragmentManager().getFragments()) {
                if (fragment != this && fragment instanceof OnMessageAcknowledgedListener) {
                    return (OnMessageAcknowledgedListener) fragment;
                }
            }
            return null;
        }
    }
}
