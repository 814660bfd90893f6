/*
 * Drives a signed-in LocationActivity the way a person would, so tests can read and tap the
 * location columns, the breadcrumb, the options menu, the add-task flow and the plan view. Every
 * step that changes the screen ends with AppDriver.idle(), so posted work and fragment
 * transactions finish before the next lookup reads views. Columns are found by fragment tag inside
 * the location path fragment. Plan gestures map plan pixels to view coordinates through the plan's
 * transformation matrix and then dispatch synthetic MotionEvents to that view.
 */
package com.dalrerix.fieldview.location;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.AppDriver;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.fragment.AddPoiFragment;
import com.dalrerix.fieldview.fragment.task.TaskDetailsFragment;
import com.dalrerix.fieldview.fragment.task.TaskTabFragment;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.model.TaskType;
import com.dalrerix.fieldview.plan.MarkersOverlay;
import com.dalrerix.fieldview.view.zellige.TiledImageView;
import com.dalrerix.fieldview.view.zellige.deepzoom.Overlay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What a person sees and touches on the main screen: location columns, breadcrumb, plan, menu. */
final class LocationScreen {

    /**
     * Every lookup and action goes through this activity; the helper holds no other state.
     */
    final LocationActivity main;

    LocationScreen(LocationActivity main) {
        this.main = main;
    }

    static LocationScreen signIn() {
        return new LocationScreen(AppDriver.signIn());
    }

    /**
     * Returns null when no child fragment carries the tag for that depth. For example, column(2)
     * looks up "location_2". When a fragment is found, its view is assumed to be created.
     */
    ListView column(int depth) {
        Fragment f = main.getLocationPathFragment().getChildFragmentManager().findFragmentByTag("location_" + depth);
        return f == null ? null : (ListView) f.getView().findViewById(android.R.id.list);
    }

    /**
     * Reads only the rows currently laid out (getChildCount), not every adapter item. A row whose
     * text2 view is visible gets its counts in brackets, so "Building A" with counts "3" becomes
     * "Building A (3)"; a missing or hidden text2 leaves the plain text.
     */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView counts = row.findViewById(android.R.id.text2);
            String text = ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
            rows.add(counts != null && counts.getVisibility() == View.VISIBLE ? text + " (" + counts.getText() + ")" : text);
        }
        return rows;
    }

    /**
     * Scans adapter positions and clicks the first item that is a Location with exactly this
     * description. Items of other types are skipped. If nothing matches, it throws an
     * AssertionError naming the description.
     */
    static void tap(ListView list, String description) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Location && description.equals(((Location) item).getDescription())) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no row " + description);
    }

    void tapRow(int position) {
        // Unlike tap, this targets whatever list the current detail fragment shows, by position
        // alone.
        ListView list = main.getCurrentDetailFragment().getView().findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        AppDriver.idle();
    }

    List<String> breadcrumb() {
        ViewGroup crumbs = main.findViewById(R.id.breadcrumb_layout);
        List<String> items = new ArrayList<>();
        // Crumb texts sit at the even child indexes, and the step of 2 skips the odd-index
        // children between them. With three crumbs, children 0, 2 and 4 are read.
        for (int i = 0; i < crumbs.getChildCount(); i += 2) {
            items.add(((TextView) crumbs.getChildAt(i)).getText().toString());
        }
        return items;
    }

    void tapBreadcrumb(String text) {
        ViewGroup crumbs = main.findViewById(R.id.breadcrumb_layout);
        // The first crumb whose text equals the given text is clicked. A missing crumb ends in an
        // AssertionError.
        for (int i = 0; i < crumbs.getChildCount(); i += 2) {
            if (text.equals(((TextView) crumbs.getChildAt(i)).getText().toString())) {
                crumbs.getChildAt(i).performClick();
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no crumb " + text);
    }

    /** Down the tree from the top: Riverside Offices is open after sign-in. */
    void open(String... path) {
        for (int i = 0; i < path.length; i++) {
            // Path element i is tapped in column i + 1. Because each tap idles first, the next
            // column's fragment exists before column() looks it up.
            tap(column(i + 1), path[i]);
        }
    }

    void menu(int itemId) {
        // Robolectric's activity shadow delivers the click as if the options menu item were
        // chosen.
        shadowOf(main).clickMenuItem(itemId);
        AppDriver.idle();
    }

    void planTab() {
        // Tab index 1 is taken as the plan tab, so this depends on the order in which the action
        // bar tabs are added.
        main.getActionBar().getTabAt(1).select();
        AppDriver.idle();
    }

    TiledImageView plan() {
        return main.getPlanFragment().getView().findViewById(R.id.plan_surface_view);
    }

    MarkersOverlay markers() {
        // Returns the first MarkersOverlay among the plan's overlays.
        for (Overlay overlay : plan().getOverlays()) {
            if (overlay instanceof MarkersOverlay) {
                return (MarkersOverlay) overlay;
            }
        }
        throw new AssertionError("no markers on the plan");
    }

    /** Add, Task, then the task type by name: the new task's tabs show. */
    TaskTabFragment addTask(String type) {
        menu(R.id.action_add_task);
        // After the menu step, the detail pane lists the add choices, and the task row sits at the
        // position the fragment publishes.
        tapRow(AddPoiFragment.POSITION_TASK);
        ListView types = main.getCurrentDetailFragment().getView().findViewById(android.R.id.list);
        for (int i = 0; i < types.getCount(); i++) {
            // The detail pane has now been replaced by the task type list, so every item is cast
            // to TaskType.
            if (type.equals(((TaskType) types.getItemAtPosition(i)).getDescription())) {
                tapRow(i);
                // The cast fails with ClassCastException if tapping the type did not leave a
                // TaskTabFragment in the detail pane.
                return (TaskTabFragment) main.getCurrentDetailFragment();
            }
        }
        throw new AssertionError("no task type " + type);
    }

    TaskDetailsFragment details(TaskTabFragment tabs) {
        ((TabHost) tabs.getView().findViewById(android.R.id.tabhost)).setCurrentTabByTag(TaskTabFragment.TAB_TAG_DETAILS);
        // The details child fragment is only attached once the tab change has run, so the lookup
        // by the same tag must come after idling.
        AppDriver.idle();
        return (TaskDetailsFragment) tabs.getChildFragmentManager().findFragmentByTag(TaskTabFragment.TAB_TAG_DETAILS);
    }

    /** Where a plan pixel shows in the plan view. */
    float[] onScreen(float x, float y) {
        float[] point = {x, y};
        Matrix matrix = plan().getTransformationMatrix();
        // mapPoints writes into the array in place. With a scale of 0.5 and a translation of 10,
        // the plan pixel (100, 40) becomes (60, 30).
        matrix.mapPoints(point);
        return point;
    }

    /** The colour the plan view shows at a plan pixel moved by (dx, dy) screen pixels. */
    int pixel(float x, float y, int dx, int dy) {
        float[] at = onScreen(x, y);
        // The mapped coordinates are truncated toward zero before the offset is added. For
        // example, 60.7 with dx = 2 reads column 62 of the view's snapshot bitmap.
        return plan().getSnapshot().getPixel((int) at[0] + dx, (int) at[1] + dy);
    }

    void touch(int action, float[] at, long downTime) {
        // Every event of one gesture shares the same downTime, while the event time is the current
        // uptime. The final 0 is the meta state.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        plan().dispatchTouchEvent(event);
        // The event goes back to the MotionEvent pool after dispatch, so it must not be kept.
        event.recycle();
    }

    /** A single tap, confirmed once the double-tap time has passed. */
    void tapPlan(float[] at) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, at, down);
        touch(MotionEvent.ACTION_UP, at, down);
        // Advancing the main looper clock by 400 ms runs the delayed single-tap confirmation that
        // a gesture detector posts after an up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        AppDriver.idle();
    }

    void drag(float[] from, float[] to) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, from, down);
        // Two moves are sent, the first at the midpoint. A drag from (0, 0) to (100, 40) passes
        // through (50, 20).
        touch(MotionEvent.ACTION_MOVE, new float[]{(from[0] + to[0]) / 2, (from[1] + to[1]) / 2}, down);
        touch(MotionEvent.ACTION_MOVE, to, down);
        touch(MotionEvent.ACTION_UP, to, down);
        AppDriver.idle();
    }
}
