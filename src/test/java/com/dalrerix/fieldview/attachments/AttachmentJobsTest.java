/*
 * Robolectric tests that drive the attachment dialog end to end: each test signs in through
 * AppDriver, walks to a task, asset or form with the navigation helpers inherited from Steps,
 * opens one tab of the dialog (comments, documents, photos or actions), acts on it, and then
 * checks both the tab's visible list and the rows the app wrote to its database. The inherited
 * main field is set by AppDriver.signIn, so every helper that reads main must run after it.
 * AppDriver.idle follows each click so that posted work and fragment transactions finish before
 * the next lookup. Camera, gallery, upload and viewer screens are stood in for by results handed
 * to the activity shadow, and one test serves documents from a local HTTP server.
 */
package com.dalrerix.fieldview.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.AppDriver;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.activity.FullScreenImageActivity;
import com.dalrerix.fieldview.activity.ImageAnnotateActivity;
import com.dalrerix.fieldview.fragment.form.FormQuestionFragment;
import com.dalrerix.fieldview.host.HostMediaContentProvider;
import com.dalrerix.fieldview.task.Steps;
import com.dalrerix.fieldview.util.IntentFactory;
import com.dalrerix.fieldview.view.BadgeView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AttachmentJobsTest extends Steps {

    /** A row's icon in the expanded list, then the tab of the attachment dialog it opens. */
    private Fragment attachments(Fragment list, String rowLabel, int icon, String tab) {
        // Menu item 1 is applied before the row lookup, so the icon is searched for in the
        // expanded list the javadoc speaks of.
        menu(list, 1);
        row(list(list), rowLabel).findViewById(icon).performClick();
        // The dialog fragment is committed asynchronously; without idling, findFragmentByTag would
        // return null.
        AppDriver.idle();
        // The dialog is registered on main's fragment manager, and each tab is one of its child
        // fragments tagged by name, such as "comments".
        return tab(main.getSupportFragmentManager().findFragmentByTag("attachment_dialog_fragment"), tab);
    }

    /**
     * Returns null when the dialog has not created a child fragment with that tag.
     */
    private static Fragment tab(Fragment dialog, String tab) {
        return dialog.getChildFragmentManager().findFragmentByTag(tab);
    }

    private Fragment assetAttachments(int icon, String tab) {
        main = AppDriver.signIn();
        // Camera permission is granted on the application shadow before any screen asks for it, so
        // the photo tab can go straight to the capture intent.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        goTo("Building A", "Ground Floor", "Room G01 - Reception");
        // The asset row is found in the location's asset summary rather than in a detail list.
        return attachments(summary(R.id.location_summary_asset), "Fire Extinguisher FE-01", icon, tab);
    }

    /**
     * Types the text, saves it and returns the refreshed list, so callers can read the labels the
     * save produced.
     */
    private static ListView comment(Fragment comments, String text) {
        ((EditText) view(comments, R.id.comment_attachment_input_text)).setText(text);
        view(comments, R.id.comment_attachment_save).performClick();
        AppDriver.idle();
        return view(comments, R.id.comment_attachment_list);
    }

    /** A small picture, as the camera or the gallery hands it back. */
    private static void writePicture(OutputStream out, int colour) throws IOException {
        // A 64 by 48 bitmap filled with one colour, written as PNG; PNG is lossless, so the
        // quality argument has no effect. The stream is closed here, so callers hand over
        // ownership.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** A finger down at the first point, moved through the others, up at the last. */
    private static void touch(View view, float... xy) {
        // Events are stamped t + 20*i with i stepping by 2, so they are 40 ms apart. For (20, 20,
        // 20, 20), DOWN is sent at (20, 20) and UP at the same point, which is a tap. For (5, 5,
        // 40, 30, 40, 30), the events are DOWN, MOVE and UP. With a single pair, only DOWN is
        // sent, because the first test wins.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xy[i], xy[i + 1], 0));
        }
        AppDriver.idle();
    }

    private static View dialogView(int id) {
        // The shape and colour pickers show as dialogs, so their controls are found in the latest
        // one shown.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** A tab of the attachments of the process task "Install partitions" (First Floor, Fit-out). */
    private Fragment installPartitions(int icon, String tab) {
        main = AppDriver.signIn();
        goTo("Building A", "First Floor");
        // Clicking the process opens it in detail(), whose list holds the task rows.
        click(list(summary(R.id.location_summary_process)), "Fit-out");
        return attachments(detail(), "Install partitions", icon, tab);
    }

    @Test
    public void addsAndListsCommentsOfATask() {
        Fragment comments = installPartitions(R.id.icon_comment, "comments");

        assertEquals(List.of("Boards fixed"), labels(comment(comments, "Boards fixed")));
        // The task's comment is stored against the task id with comment type 1.
        assertEquals(List.of("T1.50|1"), rows("SELECT OwnerID, CommentTypeID FROM tbl_CMT_Comment WHERE Comments = 'Boards fixed'"));
    }

    @Test
    public void savesTheTextLeftTypedOnceWhenTheScreenTurnsAndTurnsBack() {
        // The text is typed but never saved.
        Fragment comments = installPartitions(R.id.icon_comment, "comments");
        ((EditText) view(comments, R.id.comment_attachment_input_text)).setText("Boards fixed");
        // Robolectric rebuilds the screen each time through the controller it was started with.
        main.recreate();
        AppDriver.idle();
        main.recreate();
        AppDriver.idle();

        // Exactly one row is expected, so the text left in the box is saved once across both
        // rebuilds, not once per rebuild.
        assertEquals(List.of("T1.50|1"), rows("SELECT OwnerID, CommentTypeID FROM tbl_CMT_Comment WHERE Comments = 'Boards fixed'"));
    }

    private FormActivity siteInspection() {
        main = AppDriver.signIn();
        goTo("Building A", "Ground Floor", "Room G01 - Reception");
        return openForm("Site Inspection");
    }

    @Test
    public void addsACommentToAFormAnswer() {
        // The comment icon belongs to the answer view of the question fragment tagged
        // "form_element:102".
        FormActivity form = siteInspection();
        ((FormQuestionFragment) form.getSupportFragmentManager().findFragmentByTag("form_element:102"))
                .getAnswer().getView().findViewById(R.id.icon_comment).performClick();
        AppDriver.idle();
        // The dialog sits on the form activity's fragment manager, not main's, so the attachments
        // helper cannot be used here.
        Fragment comments = tab(form.getSupportFragmentManager().findFragmentByTag("attachment_dialog_fragment"), "comments");

        // The answer already has the comment "Reviewed."; the new comment is listed ahead of it.
        assertEquals(List.of("Title checked", "Reviewed."), labels(comment(comments, "Title checked")));
        assertEquals(List.of("1.101|2"), rows("SELECT OwnerID, CommentTypeID FROM tbl_CMT_Comment WHERE Comments = 'Title checked'"));
    }

    @Test
    public void countsADocumentUploadedToATaskOnItsDocumentIcon() {
        Fragment documents = installPartitions(R.id.icon_document, "documents");
        // The host's upload screen hands back the document it stored.
        shadowOf(main).callOnActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("DocumentId", 701)
                .putExtra("DocumentName", "Partition layout.pdf").putExtra("ParentId", "T1.50").putExtra("ParentTypeId", 1));
        // The result is delivered under request code 1000; idling lets the documents tab refresh
        // from it.
        AppDriver.idle();
        assertEquals(List.of("Partition layout.pdf"), labels(view(documents, R.id.document_attachment_list)));
        ((DialogFragment) documents.getParentFragment()).dismiss();
        // Dismissing the dialog returns to the detail list, whose row icons must now show the new
        // count.
        AppDriver.idle();

        View icon = row(list(detail()), "Install partitions").findViewById(R.id.icon_document);
        // The badge is taken to be the second child of the icon's parent. If it is not a
        // BadgeView, the check compares "1" with null and fails instead of throwing a cast error.
        View badge = ((ViewGroup) icon.getParent()).getChildAt(1);
        assertEquals("1", badge instanceof BadgeView ? ((BadgeView) badge).getText().toString() : null);
    }

    @Test
    public void listsTheDocumentsOfAForm() {
        FormActivity form = siteInspection();
        // The form-level attachment fragment carries its own document icon, separate from the
        // per-answer icons.
        view(form.getSupportFragmentManager().findFragmentByTag("form_attachment_fragment"), R.id.icon_document).performClick();
        AppDriver.idle();
        Fragment documents = tab(form.getSupportFragmentManager().findFragmentByTag("attachment_dialog_fragment"), "documents");
        assertEquals(List.of("Inspection brief.pdf"), labels(view(documents, R.id.document_attachment_list)));
    }

    @Test
    public void takesAPhotoOfAnAsset() throws IOException {
        Fragment photos = assetAttachments(R.id.icon_photo, "photos");
        view(photos, R.id.photo_add).performClick();
        AppDriver.idle();
        // The test does the camera's work itself: it writes a picture to the EXTRA_OUTPUT uri and
        // returns RESULT_OK with an empty intent, since the picture is already at that uri.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        writePicture(main.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), Color.BLUE);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        AppDriver.idle();

        assertEquals(1, ((GridView) view(photos, R.id.image_grid_view)).getCount());
        // The join checks the new media row and the image flag on element 20 in one query.
        assertEquals(List.of("9|1"), rows("SELECT m.MediaTypeID, e.HasImage FROM tbl_MDA_Media m JOIN tbl_GEO_Element e"
                + " ON e.ElementID = m.OwnerID WHERE m.OwnerID = '20'"));
    }

    @Test
    public void picksAPhotoFromTheGalleryAndAnnotatesIt() throws IOException {
        Fragment photos = assetAttachments(R.id.icon_photo, "photos");
        view(photos, R.id.photo_gallery).performClick();
        AppDriver.idle();
        ShadowActivity screen = shadowOf(main);
        Intent gallery = screen.getNextStartedActivityForResult().intent;
        File picked = new File(main.getCacheDir(), "picked.png");
        writePicture(new FileOutputStream(picked), Color.GREEN);
        // The gallery hands back the picked file's uri as the result data.
        screen.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppDriver.idle();
        // A dialog follows the pick, and it is confirmed before the grid is counted.
        AppDriver.pressOk();
        GridView grid = view(photos, R.id.image_grid_view);
        assertEquals(1, grid.getCount());
        // The blob is read as hex, so the later check can tell whether the saved bytes changed.
        String media = "SELECT hex(Media) FROM tbl_MDA_Media WHERE OwnerID = '20'";
        String saved = rows(media).get(0);

        // Full screen, in the gallery dialog; a tap on the photo opens the annotation screen.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppDriver.idle();
        // The full-screen view is the first child of the gallery dialog fragment.
        Fragment image = photos.getParentFragmentManager().findFragmentByTag("image_gallery_fragment").getChildFragmentManager().getFragments().get(0);
        touch(view(image, R.id.image), 20, 20, 20, 20);
        // Advancing the main looper's clock by a second runs tap handling that is posted with a
        // delay, which plain idling does not reach.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowActivity.IntentForResult annotate = screen.getNextStartedActivityForResult();
        // The recorded intent is started as a real activity, so its toolbar and drawing view can
        // be driven.
        ImageAnnotateActivity annotation = AppDriver.start(annotate.intent, ImageAnnotateActivity.class);

        // A thick blue filled rectangle, from the shape, line width and colour dialogs.
        annotation.findViewById(R.id.image_annotate_toolbar_shape).performClick();
        AppDriver.idle();
        // A press and release at one point on the slider sets the line width.
        touch(dialogView(R.id.shape_line_slider), 90, 5, 90, 5);
        dialogView(R.id.shape_selection_rect_filled).performClick();
        annotation.findViewById(R.id.image_annotate_toolbar_colour).performClick();
        AppDriver.idle();
        dialogView(R.id.colour_selection_blue).performClick();
        // Drags from (5, 5) to (40, 30) to draw the rectangle.
        touch(annotation.findViewById(R.id.image_annotate_drawing_view), 5, 5, 40, 30, 40, 30);
        annotation.findViewById(R.id.image_annotate_save).performClick();
        AppDriver.idle();
        AppDriver.pressOk();

        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        // The stored bytes must differ from those saved before annotation.
        assertNotEquals(saved, rows(media).get(0));
    }

    @Test
    public void showsAFormImageFullScreen() throws IOException {
        main = AppDriver.signIn();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        writePicture(png, Color.RED);
        // The screen a form's embedded image opens when tapped.
        FullScreenImageActivity full = AppDriver.start(IntentFactory.getFullscreenImageActivity(main, 132, png.toByteArray()),
                FullScreenImageActivity.class);
        // The image page is the first child of the full-screen fragment.
        Fragment image = full.getSupportFragmentManager().findFragmentByTag("full_screen_image_fragment").getChildFragmentManager().getFragments().get(0);

        // The error view stays hidden when the PNG bytes decode.
        assertEquals(View.GONE, view(image, R.id.image_error).getVisibility());
        touch(view(image, R.id.image), 20, 20, 20, 20);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Unlike a tap in the asset gallery, a tap here starts no further screen.
        assertNull(shadowOf(full).getNextStartedActivity());
    }

    @Test
    public void listsTheDocumentsOfAnAssetAndOpensOne() throws IOException {
        // The mobile API, on this machine, where the project's MobileApiUrl setting points.
        HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Serves fixed PDF bytes with status 200 and their exact length; close ends the exchange.
        api.createContext("/api/documents/1", exchange -> {
            byte[] pdf = "%PDF-1.4 service certificate".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, pdf.length);
            exchange.getResponseBody().write(pdf);
            exchange.close();
        });
        api.start();
        try {
            ListView documents = view(assetAttachments(R.id.icon_document, "documents"), R.id.document_attachment_list);
            // The URL is written after the tab has loaded, so it only has to be in place by the
            // time a document is opened.
            execute("UPDATE tbl_SET_Setting SET SettingValue = ? WHERE SettingName = 'MobileApiUrl'",
                    "http://127.0.0.1:" + api.getAddress().getPort() + "/api/");
            // The provider is registered only when no provider resolves the authority, so it is
            // not set up twice.
            if (main.getPackageManager().resolveContentProvider(HostMediaContentProvider.AUTHORITY, 0) == null) {
                Robolectric.setupContentProvider(HostMediaContentProvider.class, HostMediaContentProvider.AUTHORITY);
            }
            assertEquals(List.of("FE-01 service certificate"), labels(documents));
            click(documents, "FE-01 service certificate");
            AppDriver.idle();

            Intent viewer = shadowOf(main.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, viewer.getAction());
            // Reading through the viewer's uri proves the bytes came from the server by way of the
            // provider.
            try (InputStream document = main.getContentResolver().openInputStream(viewer.getData())) {
                assertEquals("%PDF-1.4 service certificate", new String(document.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails; 0 means no wait for
            // open exchanges.
            api.stop(0);
        }
    }

    @Test
    public void attachesATaskToAnAsset() {
        Fragment actions = assetAttachments(R.id.icon_action, "actions");
        view(actions, R.id.task_add).performClick();
        AppDriver.idle();
        // Confirming the add dialog leads to a list of task kinds, from which "Snag" is chosen.
        AppDriver.pressOk();
        click(list(detail()), "Snag");
        ((TabHost) view(detail(), android.R.id.tabhost)).setCurrentTabByTag("task_details");
        AppDriver.idle();
        ((EditText) view(tab(detail(), "task_details"), R.id.task_details_description)).setText("Bracket loose");
        menu(detail(), R.id.action_save);

        // Saving returns the detail pane to the asset list.
        assertEquals("asset_list", detail().getTag());
        assertEquals(List.of("20|2"), rows("SELECT ElementID, TaskTypeID FROM tbl_TSK_Task WHERE Description = 'Bracket loose'"));
        ListView listed = view(attachments(detail(), "Fire Extinguisher FE-01", R.id.icon_action, "actions"), R.id.task_list);
        // Reopening the actions tab lists the existing task first and the new one after it.
        assertEquals(List.of("Check extinguisher pressure", "Bracket loose"), labels(listed));
    }
}
