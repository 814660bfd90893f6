/*
 * Checks copy, cut and paste through the clipboard of the location screen. AppDriver signs in, and
 * DashboardScreen helpers drive the navigation, menus and lists. A task or a form is put on the
 * clipboard in Room G01 and pasted in Room G02. The tests then check the summary counts, the
 * task's element id read through TaskHandler, and the number of clipboard items left, read through
 * the content resolver. Each test signs in and sets main before calling the private helpers that
 * read it.
 */
package com.dalrerix.fieldview.dashboard;

import static com.dalrerix.fieldview.dashboard.DashboardScreen.click;
import static com.dalrerix.fieldview.dashboard.DashboardScreen.clickRow;
import static com.dalrerix.fieldview.dashboard.DashboardScreen.detailList;
import static com.dalrerix.fieldview.dashboard.DashboardScreen.menu;
import static com.dalrerix.fieldview.dashboard.DashboardScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.dalrerix.fieldview.AppDriver;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.database.TaskHandler;
import com.dalrerix.fieldview.fragment.ClipboardFragment;
import com.dalrerix.fieldview.model.ClipboardItem;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClipboardJobTest {

    /**
     * Set by each test; putOnClipboard, pasteOn and clipboardSize read it, so it must be set
     * first.
     */
    private LocationActivity main;

    @Test
    public void aCopiedTaskIsPastedOnAnotherLocation() {
        main = AppDriver.signIn();
        putOnClipboard(R.id.action_copy_to_clipboard);
        // A copy is confirmed by this toast.
        assertEquals(main.getString(R.string.clipboard_task_added), ShadowToast.getTextOfLatestToast());
        pasteOn("Room G02", "Cracked floor tile at entrance");
        shadowOf(main).clickMenuItem(R.id.action_save);
        AppDriver.idle();

        menu(main, R.id.action_view_summary);
        // T1.2, T1.3 and the pasted copy; T1.1 stays, and so does the copy on the clipboard.
        assertEquals("1 / 3", text(main.findViewById(R.id.location_summary_task), android.R.id.text2));
        click(main.findViewById(R.id.location_summary_task));
        assertTrue(DashboardScreen.rows(main).contains("Cracked floor tile at entrance;"));
        // After a copy, T1.1 keeps element id 4. After a cut it has 5, the id the pasted form has
        // on Room G02.
        assertEquals(4, new TaskHandler(main).get("T1.1").getElementId());
        // Copying leaves the item on the clipboard; the cut test expects 0.
        assertEquals(1, clipboardSize());
    }

    @Test
    public void aCutTaskMovesAndLeavesTheClipboard() {
        main = AppDriver.signIn();
        putOnClipboard(R.id.action_cut_to_clipboard);
        pasteOn("Room G02", "Cracked floor tile at entrance");
        shadowOf(main).clickMenuItem(R.id.action_save);
        AppDriver.idle();

        assertEquals(5, new TaskHandler(main).get("T1.1").getElementId());
        assertEquals(0, clipboardSize());
    }

    @Test
    public void aCopiedFormIsPastedOnAnotherLocation() {
        main = AppDriver.signIn();
        DashboardScreen.open(main, "Building A", "Ground Floor", "Room G01");
        menu(main, R.id.action_view_summary);
        click(main.findViewById(R.id.location_summary_form));
        clickRow(detailList(main), 0);
        FormActivity form = DashboardScreen.form(main);
        menu(form, R.id.action_form_copy_to_clipboard);
        // DashboardScreen.back returns from the form to main with its result.
        DashboardScreen.back(main, form);
        // Back on the location screen the clipboard shows.
        assertTrue(main.getCurrentDetailFragment() instanceof ClipboardFragment);

        pasteOn("Room G02", "Site Inspection");
        FormActivity copy = DashboardScreen.form(main);
        // The pasted form opens on Room G02, element id 5.
        assertEquals(5, copy.getForm().getElementId());
        menu(copy, R.id.action_form_done);
        DashboardScreen.back(main, copy);
        // Tasks, forms (F1.2 and the copy), assets.
        assertEquals("2 2 3", DashboardScreen.counts(main, "Room G02"));
    }

    /** Room G01's tasks, the first defect's own screen, then its menu. */
    private void putOnClipboard(int menuItemId) {
        DashboardScreen.open(main, "Building A", "Ground Floor", "Room G01");
        menu(main, R.id.action_view_summary);
        click(main.findViewById(R.id.location_summary_task));
        ListView tasks = detailList(main);
        for (int i = 0; i < tasks.getCount(); i++) {
            // Matches rows by String.valueOf of their item and clicks every match.
            if ("Cracked floor tile at entrance".equals(String.valueOf(tasks.getItemAtPosition(i)))) {
                clickRow(tasks, i);
            }
        }
        // The assertion fails when the menu item is not handled on this screen.
        assertTrue(shadowOf(main).clickMenuItem(menuItemId));
        AppDriver.idle();
    }

    /** The clipboard on another room and its item there. */
    private void pasteOn(String room, String item) {
        DashboardScreen.open(main, room);
        // The clipboard may already be showing, as after returning from the form copy, so the menu
        // is used only when it isn't.
        if (!(main.getCurrentDetailFragment() instanceof ClipboardFragment)) {
            menu(main, R.id.action_clipboard);
        }
        // The first row must be the expected item before it is clicked to paste.
        assertEquals(item, text(detailList(main).getChildAt(0), android.R.id.text1));
        clickRow(detailList(main), 0);
    }

    private int clipboardSize() {
        // Counts the clipboard items by querying the clipboard list URI through TypedResolver.
        return new TypedResolver(main.getContentResolver()).query(Uris.CLIPBOARD_ITEM_LIST, ClipboardItem.class).size();
    }
}
