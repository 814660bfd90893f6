/*
 * Shows a process task's photos through the media URI, filtered by the media type from
 * getMediaTypeId. After an image is saved, it flags the owning task as having images. A gallery
 * confirmation posts a ProcessPhotoSavedEvent on the shared bus, and adding new photos is always
 * allowed.
 */
package com.dalrerix.fieldview.fragment.attachments.process;

import android.net.Uri;

import com.dalrerix.fieldview.database.ProcessTaskHandler;
import com.dalrerix.fieldview.fragment.ProcessPhotoSavedEvent;
import com.dalrerix.fieldview.fragment.attachments.AbsPhotoAttachmentFragment;
import com.dalrerix.fieldview.model.Media;
import com.dalrerix.fieldview.model.ProcessTask;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.BusProvider;

public class ProcessTaskPhotoAttachmentFragment extends AbsPhotoAttachmentFragment {

	@Override
	protected Uri getUri() {
		return Uris.MEDIA_FOR_OWNER
				.buildUpon()
				.appendPath(ownerId)
				.appendQueryParameter("media_type_id", String.valueOf(getMediaTypeId()))
				.build();
	}
	
	@Override
	protected void onImageSaved(Media media) {
		super.onImageSaved(media);

		this.updateHasImage();
	}

	@Override
	protected void onGalleryConfirmation() {
		BusProvider.getInstance().post(new ProcessPhotoSavedEvent());
	}

	private void updateHasImage() {
		ProcessTask processTask = this.getOwner(ProcessTask.class);

		// The flag is written only while the owner's photo count is 0, that is, for the first
		// photo. Nothing happens if the owner is not a ProcessTask.
		if (processTask != null && processTask.getPhotoCount() == 0) {
			new ProcessTaskHandler(getActivity()).updateHasImage(processTask.getTaskId());
		}
	}

	@Override
	protected int getMediaTypeId() {
		return 1;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	protected boolean canUserAddNewPhotos() {
		return true;
	}
}
