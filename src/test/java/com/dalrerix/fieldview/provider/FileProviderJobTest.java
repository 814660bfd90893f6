package com.dalrerix.fieldview.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentUris;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import com.dalrerix.fieldview.AppDriver;
import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LoginActivity;
import com.dalrerix.fieldview.fragment.plan.PlanFragment;
import com.dalrerix.fieldview.model.Message;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.IntentFactory;
import com.dalrerix.fieldview.util.file.BaseFileStructure;
import com.dalrerix.fieldview.view.zellige.tile.Tile;
import com.dalrerix.fieldview.view.zellige.tile.TileUriLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The file provider (authority com.dalrerix.fieldview) shares the project's sync status file and
 * the plan's deep zoom files of the installed sample project.
 */
@RunWith(RobolectricTestRunner.class)
public class FileProviderJobTest {

    /**
     * Three key=value lines. The news feed shows Message followed by DateTime in parentheses.
     */
    private static final String STATUS = "Success=true\nDateTime=2025-03-04 10:11:12\nMessage=Synced 12 records\n";

    @Test
    public void sharesTheSyncStatusAndThePlanFiles() throws Exception {
        LoginActivity login = AppDriver.launch();

        // A sync leaves its status; the sign-in screen's news feed shows it first.
        write(structure().getSyncStatusFile(), STATUS.getBytes(StandardCharsets.UTF_8));
        assertEquals(STATUS, text(login.getContentResolver().openInputStream(Uris.SYNC_STATUS_FILE)));
        // The sign-in screen is started again so its news feed reads the status written after the
        // first launch.
        login = AppDriver.start(IntentFactory.getLoginActivity(), LoginActivity.class);
        assertEquals("Synced 12 records (2025-03-04 10:11:12)", firstNewsFeedRow(login));

        // The plan of Ground Floor (project 1), addressed as PlanFragment addresses it.
        AssetFileDescriptor layout = login.getContentResolver().openAssetFileDescriptor(planUri("GroundFloorPlan"), "r");
        String xml = text(layout.createInputStream());
        assertTrue(xml, xml.contains("TileSize=\"256\"") && xml.contains("<Size Width=\"1024\" Height=\"768\" />"));

        // The last tile of the full-size level, loaded as the plan view loads its tiles.
        Bitmap tile = tileLoader(login).load(new Tile(1, "GroundFloorPlan", 3, 2, 10, 256));
        assertEquals(256, tile.getWidth());
        assertEquals(256, tile.getHeight());
    }

    @Test
    public void reportsWhatIsNotOnTheDevice() throws Exception {
        LoginActivity login = AppDriver.launch();

        // Before the first sync there is no status: the provider hands out a new empty file and
        // the news feed says so.
        assertTrue(structure().getSyncStatusFile().exists());
        // An existing but empty status file reads back as an empty string.
        assertEquals("", text(login.getContentResolver().openInputStream(Uris.SYNC_STATUS_FILE)));
        assertEquals(login.getString(R.string.sync_no_status_file), firstNewsFeedRow(login));

        // A plan that was never downloaded, and a tile outside the Ground Floor plan.
        assertNotFound(login, planUri("BasementPlan"));
        try {
            // Tile 9_9 lies outside the 4x3 grid of the full-size level. Only the message's prefix
            // is checked.
            tileLoader(login).load(new Tile(1, "GroundFloorPlan", 9, 9, 10, 256));
            fail("tile 9_9 opened");
        } catch (FileNotFoundException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to open " + PlanFragment.TILE_URI));
        }

        // A plan kept zipped with a .dzi layout and no .XML one: the .dzi is served instead; a
        // tile missing from the zip is not found.
        File zip = new File(structure().getMcsFolder() + "/Projects/1/DeepZoom/ZippedPlan.deepzoom.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("ZippedPlan.dzi"));
            out.write("<Image TileSize=\"512\" />".getBytes(StandardCharsets.UTF_8));
        }
        // The .dzi entry is served verbatim in place of the missing .XML layout.
        assertEquals("<Image TileSize=\"512\" />", text(login.getContentResolver().openInputStream(planUri("ZippedPlan"))));
        try {
            // The zip holds only the .dzi entry, so any tile request is missing.
            tileLoader(login).load(new Tile(1, "ZippedPlan", 0, 0, 0, 512));
            fail("tile missing from the zip opened");
        } catch (FileNotFoundException expected) {
            // the code's own report for it
        }
    }

    private static Uri planUri(String deepZoomUri) {
        // Project id 1 goes in the path, and the plan name goes in the "uri" query parameter.
        return ContentUris.withAppendedId(PlanFragment.DEEPZOOM_URI, 1).buildUpon()
                .appendQueryParameter("uri", deepZoomUri).build();
    }

    private static TileUriLoader tileLoader(LoginActivity login) {
        return new TileUriLoader(login.getApplicationContext(), PlanFragment.TILE_URI);
    }

    private static void assertNotFound(LoginActivity login, Uri uri) {
        try {
            login.getContentResolver().openInputStream(uri);
            fail(uri + " opened");
        } catch (FileNotFoundException e) {
            // The provider's message must be exactly "Unable to open " followed by the URI.
            assertEquals("Unable to open " + uri, e.getMessage());
        }
    }

    private static String firstNewsFeedRow(LoginActivity login) {
        ListView feed = login.findViewById(R.id.login_news_feed_fragment).findViewById(android.R.id.list);
        // The first feed item is cast to Message.
        return ((Message) feed.getItemAtPosition(0)).getMessage();
    }

    private static BaseFileStructure structure() {
        return P2D2Sync.getInstance().getContainer().Resolve(BaseFileStructure.class);
    }

    private static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private static String text(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) >= 0) {
            out.write(buffer, 0, length);
        }
        // The stream is closed here, so callers pass it in without closing it themselves.
        in.close();
        // Decoded as UTF-8, matching how STATUS was written.
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
