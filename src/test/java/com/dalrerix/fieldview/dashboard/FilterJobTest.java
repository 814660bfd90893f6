/*
 * Robolectric tests of filtering from the main screen's filter dialog. One test checks that a
 * filter narrows location counts and detail lists. Another creates a filter tile, then renames,
 * edits, reorders and deletes tiles on the dashboard and reads them back from the content
 * provider. A third checks that a tile with no options or no name is refused. Dialogs are reached
 * by the fragment tags in the constants, popup items are fired through the popup's listener, and
 * rows are reordered by a synthetic long-press drag.
 */
package com.dalrerix.fieldview.dashboard;

import static com.dalrerix.fieldview.dashboard.DashboardScreen.click;
import static com.dalrerix.fieldview.dashboard.DashboardScreen.counts;
import static com.dalrerix.fieldview.dashboard.DashboardScreen.dialog;
import static com.dalrerix.fieldview.dashboard.DashboardScreen.menu;
import static com.dalrerix.fieldview.dashboard.DashboardScreen.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.dalrerix.fieldview.AppDriver;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.DashboardActivity;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.database.FilterTileHandler;
import com.dalrerix.fieldview.model.FilterTile;
import com.dalrerix.fieldview.model.FilterTileDetail;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FilterJobTest {

    /**
     * Fragment tags of the filter dialog, the tile preview dialog and the tile sort dialog; dialog
     * looks each one up by its tag.
     */
    private static final String FILTER = "filter_dialog_fragment";
    private static final String PREVIEW = "filter_tile_preview_dialog_fragment";
    private static final String SORT = "filter_tile_sort_dialog_fragment";

    /**
     * Main screen of the running test; each test sets it before openFilter uses it.
     */
    private LocationActivity main;

    @Test
    public void aFilterNarrowsTheLocationTaskAndAssetLists() {
        main = AppDriver.signIn();
        DashboardScreen.open(main, "Building A", "Ground Floor");
        View filter = openFilter();
        select(filter.findViewById(R.id.filter_task_status), "Complete");
        // Toggles the asset part of the dialog, as openFilter did for the task part, before its
        // status spinner is set.
        click(filter.findViewById(R.id.filter_dialog_asset_toggle));
        select(filter.findViewById(R.id.filter_asset_status), "Defect Found");
        click(filter.findViewById(R.id.apply));

        assertEquals(R.drawable.ic_action_filter_on, DashboardScreen.filterIcon(main));
        // Room G01's tasks are open and its asset checked; in G02 T1.3 is complete, DB-1 faulty.
        assertEquals("0 0 0", counts(main, "Room G01"));
        assertEquals("1 0 1", counts(main, "Room G02"));
        // Opening Room G02 makes its summary the detail pane; tapping the task row then lists its
        // tasks under the filter.
        DashboardScreen.open(main, "Room G02");
        menu(main, R.id.action_view_summary);
        click(main.findViewById(R.id.location_summary_task));
        assertEquals("Leaking pipe under sink;", DashboardScreen.rows(main));
        // Back returns from the task list to the summary, so its asset row can be tapped.
        main.onBackPressed();
        AppDriver.idle();
        click(main.findViewById(R.id.location_summary_asset));
        assertEquals("Distribution Board DB-1;", DashboardScreen.rows(main));
    }

    @Test
    public void filterTilesAreAddedEditedSortedAndDeletedAndKept() {
        main = AppDriver.signIn();
        View filter = openFilter();
        select(filter.findViewById(R.id.filter_task_status), "Complete");
        // The task part's dashboard button opens a preview of a tile built from the dialog's
        // current selection.
        click(filter.findViewById(R.id.filter_dialog_task_dashboard));
        View preview = dialog(main, PREVIEW);
        // T1.3 and T1.4 are complete.
        assertEquals("2", DashboardScreen.text(preview, R.id.filter_tile_count));
        assertEquals("Complete tasks", DashboardScreen.text(preview, R.id.filter_tile_title_edit));
        click(preview.findViewById(R.id.save));
        assertEquals(main.getString(R.string.filter_tile_created_success), ShadowToast.getTextOfLatestToast());

        menu(main, R.id.action_dashboard);
        DashboardActivity dashboard = DashboardScreen.front(main, DashboardActivity.class);
        // The new tile comes after the two tiles already in the sample data.
        assertEquals("graph, Open defects=4, Draft forms=1, Complete tasks=2, ", DashboardScreen.tileTexts(dashboard));
        // Renames the Open defects tile through its overflow menu and the name dialog that
        // follows.
        overflow(dashboard, "Open defects", R.id.edit_name);
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nameDialog.findViewById(R.id.editText)).setText("Defects to do");
        click(nameDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Editing the filters reopens the filter dialog on the dashboard. Saving it returns to the
        // preview, and the preview's save stores the changed tile.
        overflow(dashboard, "Complete tasks", R.id.edit_filters);
        select(dialog(dashboard, FILTER).findViewById(R.id.filter_task_type), "Defect");
        click(dialog(dashboard, FILTER).findViewById(R.id.save));
        click(dialog(dashboard, PREVIEW).findViewById(R.id.save));
        menu(dashboard, R.id.action_dashboard_reorder);
        // Drags the child at index 1 of the sort dialog's list onto the child at index 3, then
        // saves the order.
        drag(dialog(dashboard, SORT).findViewById(R.id.list), 1, 3);
        click(dialog(dashboard, SORT).findViewById(R.id.save));
        overflow(dashboard, "Draft forms", R.id.delete);
        // pressOk confirms the delete prompt.
        AppDriver.pressOk();

        // The edited tile, now named after its added task type, comes before the renamed one, and
        // the Draft forms tile is gone.
        assertEquals("graph, Complete 'Defect' tasks=1, Defects to do=4, ", DashboardScreen.tileTexts(dashboard));
        // The same order is read back from storage through TypedResolver, so the reorder was
        // saved, not only shown.
        List<FilterTile> kept = new TypedResolver(main.getContentResolver())
                .query(FilterTileHandler.buildForReOrderList(1), FilterTile.class);
        assertEquals("Complete 'Defect' tasks", kept.get(0).getName());
        assertEquals("Defects to do", kept.get(1).getName());
        List<FilterTileDetail> details = new TypedResolver(main.getContentResolver())
                .query(FilterTileHandler.buildDetailsUri(kept.get(0).getFilterTileId()), FilterTileDetail.class);
        // The edited tile has two filter details; the second is the added task type, stored with
        // the value 1.
        assertEquals(2, details.size());
        assertEquals("Task Type=1", details.get(1).getFilterName() + "=" + details.get(1).getFilterValue());
        // The record under key "1.2" is still returned, with its deleted field set to 1.
        assertEquals(1, new FilterTileHandler(main).get("1.2").getDeleted());
    }

    @Test
    public void aTileNeedsFilterOptionsAndAName() {
        main = AppDriver.signIn();
        View filter = openFilter();
        // With no filter option chosen, the dashboard button only raises a toast, and no preview
        // dialog is added.
        click(filter.findViewById(R.id.filter_dialog_task_dashboard));
        assertEquals(main.getString(R.string.filter_please_select_dashboard_options), ShadowToast.getTextOfLatestToast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag(PREVIEW));

        select(filter.findViewById(R.id.filter_task_status), "Open");
        click(filter.findViewById(R.id.filter_dialog_task_dashboard));
        View preview = dialog(main, PREVIEW);
        ((EditText) preview.findViewById(R.id.filter_tile_title_edit)).setText(" ");
        click(preview.findViewById(R.id.save));
        assertEquals(main.getString(R.string.filter_tile_preview_name_empty), ShadowToast.getTextOfLatestToast());
        // The next sort order is still 3, so the refused tile took no place in the order.
        assertEquals(3, new FilterTileHandler(main).getNextSortOrder(1));
    }

    /**
     * Opens the filter dialog from the menu and toggles its task part, so the caller can use the
     * task spinners and the dashboard button.
     */
    private View openFilter() {
        menu(main, R.id.action_filter);
        View filter = dialog(main, FILTER);
        click(filter.findViewById(R.id.filter_dialog_task_toggle));
        return filter;
    }

    /**
     * Taps the tile's overflow button, then calls the latest popup menu's click listener directly
     * with the item of the given id. Idling lets the chosen action run.
     */
    private static void overflow(DashboardActivity dashboard, String tile, int itemId) {
        click(DashboardScreen.tile(dashboard, tile).findViewById(R.id.filter_tile_overflow));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        AppDriver.idle();
    }

    /** Presses on a row, holds it until the drag starts, moves it over another row and lets go. */
    private static void drag(android.view.ViewGroup list, int fromRow, int toRow) {
        View from = list.getChildAt(fromRow);
        View to = list.getChildAt(toRow);
        // All three events share the down time start; their own times of 700 and 800 ms fall after
        // the long-press wait.
        long start = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float toY = to.getTop() + to.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, from.getTop() + from.getHeight() / 2f, 0));
        // Runs the main looper 50 ms past the long-press timeout, so the long press that starts
        // the drag fires before the move.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
        // The move goes to the vertical centre of the target row at the list's horizontal centre,
        // and the up at the same point drops the row there.
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 700, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 800, MotionEvent.ACTION_UP, x, toY, 0));
        AppDriver.idle();
    }
}
