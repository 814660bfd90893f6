/*
 * Chooses the one fragment to build from the launching intent and adds it under a fixed tag. When
 * the activity is recreated, the FragmentManager brings that fragment back, so the tag check keeps
 * a second copy from being stacked on top of it.
 */
package com.dalrerix.fieldview.activity;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.fragment.ImageAnnotateFragment;

/**
 * Hosts ImageAnnotateFragment for the image IntentFactory names: a file ("image_file_uri"), a
 * cached download ("media_id" with "cache_guid") or a stored photo ("media_id"). The fragment sets
 * the result and finishes the activity.
 */
public class ImageAnnotateActivity extends BaseActivity {

    public static final String EXTRA_MEDIA_ID = "media_id";
    /**
     * Read as a boolean flag rather than a string: true picks the cached-download path.
     */
    public static final String EXTRA_CACHE_GUID = "cache_guid";
    public static final String EXTRA_IMAGE_FILE_URI = "image_file_uri";

    private static final String FRAGMENT_TAG = "image_annotate_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_annotate);

        // After a configuration change the earlier fragment is restored under FRAGMENT_TAG, so it
        // is added only on a fresh start.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.image_annotate_container, createFragment(), FRAGMENT_TAG)
                    .commit();
        }
    }

    private Fragment createFragment() {
        Uri imageFileUri = getIntent().getParcelableExtra(EXTRA_IMAGE_FILE_URI);
        String mediaId = getIntent().getStringExtra(EXTRA_MEDIA_ID);
        // A file URI takes precedence over the media id. An intent with both gives
        // getInstance(uri). With no URI and no cache flag, the stored-photo path gets mediaId,
        // which is null if the extra is absent.
        if (imageFileUri != null) {
            return ImageAnnotateFragment.getInstance(imageFileUri);
        } else if (getIntent().getBooleanExtra(EXTRA_CACHE_GUID, false)) {
            return ImageAnnotateFragment.getInstanceFromCache(mediaId);
        } else {
            return ImageAnnotateFragment.getInstance(mediaId);
        }
    }

    @Override
    public String getTelemetryName() {
        return "ImageAnnotateActivity";
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }
}
