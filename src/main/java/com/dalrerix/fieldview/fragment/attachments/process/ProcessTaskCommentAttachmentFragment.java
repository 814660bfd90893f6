/*
 * Lists a process task's comments through the comments-for-owner URI with comment type 1. After a
 * comment is saved, it marks the owning task as having comments.
 */
package com.dalrerix.fieldview.fragment.attachments.process;

import android.net.Uri;

import com.dalrerix.fieldview.database.ProcessTaskHandler;
import com.dalrerix.fieldview.fragment.attachments.AbsCommentAttachmentFragment;
import com.dalrerix.fieldview.model.Comment;
import com.dalrerix.fieldview.model.ProcessTask;
import com.dalrerix.fieldview.provider.uri.Uris;

public class ProcessTaskCommentAttachmentFragment extends AbsCommentAttachmentFragment {
	
	@Override
	protected Uri getUri() {
		return Uris.COMMENTS_FOR_OWNER
				.buildUpon()
				.appendPath(ownerId)
				.build();
	}

	@Override
	protected void onCommentSaved(Comment comment) {
		super.onCommentSaved(comment);

		this.updateHasComment();
	}

	private void updateHasComment() {
		ProcessTask processTask = this.getOwner(ProcessTask.class);

		// The update runs only while the owner's comment count is still 0, so only the first saved
		// comment writes the flag. Nothing happens if the owner is not a ProcessTask.
		if (processTask != null && processTask.getCommentCount() == 0) {
			new ProcessTaskHandler(getActivity()).updateHasComment(processTask.getTaskId());
		}
	}

	@Override
	protected int getCommentType() {
		return 1;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
