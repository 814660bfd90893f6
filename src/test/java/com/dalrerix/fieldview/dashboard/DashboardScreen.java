/*
 * Test helpers that act on the main location screen, the dashboard and their dialogs as a person
 * would. Each step ends with AppDriver.idle, so queued work runs before the next step. Locations
 * are found by scanning the location-list tiers of the path fragment, and dashboard tiles are
 * gathered row by row from the tile container. Screens brought in front go through front, which
 * pauses the main screen, and leave through back, which delivers their result and resumes it.
 * until polls for background loads within a bounded number of idle rounds.
 */
package com.dalrerix.fieldview.dashboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.dalrerix.fieldview.AppDriver;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.model.Location;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps a person takes on the main screen, the dashboard and their dialogs. */
final class DashboardScreen {

    /**
     * Static helpers only; no instances are made.
     */
    private DashboardScreen() {
    }

    /** Opens each location in turn by the start of its name in the location lists. */
    static void open(LocationActivity main, String... names) {
        for (String name : names) {
            ListView list = (ListView) location(main, name)[0];
            int i = (Integer) location(main, name)[1];
            // Clicks through the list, so its item listener gets the child view, position and id
            // that a real tap gives. Idling lets the next tier load before the next name is
            // searched.
            list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            AppDriver.idle();
        }
    }

    /**
     * Scans the tier fragments tagged location_0 to location_5 in the path fragment's child
     * manager and skips tags with no fragment. Returns the first row whose description starts with
     * the name, as a {ListView, Integer position} pair. Because the match is on a prefix, a short
     * name finds a longer description that begins with it. The shallowest tier is searched first,
     * and a name found in no tier raises an AssertionError.
     */
    private static Object[] location(LocationActivity main, String name) {
        for (int depth = 0; depth < 6; depth++) {
            Fragment tier = main.getLocationPathFragment().getChildFragmentManager().findFragmentByTag("location_" + depth);
            ListView list = tier != null ? ((ListFragment) tier).getListView() : null;
            for (int i = 0; list != null && i < list.getCount(); i++) {
                if (((Location) list.getItemAtPosition(i)).getDescription().startsWith(name)) {
                    return new Object[] {list, i};
                }
            }
        }
        throw new AssertionError("no location " + name);
    }

    /** "tasks forms assets" the location list counts for the location. */
    static String counts(LocationActivity main, String name) {
        Object[] place = location(main, name);
        Location location = (Location) ((ListView) place[0]).getItemAtPosition((Integer) place[1]);
        // Counts are read from the Location model behind the row, not from its displayed text, and
        // joined as "tasks forms assets".
        return location.getTaskCount() + " " + location.getFormCount() + " " + location.getAssetCount();
    }

    static void menu(Activity activity, int itemId) {
        // Calls the handler directly with a fake item, so the item need not be visible in the
        // action bar.
        activity.onOptionsItemSelected(new RoboMenuItem(itemId));
        AppDriver.idle();
    }

    static View dialog(FragmentActivity activity, String tag) {
        // Returns the content view of the dialog fragment shown under the tag.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    static void click(View view) {
        view.performClick();
        AppDriver.idle();
    }

    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        AppDriver.idle();
    }

    static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Spinner rows are cursor rows; the text must equal column 1 exactly.
            if (text.equals(((Cursor) spinner.getItemAtPosition(i)).getString(1))) {
                spinner.setSelection(i);
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    static ListView detailList(LocationActivity main) {
        // The detail pane must currently hold a ListFragment.
        return ((ListFragment) main.getCurrentDetailFragment()).getListView();
    }

    /** The rows of the detail pane's list (assets by their names). */
    static String rows(LocationActivity main) {
        ListView list = detailList(main);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            // Location rows add their description and other rows their toString, each followed by
            // ";". One asset row "X" gives "X;".
            rows.append(row instanceof Location ? ((Location) row).getDescription() : row).append(';');
        }
        return rows.toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int filterIcon(LocationActivity main) {
        // Reads the resource id the filter item's icon drawable was created from, so a test can
        // tell which filter icon is showing.
        return shadowOf(shadowOf(main).getOptionsMenu().findItem(R.id.action_filter).getIcon()).getCreatedFromResId();
    }

    /**
     * Collects tiles in row-major order: each child of the container is a row ViewGroup, and each
     * of the row's children is a tile.
     */
    static List<View> tiles(Activity dashboard) {
        ViewGroup container = dashboard.findViewById(R.id.dashboard_tile_container);
        List<View> tiles = new ArrayList<>();
        for (int r = 0; r < container.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) container.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++) {
                tiles.add(row.getChildAt(k));
            }
        }
        return tiles;
    }

    /** "name=count" of each filter tile, "graph" for the graph tile, once the counts are in. */
    static String tileTexts(Activity dashboard) {
        // A tile whose count text is still empty renders as "name=, ", so waiting until no "=,"
        // remains means every count is filled. After the idle rounds run out, the texts are
        // returned as they are.
        until(() -> !tileTextsNow(dashboard).contains("=,"));
        return tileTextsNow(dashboard);
    }

    private static String tileTextsNow(Activity dashboard) {
        StringBuilder texts = new StringBuilder();
        for (View tile : tiles(dashboard)) {
            TextView name = tile.findViewById(R.id.filter_tile_title_text);
            // Tiles without a title text view are reported as "graph" and the rest as title=count,
            // each followed by ", ".
            texts.append(name == null ? "graph" : name.getText() + "=" + text(tile, R.id.filter_tile_count)).append(", ");
        }
        return texts.toString();
    }

    static View tile(Activity dashboard, String name) {
        for (View tile : tiles(dashboard)) {
            TextView title = tile.findViewById(R.id.filter_tile_title_text);
            // Matches the title exactly; the graph tile has no title and is skipped.
            if (title != null && name.contentEquals(title.getText())) {
                return tile;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** The screen the main screen opened, in front of it: the main screen pauses. */
    static <T extends Activity> T front(LocationActivity main, Class<T> type) {
        // The Intent is taken first. performPause then runs by reflection, so the main screen is
        // paused when the new screen starts.
        Intent intent = AppDriver.next(main, type);
        ReflectionHelpers.callInstanceMethod(main, "performPause");
        return AppDriver.start(intent, type);
    }

    static FormActivity form(LocationActivity main) {
        FormActivity form = front(main, FormActivity.class);
        // The form screen loads its form in the background, so this waits until getForm is
        // non-null.
        until(() -> form.getForm() != null);
        return form;
    }

    /** Lets the app run until the condition holds: background loads finish at their own pace. */
    static void until(BooleanSupplier condition) {
        // Stops silently after 40 idle rounds; a condition still false then shows up as the
        // caller's next assertion failing.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            AppDriver.idle();
        }
    }

    /** The screen in front closes and hands its result back; the main screen resumes. */
    static void back(LocationActivity main, Activity closed) {
        // Robolectric's receiveResult hands the closed screen's result code and data to the main
        // screen for the request that started it, as onActivityResult would on a device.
        shadowOf(main).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        // performResume runs by reflection with false and "back", after the result arrives,
        // matching the device order of result before resume.
        ReflectionHelpers.callInstanceMethod(main, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        AppDriver.idle();
    }
}
