/*
 * Shows one stored image full screen. onCreate sets the layout, turns on the action bar's up arrow
 * and, on first creation only, adds a gallery fragment. That fragment gets a one-item list holding
 * the file URI built from the intent's template id. The up arrow closes the activity.
 */
package com.dalrerix.fieldview.activity;

import android.app.ActionBar;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.fragment.dialog.ImageGalleryFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows a form's embedded image over the whole screen. IntentFactory writes the image to
 * embedded_images/embeddedImage&lt;id&gt;.png in the no-backup folder and passes the id as
 * "templateId"; the image is shown, read only, in an image gallery placed in the activity.
 */
public class FullScreenImageActivity extends BaseActivity {

    public static final String EXTRA_TEMPLATE_ID = "templateId";

    private static final String EMBEDDED_IMAGE_DIRECTORY = "embedded_images";
    private static final String EMBEDDED_IMAGE_FILE_PREFIX = "embeddedImage";
    private static final String FRAGMENT_TAG = "full_screen_image_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After a configuration change the fragment manager restores the tagged fragment itself,
        // so adding it again would stack a second gallery in the container.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            ArrayList<String> images = new ArrayList<>();
            // For template id 42 this is a file URI ending in embedded_images/embeddedImage42.png.
            // It is the only entry, so the start index 0 points at it.
            images.add(Uri.fromFile(getEmbeddedImageFile()).toString());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.full_screen_image_container, ImageGalleryFragment.getInstance(images, 0, true), FRAGMENT_TAG)
                    .commit();
        }
    }

    private File getEmbeddedImageFile() {
        // With no extra the id falls back to 0, so embeddedImage0.png is looked up instead of
        // failing.
        long templateId = getIntent().getLongExtra(EXTRA_TEMPLATE_ID, 0);
        File directory = new File(getNoBackupFilesDir().getPath(), EMBEDDED_IMAGE_DIRECTORY);
        return new File(directory, EMBEDDED_IMAGE_FILE_PREFIX + templateId + ".png");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up simply finishes, returning to whichever activity started this one, not to a fixed
        // parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTelemetryName() {
        return "FullScreenImageActivity";
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }
}
