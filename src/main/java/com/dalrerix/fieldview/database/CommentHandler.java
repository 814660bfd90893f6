/*
 * Persists user comments through the content provider. Both public insert overloads funnel into
 * one private method that writes through the marshaller and copies the provider's id onto the
 * comment; they differ only in the target URI, and the owner overload sets the owner id first.
 * updateText bypasses the marshaller and changes only the Comments column of one row.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.dalrerix.fieldview.model.Comment;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

public class CommentHandler extends BaseHandler<Comment> {
    public CommentHandler(Context context) {
        super(context);
    }

    public Comment insert(Comment comment) {
        // Targets Uris.COMMENTS_FOR_OWNER and leaves the owner id as already set on the comment.
        return insert(comment, Uris.COMMENTS_FOR_OWNER);
    }

    public Comment insert(Comment comment, String ownerId) {
        // The owner id is set before marshalling so that it lands in the OwnerID column.
        comment.setOwnerId(ownerId);
        return insert(comment, Uris.COMMENT);
    }

    private Comment insert(Comment comment, Uri target) {
        comment.setCommentId(insert(target, comment));
        return comment;
    }

    public boolean updateText(String commentId, String comments) {
        ContentValues cv = new ContentValues();
        cv.put("Comments", comments);

        Uri target = Uris.COMMENT.buildUpon().appendPath(commentId).build();

        // Returns true when the provider reports at least one updated row; a commentId that
        // matches nothing gives zero and therefore false.
        return getContext().getContentResolver().update(target, cv, null, null) > 0;
    }

    @Override
    public Class<Comment> getType() {
        return Comment.class;
    }

    @Override
    public ContentValuesMarshaller<Comment> getContentValuesMarshaller() {
        return new ContentValuesMarshaller<Comment>() {
            @Override
            public ContentValues from(Comment comment) {
                ContentValues cv = new ContentValues();

                cv.put("OwnerID", comment.getOwnerId());
                cv.put("Comments", comment.getComments());
                cv.put("Private", comment.getIsPrivate());
                cv.put("CommentTypeID", comment.getCommentTypeId());
                cv.put("ProjectID", comment.getProjectId());
                cv.put("UserID", comment.getUserId());
                cv.put("OrganisationID", comment.getOrganisationId());
                cv.put("Date", comment.getDate());
                cv.put("DirtyFlag", comment.getDirtyFlag());

                return cv;
            }
        };
    }
}
