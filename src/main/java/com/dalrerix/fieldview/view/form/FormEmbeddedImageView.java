/*
 * Shows a form template's embedded image below its short-question text, and a tap on either view
 * opens the image full screen. onCreateView inflates the layout and sets the text. It then posts
 * work that fetches the template's first blob, decodes it downsampled against the screen size, and
 * posts the drawing step to the main handler. The two runnables share the decoded drawable through
 * a one-element array and reach the views and the handler only through weak references. imageBlob
 * is filled during decoding, and the click listener later hands it on.
 */
package com.dalrerix.fieldview.view.form;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.fragment.form.FormElementFragment;
import com.dalrerix.fieldview.model.BlobFileInfo;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.util.BaseBlobUtil;
import com.dalrerix.fieldview.util.IntentFactory;

import java.lang.ref.WeakReference;

public class FormEmbeddedImageView extends FormElementFragment {

    /**
     * Percentage of the screen width allowed for the label once the image is shown.
     */
    private static final int SCREEN_PERCENT = 75;
    private TextView textView;
    private ImageView imageView;
    private FormTemplate formTemplate;
    private final BaseBlobUtil blobUtil = P2D2Sync.getInstance().getContainer().
            Resolve(BaseBlobUtil.class);
    /**
     * Bytes of the last fetched image, set by getImageBlob and handed to the full-screen click
     * listener. It stays null until decoding has run.
     */
    private byte[] imageBlob;
    private Handler mainHandler;
    private Runnable runnableMainThread;
    private Runnable runnableBackThread;

    public static FormEmbeddedImageView newInstance(FormTemplate formTemplate) {
        Bundle args = new Bundle();
        initBundle(args, formTemplate.getShortQuestion(), formTemplate.getLongQuestion());

        FormEmbeddedImageView view = new FormEmbeddedImageView();
        view.setArguments(args);
        view.formTemplate = formTemplate;

        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).
                inflate(R.layout.view_form_embedded_image, container, false);

        // Handler bound to the main looper, used to deliver the decoded drawable back to the UI
        // thread.
        Handler mainHandler = new Handler(view.getContext().getMainLooper());
        this.mainHandler = mainHandler;
        setTextView(view.findViewById(R.id.text));
        setImageView(view.findViewById(R.id.image));
        setTextForTextView(getTextView());
        // Must follow the view lookups, because setImageForImageView captures the image view and
        // text view as they are at this point.
        setImageForImageView(getImageView());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeOnClickListener(getImageView(), getTextView());
        setImageView(null);
        setTextView(null);
        // Clearing the main handler lets its weak reference in the posted work empty, after which
        // a finished decode is no longer posted back.
        mainHandler = null;
        runnableBackThread = null;
        runnableMainThread = null;

    }

    private ImageView getImageView() {
        return imageView;
    }

    private TextView getTextView() {
        return textView;
    }

    private void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    private void setTextView(TextView textView) {
        this.textView = textView;
    }

    private DisplayMetrics getDisplayMetrics() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity activity = getActivity();

        // With no activity the metrics keep their defaults, so any width computed from them is
        // zero.
        if (activity == null) {

            return displayMetrics;
        }

        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics;
    }

    private int getProposedMaxWidth(int percentage) {

        int screenWidth = getDisplayMetrics().widthPixels;

        // Integer math with the multiplication first, e.g. 75 * 1080 / 100 = 810 pixels.
        return percentage * screenWidth / 100;
    }

    private String getImageText() {

        if (!TextUtils.isEmpty(formTemplate.getShortQuestion())) {

            return formTemplate.getShortQuestion();
        }

        return "";
    }

    private void setTextForTextView(TextView textView) {

        textView.setText(getImageText());
    }

    @NonNull
    private BlobFileInfo getImageFileHash() {

        BlobFileInfo[] blobFileInfo = blobUtil.
                getBlobFileInfoForFormTemplateOwner(formTemplate.getFormTemplateId());

        // With no file records an empty BlobFileInfo is returned instead of null, so callers can
        // always ask it for a hash.
        if(blobFileInfo.length == 0) {
            return new BlobFileInfo();
        }

        return blobFileInfo[0];
    }

    private byte[] getImageBlob() {

        BlobFileInfo blobFileInfo = getImageFileHash();
        imageBlob = blobUtil.getFormTemplateBlobDataForFileHash(blobFileInfo.getFileHash());

        // Missing data becomes an empty array, so the length-based decode calls below can still
        // run.
        if(imageBlob == null) {
            imageBlob = new byte[0];
        }

        return imageBlob;
    }

    /**
     * Method to calculate a suitable inSampleSize for a bitmap (meaning the bitmap will be scaled down to speed up decoding).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int imageHeight = options.outHeight;
        final int imageWidth = options.outWidth;

        int inSampleSize = 1;

        // Worked example: a 4000x6000 image against a 1080x1920 request gives halves of 2000 and
        // 3000. The loop doubles to 2 because 2000 >= 1080 and 3000 >= 1920, then stops because
        // 1500 < 1920, so it returns 2. An image already within bounds returns 1.
        if (imageHeight > reqHeight || imageWidth > reqWidth) {
            final int halfHeight = imageHeight / 2;
            final int halfWidth = imageWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {

                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private Drawable getImageDrawable() {

        // Without a context null is returned, and the drawing step then leaves the image unset.
        if (this.getContext() == null) {
            return null;
        }

        byte[] imageBlob = getImageBlob();

        final BitmapFactory.Options options = new BitmapFactory.Options();

        // Decode the bounds only.
        options.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight in options; no pixels are allocated.
        BitmapFactory.decodeByteArray(imageBlob, 0,
                imageBlob.length, options);

        // Calculate inSampleSize in order to display a small image (size of screen).
        DisplayMetrics displayMetrics = getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // The screen's pixel size is the requested size, so the chosen sample size keeps each side
        // at least that large while skipping extra resolution.
        options.inSampleSize = calculateInSampleSize(options, width, height);

        // Decode bitmap with inSampleSize set.
        options.inJustDecodeBounds = false;
        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(imageBlob, 0,
                imageBlob.length, options);

        return new BitmapDrawable(this.getContext().getResources(), decodedBitmap);
    }

    /**
     * Decodes the blob in a posted runnable, then sets the decoded drawable to the ImageView
     * on the main handler, as well as adding the on click listener event.
     */
    private void setImageForImageView(ImageView imageView) {

        Handler handler = new Handler();
        // A one-element array lets both anonymous runnables share a mutable slot for the decoded
        // drawable.
        final Drawable[] bitmap = {null};
        final WeakReference<TextView> textViewWeakRef = new WeakReference<>(getTextView());
        final WeakReference<ImageView> imageViewWeakRef = new WeakReference<>(imageView);

        runnableMainThread = new Runnable() {

            @Override
            public void run() {

                ImageView imageView = imageViewWeakRef.get();
                if (imageView == null) {

                    return;
                }

                // A null drawable leaves the image view untouched, and no click listener is set.
                if (bitmap[0] == null) {

                    return;
                }

                imageView.setImageDrawable(bitmap[0]);

                TextView textView = textViewWeakRef.get();

                if (textView == null) {

                    return;
                }

                // The label width is capped only after an image has been drawn.
                textView.setMaxWidth(getProposedMaxWidth(SCREEN_PERCENT));
                // Reads the imageView field rather than the weak reference. After onDestroyView
                // the field is null and is skipped by the null check in
                // setOnClickListenerForViews.
                setOnClickListenerForViews(textView, getImageView());
            }
        };

        final WeakReference<Handler> weakHandlerReference = new WeakReference<>(mainHandler);

        runnableBackThread = new Runnable() {

            @Override
            public void run() {

                bitmap[0] = getImageDrawable();
                Handler mainHandler = weakHandlerReference.get();

                if (mainHandler == null) {

                    return;
                }

                // Drawing is posted to the main handler rather than done here, so view updates
                // stay on the main looper.
                mainHandler.post(runnableMainThread);
            }
        };

        // The no-argument Handler uses the current thread's looper, so decoding runs after
        // onCreateView returns rather than inside it.
        handler.post(runnableBackThread);
    }

    private static View.OnClickListener getClickListener(final long formTemplateId, final byte[] blob) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The template id and the raw image bytes are handed to the full-screen image
                // activity.
                Intent intent = IntentFactory.getFullscreenImageActivity(view.getContext(), formTemplateId, blob);
                view.getContext().startActivity(intent);
            }
        };
    }

    private void setOnClickListenerForViews(View... views) {

        // Uses imageBlob as filled by the decode that ran just before; both views get the same
        // listener instance.
        View.OnClickListener listener = getClickListener(formTemplate.getFormTemplateId(), imageBlob);

        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    private void removeOnClickListener(View... views) {

        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(null);
            }
        }
    }
}
