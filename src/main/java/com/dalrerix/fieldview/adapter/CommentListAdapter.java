package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.model.Comment;
import com.dalrerix.fieldview.view.CommentListItem;

import java.util.List;

/**
 * Comment rows drawn by CommentListItem, which offers editing to the current user where allowed
 * and reports edits to the listener.
 */
public class CommentListAdapter extends TypedBaseAdapter<Comment> {

    private final CommentListItem.OnCommentEditedListener onCommentEditedListener;

    public CommentListAdapter(Context context, List<Comment> comments, CommentListItem.OnCommentEditedListener onCommentEditedListener) {
        super(context, comments);
        this.onCommentEditedListener = onCommentEditedListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentListItem item;
        // The listener is given only to newly inflated rows; a recycled CommentListItem still
        // holds it. Views of any other type are not reused.
        if (convertView instanceof CommentListItem) {
            item = (CommentListItem) convertView;
        } else {
            item = CommentListItem.inflate(context.get(), parent);
            item.setOnCommentEditedListener(onCommentEditedListener);
        }

        // The edit option depends on the current user, read at bind time.
        item.from(getItem(position), P2D2.getCurrentUser());
        return item;
    }
}
