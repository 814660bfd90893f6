/*
 * Robolectric tests of the signed-in main screen's messages and search dialogs, each found by its
 * fragment tag through the DashboardScreen helpers. One test checks the read state in the content
 * provider after sign-in. Another recreates the activity with the messages dialog open and counts
 * the dialog's loaders. The search test types queries through the private type helper, which idles
 * before returning, so each assertion sees the results for the text just set.
 */
package com.dalrerix.fieldview.dashboard;

import static com.dalrerix.fieldview.dashboard.DashboardScreen.clickRow;
import static com.dalrerix.fieldview.dashboard.DashboardScreen.dialog;
import static com.dalrerix.fieldview.dashboard.DashboardScreen.menu;
import static com.dalrerix.fieldview.dashboard.DashboardScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.AppDriver;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.model.Message;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MessagesAndSearchJobTest {

    /**
     * Set by the tests that sign in; JUnit builds a new instance for each test, so no activity
     * carries over from one test to the next.
     */
    private LocationActivity main;

    @Test
    public void messagesAreAcknowledgedAndListed() {
        main = AppDriver.signIn();
        // Sign-in showed messages 2 and 900 one after the other and each OK marked it read.
        assertTrue(new TypedResolver(main.getContentResolver())
                .query(ContentUris.withAppendedId(Uris.UNREAD_MESSAGE, 1), Message.class).isEmpty());

        menu(main, R.id.action_messages);
        ListView list = dialog(main, "messages_dialog_fragment").findViewById(android.R.id.list);
        // The current messages, newest first; 901 has ended.
        assertEquals(3, list.getCount());
        assertEquals("Site induction is required before entering Building B.", text(list.getChildAt(0), android.R.id.text1));
    }

    @Test
    public void theMessagesKeepTheirOneLoaderWhenTheScreenTurns() {
        // setup() takes the activity through create, start and resume, and the controller is kept
        // so the same screen can be recreated later.
        ActivityController<LocationActivity> screen =
                Robolectric.buildActivity(LocationActivity.class, AppDriver.signInIntent()).setup();
        AppDriver.idle();
        menu(screen.get(), R.id.action_messages);
        // Recreation rebuilds the activity and restores the dialog fragment from saved state, so
        // the dialog and its list are looked up again on screen.get(), the new instance.
        screen.recreate();
        AppDriver.idle();
        ListView list = dialog(screen.get(), "messages_dialog_fragment").findViewById(android.R.id.list);
        assertEquals(3, list.getCount());
        StringWriter loaders = new StringWriter();
        LoaderManager.getInstance(screen.get().getSupportFragmentManager().findFragmentByTag("messages_dialog_fragment"))
                .dump("", null, new PrintWriter(loaders), null);
        // The dump writes one entry per loader, each on a line starting with two spaces and a
        // hash, so a count of one means the loader was reused after recreation rather than a
        // second one added.
        assertEquals(1, Pattern.compile("(?m)^  #").matcher(loaders.toString()).results().count());
    }

    @Test
    public void searchFindsTasksAndFormsByTheirIdsWithTheirPlaces() {
        main = AppDriver.signIn();
        menu(main, R.id.action_search);
        View search = dialog(main, "SearchDialog");
        ListView results = search.findViewById(android.R.id.list);

        type(search, "F");
        assertEquals(2, results.getCount());
        assertEquals("F1.2 - Handover Checklist", text(results.getChildAt(0), android.R.id.text1));
        // Both a text with no match and the empty text must show the empty-results notice, so an
        // empty query lists nothing rather than everything.
        for (String nothingFound : new String[] {"zz", ""}) {
            type(search, nothingFound);
            assertEquals(View.VISIBLE, search.findViewById(R.id.search_results_empty).getVisibility());
            assertEquals(main.getString(R.string.search_results_empty), text(search, R.id.search_results_empty));
        }

        // The lower-case query still finds a task, and its row's second line gives its place from
        // the asset up to the project, joined by " < ".
        type(search, "t1.5");
        assertEquals("Fire Extinguisher FE-01 < Room G01 - Reception < Ground Floor < Building A < Riverside Offices",
                text(results.getChildAt(0), android.R.id.text2));
        clickRow(results, 0);
        // The task's room opens (not its asset), the task beside it.
        assertEquals("Room G01 - Reception", main.getCurrentLocation().getDescription());
        assertEquals("Check extinguisher pressure", text(main.getCurrentDetailFragment().getView(), R.id.task_details_description));
        // Picking a result also dismisses the search dialog, so its tag no longer finds a
        // fragment.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("SearchDialog"));
    }

    /**
     * Setting the text fires the field's text listeners; the idle then runs the queued work so the
     * result list is updated before the caller asserts on it.
     */
    private static void type(View search, String text) {
        ((EditText) search.findViewById(R.id.search_text)).setText(text);
        AppDriver.idle();
    }
}
