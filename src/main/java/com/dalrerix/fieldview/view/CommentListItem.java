package com.dalrerix.fieldview.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.database.CommentHandler;
import com.dalrerix.fieldview.model.Comment;
import com.dalrerix.fieldview.model.User;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.DialogUtil;
import com.dalrerix.fieldview.util.TextViewUtils;
import com.dalrerix.fieldview.util.ToastUtil;

import java.util.Calendar;

/**
 * Custom view used to display the comment.  This view can
 * be edited; the edit is saved to the database unless that is
 * turned off, and the listener is informed of the change.
 *
 */
public class CommentListItem extends LinearLayout {

    private TextView commentTextView;
    private TextView commentDateTextView;
    private TextView commentEditText;

    private OnCommentEditedListener onCommentEditedListener;
    private boolean saveChangesToDatabase = true;

    private DialogUtil.OnEditTextDialogSavedListener<Comment> onEditTextDialogSavedListener = new DialogUtil.OnEditTextDialogSavedListener<Comment>() {
        @Override
        public void onTextSaved(Comment comment, String newText) {
            // Text can't be empty
            if (TextUtils.isEmpty(newText)) {
                ToastUtil.show(getContext(), R.string.comment_edit_error_empty);
                return;
            }

            // If we don't want to save to the database don't save
            if (!saveChangesToDatabase) {
                // In this mode the comment changes only in memory, so it needs no id.
                onCommentEdited(comment, newText);
                return;
            }

            // A comment without an id can't be updated in the database, so the edit is refused.
            if (TextUtils.isEmpty(comment.getCommentId())) {
                ToastUtil.show(getContext(), R.string.comment_edit_error_save);
                return;
            }

            // Save new text to the database
            boolean result = new CommentHandler(getContext()).updateText(comment.getCommentId(), newText);
            // The comment and listener are updated only after a successful write. A failed save
            // leaves the shown comment unchanged.
            if (result) {
                onCommentEdited(comment, newText);
            } else {
                ToastUtil.show(getContext(), R.string.comment_edit_error_save);
            }
        }
    };

    public CommentListItem(Context context) {
        super(context);
    }

    public CommentListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // enable linkification support
        commentTextView = (TextView) findViewById(R.id.comment_text);
        // Without a movement method, the linkified URLs wouldn't respond to taps.
        commentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        commentTextView.setAutoLinkMask(Linkify.WEB_URLS);
        commentTextView.setLinkTextColor(getContext().getResources().getColor(R.color.blue_light));

        // enable date / time support
        commentDateTextView = (TextView) findViewById(R.id.comment_date_text);

        // enable underline support
        commentEditText = (TextView) findViewById(R.id.comment_edit_text);
        TextViewUtils.underline(commentEditText, R.string.edit);
    }


    /**
     * Displays the comment text, date, and full name of the
     * user who made the change.  If the user has edit rights
     * and this comment was created by them then show
     * the edit button with the edit dialog.
     *
     * @param comment The comment to show.
     * @param user    The current user, checked for edit rights.
     */
    public void from(Comment comment, User user) {
        String text = comment.getComments();
        String date = getContext().getString(R.string.comment_posted_by, comment.getUserFullName(), getLocalDateString(comment.getDate()));

        commentTextView.setText(text);
        commentDateTextView.setText(date);

        // Only show the edit option when this user may edit the comment
        if (comment.getDirtyFlag() == 1 && onCommentEditedListener != null && user.getUserId() == comment.getUserId()
                && (user.getRights().contains(126) || user.getRights().contains(124))) {
            // Reached only when the comment's dirty flag is 1, it belongs to this same user, the
            // user holds right 126 or 124, and an edit listener is set.
            commentEditText.setVisibility(VISIBLE);
            commentEditText.setOnClickListener(getEditClickListener(comment));
        } else {
            commentEditText.setVisibility(GONE);
        }
    }

    /**
     * Converts the utc date time string to a local time parsed
     * string.
     *
     * @param utcDateTime The utc datetime.
     * @return The parsed local datetime that is suitable for display.
     */
    private String getLocalDateString(String utcDateTime) {
        // Create the calendar
        Calendar calendar = DateTimeUtil.getCalendar(utcDateTime, DateTimeUtil.getDatabaseDateTimeFormat(), DateTimeUtil.getUtcTimeZone());
        // An unparseable date yields an empty string rather than a partial one.
        if (calendar == null) return "";

        // Get the day of the week, date and time information
        String dayOfWeek = DateTimeUtil.getTranslatedDateString(calendar, "EEEE");
        String dateString = DateTimeUtil.getDateString(calendar, DateTimeUtil.getMediumDisplayDateFormat());
        String timeString = DateTimeUtil.getDateString(calendar, DateTimeUtil.getShortDisplayTimeFormat());

        // Return the combined result
        return dayOfWeek + ", " + dateString + " " + getContext().getString(R.string.comment_posted_at) + " " + timeString;
    }


    /** Returns the click listener for the edit button. */
    private View.OnClickListener getEditClickListener(final Comment comment) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int maxCommentLength = getContext().getResources().getInteger(R.integer.length_comment_text);
                // The comment is passed through the dialog so the save callback receives the same
                // object back.
                DialogUtil.displayEditTextDialog(getContext(), R.string.comment_edit_title, comment, comment.getComments(), false, onEditTextDialogSavedListener, maxCommentLength);
            }
        };
    }


    /** Triggers the on comment edited interface listener. */
    private void onCommentEdited(Comment comment, String newText) {
        // Mutates the given comment in place before notifying the listener.
        comment.setComments(newText);
        if (onCommentEditedListener != null) {
            onCommentEditedListener.onCommentEdited(comment);
        }
    }


    public static CommentListItem inflate(Context context, ViewGroup parent) {
        // Not attached here. The parent only supplies layout params, and the caller adds the view.
        return (CommentListItem) LayoutInflater.from(context).inflate(R.layout.list_item_comment, parent, false);
    }

    public void setOnCommentEditedListener(OnCommentEditedListener onCommentEditedListener) {
        this.onCommentEditedListener = onCommentEditedListener;
    }

    public void setSaveChangesToDatabase(boolean saveChangesToDatabase) {
        this.saveChangesToDatabase = saveChangesToDatabase;
    }


    /** Interface to inform listener that the comment text has been edited. */
    public interface OnCommentEditedListener {
        void onCommentEdited(Comment comment);
    }

}
