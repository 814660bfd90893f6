/*
 * Builds Intents for the app's own screens, system settings, a browser and other apps' file
 * viewers, so callers only pick a factory method and start the result. Most methods target an
 * activity class using the context from P2D2.getContext() and attach screen-specific extras under
 * string keys that the target must read back with the same spelling. Two methods target activities
 * by package and class-name strings instead. The methods share no state, but
 * getFullscreenImageActivity writes an image file to app storage while its intent is built, before
 * it is launched.
 */
package com.dalrerix.fieldview.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.CommsTestActivity;
import com.dalrerix.fieldview.activity.DashboardActivity;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.activity.FullScreenImageActivity;
import com.dalrerix.fieldview.activity.ImageAnnotateActivity;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.activity.LoginActivity;
import com.dalrerix.fieldview.activity.ProjectGraphActivity;
import com.dalrerix.fieldview.activity.WebViewActivity;
import com.dalrerix.fieldview.model.Location;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A central place for intent construction.
 */
public class IntentFactory {

    /**
     * Private constructor, so no instances can be created outside this class and only the static
     * methods are used.
     */
    private IntentFactory() {
    }

    public static final String APP_PACKAGE_CLIENT = "com.dalrerix.fieldview";
    public static final String WEB_LOGIN_ACTIVITY = "com.dalrerix.fieldview.WebLoginActivity";
    private static final String WEB_LOGIN_ACTIVITY_NAME = ".WebLoginActivity";
    private static final String SYNC_SETTINGS_ACTIVITY_NAME = ".activity.SyncSettingsActivity";
    private static final String SWITCH_PROJECT_ACTIVITY = "com.dalrerix.fieldview.activity.SwitchProjectActivity";
    private static final String SYNC_SETTINGS_ACTIVITY = "com.dalrerix.fieldview.activity.SyncSettingsActivity";
    /**
     * Appends to the package constant and resolves to "com.dalrerix.fieldview.BROADCAST".
     */
    public static final String BROADCAST_RECEIVER_PERMISSION = APP_PACKAGE_CLIENT + ".BROADCAST";

    public static Intent getLocationIntent() {
        return new Intent(P2D2.getContext(), LocationActivity.class);
    }

    /**
     * Targets the settings screen by package and class-name strings rather than a class reference,
     * so the class is only looked up when the intent is started. If no activity with that name is
     * declared, starting it throws ActivityNotFoundException.
     */
    public static Intent getSettingsActivity() {
        Intent settingsIntent = new Intent();

        settingsIntent.setComponent(new ComponentName(APP_PACKAGE_CLIENT, SYNC_SETTINGS_ACTIVITY));

        return settingsIntent;
    }

    public static Intent getCommsTestActivity() {
        return new Intent(P2D2.getContext(), CommsTestActivity.class);
    }

    public static Intent getLoginActivity() {
        // Passes false, so no flag is added and the current activity stack is left as it is.
        return getLoginActivity(false);
    }

    public static Intent getLoginActivity(boolean clearPreviousActivities) {
        final Intent loginIntent = new Intent(P2D2.getContext(),
                LoginActivity.class);

        // FLAG_ACTIVITY_CLEAR_TOP acts only when a LoginActivity instance already sits in the
        // task: the activities above it are finished and that instance comes to the top.
        if (clearPreviousActivities) {
            //Clear any activities previously on the Activity stack
            loginIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        return loginIntent;
    }

    public static Intent getFormActivityForTemplate(long templateId) {
        // Sends EXTRA_FORM_IS_ACTION as false.
        return getFormActivityForTemplate(templateId, false);
    }

    /**
     * Both extras are written on every call, so an intent from this overload always carries the
     * action flag alongside the template id.
     */
    public static Intent getFormActivityForTemplate(long templateId, boolean isAction) {
        final Intent formActivityIntent = new Intent(P2D2.getContext(),
                FormActivity.class);
        formActivityIntent.putExtra("EXTRA_FORM_TEMPLATE_ID", templateId);
        formActivityIntent.putExtra("EXTRA_FORM_IS_ACTION", isAction);

        return formActivityIntent;
    }

    public static Intent getFormActivityForTemplate(long templateId, String parentNumericId, int parentTypeId) {
        // Reuses the two-extra overload with isAction forced to true, then adds the parent's id
        // (kept as a String) and the parent type id. A parent is therefore only sent together with
        // the action flag set.
        final Intent formActivityIntent = getFormActivityForTemplate(templateId, true);
        formActivityIntent.putExtra("EXTRA_FORM_PARENT_ID", parentNumericId);
        formActivityIntent.putExtra("EXTRA_FORM_PARENT_TYPE_ID", parentTypeId);

        return formActivityIntent;
    }

    /**
     * Carries only the guid under EXTRA_COPY_FORM_ID, with no template id or action flag.
     */
    public static Intent getFormActivityForTemplate(String guid) {
        final Intent formActivityIntent = new Intent(P2D2.getContext(),
                FormActivity.class);

        // putExtras merges the Bundle's keys into the intent's extras, with the same result as
        // separate putExtra calls.
        Bundle extras = new Bundle();
        extras.putString("EXTRA_COPY_FORM_ID", guid);
        formActivityIntent.putExtras(extras);

        return formActivityIntent;
    }

    /**
     * Adds the image element id and the x and y position on that image to the copy guid.
     */
    public static Intent getFormActivityForTemplate(final String guid, long imageId, float x, float y) {
        final Intent formActivityIntent = new Intent(P2D2.getContext(), FormActivity.class);

        Bundle extras = new Bundle();
        extras.putString("EXTRA_COPY_FORM_ID", guid);
        extras.putLong("EXTRA_FORM_ELEMENT_IMAGE_ID", imageId);
        extras.putFloat("EXTRA_FORM_X_POS", x);
        extras.putFloat("EXTRA_FORM_Y_POS", y);
        formActivityIntent.putExtras(extras);

        return formActivityIntent;
    }

    /**
     * Same extras as the guid-and-position overload plus LOCATION_ELEMENT_ID. location must be
     * non-null, because its element id is read here and a null throws NullPointerException.
     */
    public static Intent getFormActivityForTemplate(final String guid, long imageId, Location location, float x, float y) {
        final Intent formActivityIntent = new Intent(P2D2.getContext(), FormActivity.class);

        Bundle extras = new Bundle();
        extras.putString("EXTRA_COPY_FORM_ID", guid);
        extras.putLong("EXTRA_FORM_ELEMENT_IMAGE_ID", imageId);
        extras.putFloat("EXTRA_FORM_X_POS", x);
        extras.putFloat("EXTRA_FORM_Y_POS", y);
        extras.putLong("LOCATION_ELEMENT_ID", location.getElementId());
        formActivityIntent.putExtras(extras);

        return formActivityIntent;
    }


    /**
     * Template-based counterpart of the previous overload: EXTRA_FORM_TEMPLATE_ID replaces the
     * copy guid, and the image, position and location keys are the same. location again must be
     * non-null, and no action flag is written.
     */
    public static Intent getFormActivityForTemplate(long templateId, long imageId, Location location, float x, float y) {
        final Intent formActivityIntent = new Intent(P2D2.getContext(), FormActivity.class);

        Bundle extras = new Bundle();
        extras.putLong("EXTRA_FORM_TEMPLATE_ID", templateId);
        extras.putLong("EXTRA_FORM_ELEMENT_IMAGE_ID", imageId);
        extras.putFloat("EXTRA_FORM_X_POS", x);
        extras.putFloat("EXTRA_FORM_Y_POS", y);
        extras.putLong("LOCATION_ELEMENT_ID", location.getElementId());
        formActivityIntent.putExtras(extras);

        return formActivityIntent;
    }

    /**
     * Pairs the template id with the barcode string under EXTRA_FORM_ANSWER_BARCODE, and no action
     * flag is written here.
     */
    public static Intent getFormActivityForTemplate(long templateId, String barcode) {
        final Intent formActivityIntent = new Intent(P2D2.getContext(), FormActivity.class);

        Bundle extras = new Bundle();
        extras.putLong("EXTRA_FORM_TEMPLATE_ID", templateId);
        extras.putString("EXTRA_FORM_ANSWER_BARCODE", barcode);
        formActivityIntent.putExtras(extras);

        return formActivityIntent;
    }

    /**
     * Identifies the form by its id string under EXTRA_FORM_ID alone.
     */
    public static Intent getFormActivityForId(String id) {
        final Intent formActivityIntent = new Intent(P2D2.getContext(),
                FormActivity.class);
        formActivityIntent.putExtra("EXTRA_FORM_ID", id);
        return formActivityIntent;
    }

    public static Intent getImageAnnotateActivity(String imageElementId) {
        final Intent imageAnnotateActivityIntent = new Intent(P2D2.getContext(),
                ImageAnnotateActivity.class);
        imageAnnotateActivityIntent.putExtra("media_id", imageElementId);
        return imageAnnotateActivityIntent;
    }

    /**
     * Uses the same media_id key as the element variant and sets cache_guid to true, so the two
     * kinds of id differ only by that flag.
     */
    public static Intent getImageAnnotateActivityForCache(String cacheId) {
        final Intent imageAnnotateActivityIntent = new Intent(P2D2.getContext(),
                ImageAnnotateActivity.class);
        imageAnnotateActivityIntent.putExtra("cache_guid", true);
        imageAnnotateActivityIntent.putExtra("media_id", cacheId);
        return imageAnnotateActivityIntent;
    }

    /**
     * Passes the file Uri as a Parcelable extra under image_file_uri in place of media_id.
     */
    public static Intent getImageAnnotateActivity(Uri imageFileUri) {
        final Intent imageAnnotateActivityIntent = new Intent(P2D2.getContext(),
                ImageAnnotateActivity.class);
        imageAnnotateActivityIntent.putExtra("image_file_uri", imageFileUri);
        return imageAnnotateActivityIntent;
    }

    /**
     * The caller's help address is passed unchanged under the url key.
     */
    public static Intent getHelpWebViewActivity(String helpUrl) {
        final Intent helpActivityIntent = new Intent(P2D2.getContext(), WebViewActivity.class);
        helpActivityIntent.putExtra("url", helpUrl);
        return helpActivityIntent;
    }

    /**
     * Fixed feedback address, sent under the same url key as the help variant.
     */
    public static Intent getFeedbackWebViewActivity() {
        final Intent helpActivityIntent = new Intent(P2D2.getContext(), WebViewActivity.class);
        helpActivityIntent.putExtra("url", "https://ideas.example");
        return helpActivityIntent;
    }

    /**
     * Same as the feedback method, with a fixed privacy notice address.
     */
    public static Intent getPrivacyWebViewActivity() {
        final Intent helpActivityIntent = new Intent(P2D2.getContext(), WebViewActivity.class);
        helpActivityIntent.putExtra("url", "https://legal.example/privacy-notice");
        return helpActivityIntent;
    }

    public static Intent getProjectGraphActivity() {
        return new Intent(P2D2.getContext(), ProjectGraphActivity.class);
    }

    public static Intent getDashboardActivity() {
        return new Intent(P2D2.getContext(), DashboardActivity.class);
    }

    /**
     * Implicit system action, so no app context is needed; it opens the device's location source
     * settings.
     */
    public static Intent getLocationSettingsIntent() {
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /**
     * Parses the string as-is into a VIEW intent. When the flag is set, the app's package name is
     * attached under the browser application id extra, so the browser can tell which app sent it.
     */
    public static Intent getViewUrlIntent(Context context, String url, boolean showBrowserOptionsInDialog) {
        Uri uri = Uri.parse(url);
        Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);
        if(showBrowserOptionsInDialog){
            urlIntent.putExtra("com.android.browser.application_id", context.getPackageName());
        }
        return urlIntent;
    }

    /*
    Writes the image to disk and returns an intent for the fullscreen image viewer
     */
    public static Intent getFullscreenImageActivity(Context context, long id, byte[] image) {
        final Intent fullscreenImageIntent = new Intent(P2D2.getContext(), FullScreenImageActivity.class);
        final String embeddedImageFilePrefix = "embeddedImage";
        // fileList names the files in the app's private files directory, which is a different
        // place from the embedded_images directory made under the no-backup directory below.
        String[] files = context.fileList();
        File embeddedImageDirectory = new File(context.getNoBackupFilesDir().getPath(), "embedded_images");
        if (!embeddedImageDirectory.exists()) {
            embeddedImageDirectory.mkdir();
        }

        // delete existing image files from app dir
        for (String file : files) {
            // Removes earlier embedded image copies from the files directory by their name prefix.
            if (file.startsWith(embeddedImageFilePrefix)) {
                context.deleteFile(file);
            }
        }

        // delete existing files from reference image directory
        for (File file : embeddedImageDirectory.listFiles()) {
            // Empties embedded_images completely, so after this call it holds only the newly
            // written image.
            file.delete();
        }

        // For id 42 this gives embeddedImage42.png.
        String embeddedImageFileName = embeddedImageFilePrefix + id + ".png";
        File file = new File(embeddedImageDirectory.getPath(), embeddedImageFileName);
        // On an IOException the stack trace is printed and the intent is still returned, so the
        // viewer may open with no file written for this id.
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(image);
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the id goes to the viewer, under the key templateId; the file path is not put in
        // the intent.
        fullscreenImageIntent.putExtra("templateId", id);
        return fullscreenImageIntent;
    }

    public static Intent getFileOpeningIntent(Context context, Uri fileUri) {
        // An empty type makes the three-argument overload use setData only.
        return getFileOpeningIntent(context, fileUri, "");
    }

    public static Intent getFileOpeningIntent(Uri fileUri, String fileType) {
        // Takes its context from P2D2.getContext() instead of a caller-supplied one.
        return getFileOpeningIntent(P2D2.getContext(), fileUri, fileType);
    }

    public static Intent getFileOpeningIntent(Context context, Uri fileUri, String fileType) {
        Intent openFile = new Intent(Intent.ACTION_VIEW);
        // Grants the chosen app read access to the Uri, which it needs when the Uri is a content
        // Uri it cannot otherwise open.
        openFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With no type, the receiver infers it from the Uri. setDataAndType sets both together,
        // because setData alone clears any type.
        if (fileType == null || fileType.isEmpty()) {
            openFile.setData(fileUri);
        } else {
            openFile.setDataAndType(fileUri, fileType);
        }
        // Wraps the intent in a chooser titled with the open_with string. NEW_TASK lets the
        // chooser start from a non-activity context.
        Intent i = Intent.createChooser(openFile, P2D2.getContext().getResources().getString(R.string.open_with));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * Like the settings intent, this is resolved by package and class-name strings only when it is
     * started.
     */
    public static Intent getSwitchProjectActivity() {
        Intent switchProjectIntent = new Intent();
        switchProjectIntent.setComponent(new ComponentName(APP_PACKAGE_CLIENT, SWITCH_PROJECT_ACTIVITY));
        return switchProjectIntent;
    }

}
