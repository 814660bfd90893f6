/*
 * Builds a photo answer with two buttons, one for the camera and one for the gallery, above a
 * horizontal strip of thumbnails. When the view is created, the existing media for this answer is
 * loaded by its answer ID. The imagesLoaded callback shows the strip and starts one thumbnail task
 * for each item that has media data. Both buttons pass the template ID, rowId and rowIndex to the
 * form activity. Public methods let other code add, refresh or look up thumbnails by tag, and
 * clearView deletes the stored media for the answer and empties the strip. The read-only flag
 * makes the buttons unclickable.
 */
package com.dalrerix.fieldview.fragment.form;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.database.MediaHandler;
import com.dalrerix.fieldview.loader.MediaLoader;
import com.dalrerix.fieldview.loader.OnLoadFinished;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.Media;
import com.dalrerix.fieldview.util.BitmapUtils;
import com.dalrerix.fieldview.util.DisplayThumbnailTask;

import java.util.List;

public class PhotoAnswerFragment extends AnswerFragment {

    private LinearLayout container;
    private View addPhoto;
    private View fromGallery;
    private HorizontalScrollView scrollView;
    private LinearLayout imageContainer;
    /**
     * Both row fields stay at -1 unless the setters change them, and they are passed unchanged to
     * the camera and gallery requests.
     */
    private long rowId = -1;
    private int rowIndex = -1;
    private OnLoadFinished<List<Media>> imagesLoaded = new OnLoadFinished<List<Media>>() {
        @Override
        public void loaded(List<Media> list) {
            for (Media media : list) {
                // Items without media data are skipped, so the strip becomes visible only when at
                // least one item has data.
                if (media.getMedia() != null) {
                    displayImageContainer();
                    // One asynchronous task per item draws its thumbnail into imageContainer.
                    new DisplayThumbnailTask(getFormActivity(), imageContainer, media, getViewModel()).execute();
                }
            }
        }
    };

    private View.OnClickListener addPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startCamera();
        }
    };

    private View.OnClickListener fromGalleryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startGallery();
        }
    };

    public static Bundle initBundle(Bundle args, FormTemplate formTemplate, FormAnswer formAnswer) {
        String shortQuestion = formTemplate.getShortQuestion();
        String longQuestion = formTemplate.getLongQuestion();
        String formAnswerId = formAnswer.getFormAnswerID();

        return AnswerFragment.initBundle(args, shortQuestion, longQuestion, formTemplate.getFormTemplateId(), formAnswerId);
    }

    public static PhotoAnswerFragment newInstance(FormTemplate formTemplate, FormAnswer formAnswer) {

        Bundle args = initBundle(new Bundle(), formTemplate, formAnswer);

        PhotoAnswerFragment fragment = new PhotoAnswerFragment();

        fragment.setFormTemplate(formTemplate);
        fragment.setFormAnswer(formAnswer);
        fragment.setArguments(args);

        return fragment;
    }

    public PhotoAnswerFragment() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        container = null;
        addPhoto = null;
        fromGallery = null;
        scrollView = null;
        imageContainer = null;
    }

    @Override
    public AnswerFragment newInstance() {
        // No copy fragment is built for photo answers; callers get null.
        return null;
    }

    @Override
    public View getAnswerWidget(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The field holds the inflated layout, while the parameter of the same name is the parent
        // view group.
        this.container = (LinearLayout) inflater.inflate(R.layout.view_form_answer_photo, container, false);

        addPhoto = this.container.findViewById(R.id.form_answer_photo_add);
        addPhoto.setOnClickListener(addPhotoClickListener);

        fromGallery = this.container.findViewById(R.id.form_answer_photo_gallery);
        fromGallery.setOnClickListener(fromGalleryClickListener);

        scrollView = (HorizontalScrollView) this.container.findViewById(R.id.form_answer_photo_scrollview);
        imageContainer = (LinearLayout) this.container.findViewById(R.id.form_answer_photo_container);

        // Runs after imageContainer is found, because the load callback adds thumbnails to it.
        loadImages();

        wrapForTableGroup(container);

        // Only the buttons react to the read-only flag; thumbnails already shown stay in place.
        getViewModel().getIsReadOnly().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean value) {
                if (value == null) {
                    return;
                }
                addPhoto.setClickable(!value);
                fromGallery.setClickable(!value);
            }
        });

        return this.container;
    }

    private void loadImages() {
        // An answer without an ID cannot own media, so nothing is loaded.
        if (!TextUtils.isEmpty(getFormAnswer().getFormAnswerID())) {
            // the loader delivers its results through imagesLoaded
            new MediaLoader(getContext(), getLoaderManager(), getFormAnswer().getFormAnswerID(), 3L, imagesLoaded);
        }
    }

    private void startCamera() {
        FormActivity formActivity = getFormActivity();
        // Once the fragment is detached there is no activity, and the click is ignored.
        if (formActivity != null) {
            formActivity.startCameraActivity(getFormTemplate().getFormTemplateId(), rowId, rowIndex);
        }
    }

    private void startGallery() {
        FormActivity formActivity = getFormActivity();
        if (formActivity != null) {
            formActivity.startGalleryActivity(getFormTemplate().getFormTemplateId(), rowId, rowIndex);
        }
    }

    public void displayPhoto(Bitmap bitmap, String id) {
        // The strip is made visible first; the thumbnail is added only while the view exists.
        displayImageContainer();
        if (imageContainer != null) {
            BitmapUtils.displayThumbnailImage(getFormActivity(), imageContainer, bitmap, id);
        }
    }

    private boolean isFormReadOnly() {
        FormActivity formActivity = getFormActivity();
        return (formActivity != null) ? formActivity.formIsReadOnly() : false;
    }

    @Override
    public void clearView() {
        // Deletes the stored media owned by this answer ID, then removes the thumbnails; the view
        // must exist, because imageContainer is used directly.
        new MediaHandler(imageContainer.getContext()).deleteForOwner(super.getFormAnswer().getFormAnswerID());
        imageContainer.removeAllViews();
    }

    private void displayImageContainer() {
        // Visibility is changed only when the strip is not already shown.
        if (scrollView != null && scrollView.getVisibility() != View.VISIBLE) {
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    public boolean hasImageWithTag(Object tag) {
        // Returns false when there is no view or no tag; otherwise each child's tag is compared
        // with equals.
        if (imageContainer != null && tag != null) {
            int count = imageContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = imageContainer.getChildAt(i);
                if (tag.equals(child.getTag()))
                    return true;
            }
        }
        return false;
    }

    public void refreshImage(Object id) {
        BitmapUtils.refreshThumbnail(getFormActivity(), imageContainer, id);
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }
}
