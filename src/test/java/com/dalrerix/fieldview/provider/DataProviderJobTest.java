/*
 * Exercises the app's data provider after a real sign-in, going through the database handlers,
 * CommentLoader and the raw ContentResolver against the sample project. One test covers queries,
 * inserts, an update and a delete. Another covers the exact error messages for URIs and columns
 * the provider refuses, and the empty cursor returned for unknown queries. A third takes the
 * database offline, checks that writes return neutral results, then brings it back and checks that
 * nothing offline was stored. Each test stores the signed-in activity in a field so the @After
 * hook can unregister it from the event bus.
 */
package com.dalrerix.fieldview.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.AppDriver;
import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.database.ClipboardHandler;
import com.dalrerix.fieldview.database.CommentHandler;
import com.dalrerix.fieldview.database.LocationHandler;
import com.dalrerix.fieldview.loader.CommentLoader;
import com.dalrerix.fieldview.model.ClipboardItem;
import com.dalrerix.fieldview.model.Comment;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.util.DateTimeUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The data provider as the signed-in app uses it: the database handlers and loaders query, insert,
 * update and delete rows of the sample project through its content URIs.
 */
@RunWith(RobolectricTestRunner.class)
public class DataProviderJobTest {

    /**
     * The owner id that addComment writes to and that the comment loads read from.
     */
    private static final String TASK = "T1.1";

    /**
     * Kept so the activity can be unregistered from the bus after each test.
     */
    private LocationActivity main;

    @After
    public void leaveTheBus() {
        // The field stays null when sign-in threw before returning, and then there is nothing to
        // unregister.
        if (main != null) {
            BusProvider.getInstance().unregister(main);
        }
    }

    @Test
    public void readsWritesAndDeletesProjectRows() {
        main = AppDriver.signIn();

        // The location list asks for the children of a location, as LocationListFragment does.
        LocationHandler locations = new LocationHandler(main);
        // Children of location 1 are queried with the flag set and the current app filter.
        // Location 3 is queried with the flag cleared and no filter. Each result is compared as
        // the list string of descriptions.
        assertEquals("[Building A, Building B]",
                names(locations.query(LocationHandler.buildChildrenUri(1, true, P2D2.getFilter()))));
        assertEquals("[Room G01 - Reception, Room G02 - Plant Room]",
                names(locations.query(LocationHandler.buildChildrenUri(3, false, null))));

        // A comment on task T1.1 gets the device's next comment id and is listed first.
        Comment comment = addComment(main, "Checked on site");
        // The id is assigned by the handler's insert and checked here as a string.
        assertEquals("7.1001", comment.getCommentId());
        // The new comment comes first, followed by the sample project's two existing comments on
        // the same task.
        List<Comment> comments = loadComments(main, TASK);
        assertEquals("[Checked on site, Replacement tiles ordered., Contractor informed, photo attached.]",
                texts(comments));
        // Each loaded comment carries its author's full name, so the first row names the signed-in
        // user.
        assertEquals("Alice Archer", comments.get(0).getUserFullName());
        assertEquals("Ben Carter", comments.get(1).getUserFullName());

        // Editing the comment changes that row only.
        assertTrue(new CommentHandler(main).updateText(comment.getCommentId(), "Checked again"));
        assertEquals("[Checked again, Replacement tiles ordered., Contractor informed, photo attached.]",
                texts(loadComments(main, TASK)));

        // A task copied to the clipboard is read back with its description, then removed.
        ClipboardHandler clipboard = new ClipboardHandler(main);
        ClipboardItem item = new ClipboardItem();
        item.setTaskId("T1.2");
        item.setCopy(1);
        // insert returns the item with its new row id, and get reads the row back by that id. The
        // stored description belongs to task T1.2 even though it was never set on the inserted
        // item.
        long clipboardId = clipboard.insert(item).getId();
        ClipboardItem stored = clipboard.get(clipboardId);
        assertEquals("T1.2", stored.getTaskId());
        assertEquals("Exposed wiring in plant room", stored.getDescription());
        assertTrue(stored.isCopy());
        assertEquals(1, clipboard.delete(clipboardId));
        // After the row is deleted, get still returns an object, but its task id is null.
        assertNull(clipboard.get(clipboardId).getTaskId());
    }

    @Test
    public void refusesUrisAndColumnsItDoesNotKnow() {
        main = AppDriver.signIn();
        ContentResolver resolver = main.getContentResolver();

        // Comments cannot be deleted: the provider has no delete for them.
        Uri comment = Uris.COMMENT.buildUpon().appendPath("1.1").build();
        // assertFails requires the exception message to match exactly, including the URI that was
        // passed.
        assertFails("Delete uri not known: " + comment, () -> resolver.delete(comment, null, null));
        // Locations come from the server: nothing inserts or updates them through "location".
        assertFails("Can not insert URI " + Uris.LOCATIONS, () -> resolver.insert(Uris.LOCATIONS, new ContentValues()));
        assertFails("Uri not know: " + Uris.LOCATIONS, () -> resolver.update(Uris.LOCATIONS, new ContentValues(), null, null));

        // A column the comment insert does not list is refused, and nothing is written.
        ContentValues values = new ContentValues();
        values.put("OwnerID", TASK);
        values.put("Comments", "With a colour");
        values.put("Colour", "#FF0000");
        // The provider checks every key against the columns the comment insert accepts and rejects
        // the whole insert on the first unknown key.
        assertFails("Unknown key: Colour", () -> resolver.insert(Uris.COMMENT, values));
        // Only the sample's two comments remain, so the refused insert wrote no row.
        assertEquals(2, loadComments(main, TASK).size());

        // An unknown query answers with the empty one-column cursor instead of failing.
        try (Cursor cursor = resolver.query(Uris.appendPathToRootUri("no_such_list"), null, null, null, null)) {
            assertEquals(0, cursor.getCount());
            assertArrayEquals(new String[]{"nullSafeCursor"}, cursor.getColumnNames());
        }
    }

    @Test
    public void writesNothingWhileTheDatabaseIsOffline() {
        main = AppDriver.signIn();
        DataProvider provider = DataProvider.get(main);
        ClipboardHandler clipboard = new ClipboardHandler(main);
        ClipboardItem item = new ClipboardItem();
        item.setTaskId("T1.2");
        // The clipboard row is inserted while the database is still online, so it can be checked
        // after the database comes back.
        long clipboardId = clipboard.insert(item).getId();

        // As when a project switch closes the database.
        provider.takeDatabaseOffline();
        Comment comment = addComment(main, "Written offline");
        // An offline insert returns a comment with id "0" instead of throwing.
        assertEquals("0", comment.getCommentId());
        // Offline, an update reports false, a delete counts 0 rows and the comment query loads an
        // empty list.
        assertFalse(new CommentHandler(main).updateText("1.1", "Changed offline"));
        assertEquals(0, clipboard.delete(clipboardId));
        assertEquals(0, loadComments(main, TASK).size());

        // Once the database is back online, the offline comment is absent, while the clipboard row
        // inserted beforehand is still there.
        provider.forceBringDatabaseOnline();
        assertEquals("[Replacement tiles ordered., Contractor informed, photo attached.]",
                texts(loadComments(main, TASK)));
        assertEquals("T1.2", clipboard.get(clipboardId).getTaskId());
    }

    /** Adds a comment to task T1.1 as the comment panel does. */
    private static Comment addComment(LocationActivity activity, String text) {
        Comment comment = new Comment();
        comment.setComments(text);
        comment.setCommentTypeId(1);
        comment.setDate(DateTimeUtil.getCurrentUtcDateTimeString());
        // Project, organisation and user ids come from the signed-in session, so this helper only
        // works after signIn.
        comment.setProjectId(P2D2.getProject().getProjectId());
        comment.setOrganisationId(P2D2.getCurrentUser().getOrganisationId());
        comment.setUserId(P2D2.getCurrentUser().getUserId());
        return new CommentHandler(activity).insert(comment, TASK);
    }

    private static List<Comment> loadComments(FragmentActivity activity, String ownerId) {
        List<List<Comment>> loaded = new ArrayList<>();
        // Constructing the loader starts the load, and each result is passed to the callback,
        // which appends it to the list. Idling then delivers the result synchronously.
        new CommentLoader(activity, LoaderManager.getInstance(activity), ownerId, loaded::add);
        AppDriver.idle();
        // Exactly one delivery is expected per load. A second delivery, or none, fails here.
        assertEquals(1, loaded.size());
        return loaded.get(0);
    }

    private static String texts(List<Comment> comments) {
        List<String> texts = new ArrayList<>();
        for (Comment comment : comments) {
            texts.add(comment.getComments());
        }
        // List.toString gives the "[a, b, c]" form that the assertions compare.
        return texts.toString();
    }

    private static String names(List<Location> locations) {
        List<String> names = new ArrayList<>();
        for (Location location : locations) {
            names.add(location.getDescription());
        }
        return names.toString();
    }

    private static void assertFails(String message, Runnable action) {
        try {
            action.run();
            // fail throws an AssertionError, which is not a RuntimeException, so it escapes the
            // catch below and the test fails when no error occurred.
            fail("no error for: " + message);
        } catch (RuntimeException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
