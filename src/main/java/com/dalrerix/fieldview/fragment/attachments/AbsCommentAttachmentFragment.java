/*
 * Comment tab of an attachment dialog: it lists the owner's comments and lets the user add new
 * ones. Text in the input is saved in three cases: when the save button is pressed, when the
 * keyboard's Done action fires, and when the view is destroyed. Each save inserts a Comment
 * through CommentHandler, clears the input, notifies the parent dialog through newComment, and
 * hides the keyboard. Only user-triggered saves reload the list. Subclasses supply the comment
 * type and Uri, can hide the input through canUserAddNewComments, and can react to a save in
 * onCommentSaved.
 */
package com.dalrerix.fieldview.fragment.attachments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.CommentListAdapter;
import com.dalrerix.fieldview.database.CommentHandler;
import com.dalrerix.fieldview.model.Comment;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.ScreenUtils;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.view.CommentListItem;

import java.util.List;

public abstract class AbsCommentAttachmentFragment extends AbsBaseAttachmentFragment<Comment> {

    private EditText commentEditText;
    private View commentDenied;
    private ListView commentList;
    private View commentSave;
    private View commentInputContainer;

    public AbsCommentAttachmentFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View thisView;
        thisView = inflater.inflate(R.layout.fragment_comment_attachment, container, false);

        commentEditText = thisView.findViewById(R.id.comment_attachment_input_text);
        commentEditText.setOnEditorActionListener(commentTextEditorActionListener);
        // onDestroyView already stores leftover text as a comment, so the input must not restore
        // that text on recreation, where it would be saved a second time.
        commentEditText.setSaveEnabled(false);
        commentDenied = thisView.findViewById(R.id.comment_attachment_denied);
        commentList = thisView.findViewById(R.id.comment_attachment_list);
        // The ListView switches this view on and off by itself depending on whether the adapter
        // has items.
        commentList.setEmptyView(thisView.findViewById(R.id.comment_attachment_empty));
        commentSave = thisView.findViewById(R.id.comment_attachment_save);
        commentSave.setOnClickListener(commentSaveClickListener);
        commentInputContainer = thisView.findViewById(R.id.comment_attachment_input_container);

        // if the user can't add new comments hide the section that will
        // allow the user to add new comments.
        commentInputContainer.setVisibility(canUserAddNewComments() ?
                                            View.VISIBLE : View.GONE);

        return thisView;
    }

    private void newComment(boolean isUserAction) {
        // Trimming means whitespace-only input counts as empty and is silently ignored.
        String commentString = commentEditText.getText().toString().trim();

        if (!TextUtils.isEmpty(commentString)) {
            // Saving requires right 122; without it a toast is shown and the typed text stays in
            // the input.
            if(P2D2.getCurrentUser().getRights().contains(122)) {
                Comment insertedComment = insertComment(commentString);
                clearComment();
                updateCommentCount();
                hideKeyboard();

                // When called from onDestroyView, isUserAction is false and the reload is skipped
                // because the view is being torn down.
                if (isUserAction) {
                    reloadList();
                }
                // Subclasses receive the same instance that was handed to CommentHandler.
                onCommentSaved(insertedComment);
            } else {
                ToastUtil.show(getContext(), getContext().getString(R.string.comment_error_permissions));
            }
        }
    }

    private Comment insertComment(String commentString) {
        Comment newComment = new Comment();
        newComment.setComments(commentString);
        newComment.setCommentTypeId(getCommentType());
        // The timestamp is taken in UTC at the moment of saving.
        newComment.setDate(DateTimeUtil.getCurrentUtcDateTimeString());
        newComment.setIsPrivate(0);
        newComment.setProjectId(P2D2.getProject().getProjectId());
        newComment.setOrganisationId(P2D2.getCurrentUser().getOrganisationId());
        newComment.setUserFullName(P2D2.getCurrentUser().getUsername());
        newComment.setUserId(P2D2.getCurrentUser().getUserId());

        // Insert comment

        CommentHandler commentHandler = new CommentHandler(getActivity());
        // ownerId links the comment to its owner; it is null when the fragment was created without
        // an "owner_id" argument.
        commentHandler.insert(newComment, ownerId);

        return newComment;
    }

    private void updateCommentCount() {
        try {
            // Only a parent of type AbsAttachmentDialogFragment is told about the new comment; any
            // other parent type is logged and ignored.
            if (getParentFragment() != null) {
                ((AbsAttachmentDialogFragment) getParentFragment()).newComment();
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    private void hideKeyboard() {
        ScreenUtils.hideKeyboard(getActivity(), commentEditText);
    }

    private void clearComment() {
        commentEditText.setText("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stores any pending text without reloading the list; commentEditText still references the
        // old view at this point.
        newComment(false);
    }


    @Override
    protected void onListLoaded(List<Comment> result) {

        // Viewing requires right 125. Without it the empty view has to be hidden explicitly as
        // well, because the ListView would otherwise show it for the missing adapter.
        if(P2D2.getCurrentUser().getRights().contains(125)) {

            CommentListAdapter commentListAdapter = new CommentListAdapter(getActivity(), result, commentEditedListener);
            commentList.setAdapter(commentListAdapter);
        } else {
            commentList.getEmptyView().setVisibility(View.GONE);
            commentList.setVisibility(View.GONE);
            commentDenied.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Class<Comment> getType() {
        return Comment.class;
    }

    protected abstract int getCommentType();


    /**
     * Default is true; subclasses override this to hide the whole input container when it returns
     * false.
     */
    protected boolean canUserAddNewComments() {
        return true;
    }

    protected void onCommentSaved(Comment newComment) {
        //Hook for subclasses
    }

    private CommentListItem.OnCommentEditedListener commentEditedListener = new CommentListItem.OnCommentEditedListener() {
        @Override
        public void onCommentEdited(Comment modifiedComment) {
            // Reloads so that the edited text appears in the list.
            reloadList();
        }
    };

    private TextView.OnEditorActionListener commentTextEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                newComment(true);
            }
            // Returning false leaves the event unconsumed, so the editor's default Done handling
            // still runs.
            return false;
        }
    };

    private View.OnClickListener commentSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            newComment(true);
        }
    };
}
