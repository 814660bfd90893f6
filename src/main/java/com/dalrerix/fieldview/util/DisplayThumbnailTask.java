/*
 * Decodes an image's stored bytes into a downscaled thumbnail on a background thread, then places
 * it into a container view on the main thread. The activity and container are held weakly, so the
 * result is dropped if either is gone when decoding finishes. When an answer view model is given,
 * it picks which display overload receives the thumbnail; otherwise the read-only flag does.
 */
package com.dalrerix.fieldview.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.dalrerix.fieldview.model.Media;
import com.dalrerix.fieldview.viewmodel.form.AnswerFragmentViewModel;

import java.lang.ref.WeakReference;

public class DisplayThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

    private WeakReference<FragmentActivity> activityRef;
    private WeakReference<ViewGroup> containerRef;
    /**
     * Stays false unless the boolean constructor sets it, and is read only when no view model is
     * present.
     */
    private boolean isReadOnly = false;
    private AnswerFragmentViewModel vm;
    private Media image;

    public DisplayThumbnailTask(FragmentActivity activity, ViewGroup container, Media image) {
        this(activity, container, image, null);
    }
    public DisplayThumbnailTask(FragmentActivity activity, ViewGroup container, Media image, AnswerFragmentViewModel vm) {
        activityRef = new WeakReference<>(activity);
        containerRef = new WeakReference<>(container);
        this.image = image;
        this.vm= vm;
    }

    /**
     * Leaves vm null, so onPostExecute takes the read-only display path.
     */
    public DisplayThumbnailTask(FragmentActivity activity, ViewGroup container, Media image, boolean isReadOnly) {
        activityRef = new WeakReference<>(activity);
        containerRef = new WeakReference<>(container);
        this.image = image;
        this.isReadOnly = isReadOnly;
    }

    @Override
    protected Bitmap doInBackground(Void...params) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        //First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills options with the image's width and height without allocating
        // pixels, so the sample size can be chosen before the real decode.
        BitmapFactory.decodeByteArray(image.getMedia(), 0, image.getMedia().length, options);

        //Calculate inSampleSize
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, BitmapUtils.MAX_THUMBNAIL_DIMENSION, BitmapUtils.MAX_THUMBNAIL_DIMENSION);

        //Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bmp = null;
        Bitmap thumbnail = null;
        try {
            bmp = BitmapFactory.decodeByteArray(image.getMedia(), 0, image.getMedia().length, options);
            if(bmp != null) {
                thumbnail = BitmapUtils.getImageThumbnailBitmap(bmp);

                //Clear the original if a new bitmap was returned
                if(!bmp.sameAs(thumbnail)){
                    // Runs only when the thumbnail's pixels differ from the source, so a thumbnail
                    // that is the source bitmap itself is not cleared before display.
                    BitmapUtils.clearBitmap(bmp);
                }
            }
        }
        catch (OutOfMemoryError e){
            // Running out of memory during decode or scaling leaves thumbnail null, which
            // onPostExecute shows as an error.
            e.printStackTrace();
        }

        return thumbnail;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        FragmentActivity activity = activityRef.get();
        ViewGroup container = containerRef.get();

        if (activity != null && container != null) {
            if (bitmap != null) {
                if(vm == null){
                    BitmapUtils.displayThumbnailImage(activity, container, bitmap, image.getMediaId(), isReadOnly);
                }
                else{
                    BitmapUtils.displayThumbnailImage(activity, container, bitmap, image.getMediaId(), vm);
                }

            } else {
                // We weren't able to load the image
                BitmapUtils.displayThumbnailError(activity, container);
            }
        }
    }
}
