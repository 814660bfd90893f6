/*
 * Base class for Robolectric tests that act on the signed-in main screen as a user would: walking
 * the location columns, opening a location's summary rows and forms, using menus, choosing
 * workflow states and clicking rows by their text. Subclasses set main before calling any instance
 * step. Rows are matched through label, which reads a description, comments or document name by
 * reflection. The project database is opened directly to set data up and to read back what the
 * screens saved.
 */
package com.dalrerix.fieldview.task;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.dalrerix.fieldview.AppDriver;
import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.fragment.location.LocationListFragment;
import com.dalrerix.fieldview.util.file.BaseFileStructure;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** What a person does on the main screen, for the task, attachment and asset jobs. */
public abstract class Steps {

    /**
     * Set by each subclass test before any instance step runs; every non-static step reads it.
     */
    protected LocationActivity main;

    /** Walks down the location tree by the names in its columns. */
    protected void goTo(String... names) {
        // Each name is searched for in all location columns; with no break, a name found in
        // several columns resolves to the last one scanned.
        for (String name : names) {
            ListView column = null;
            for (Fragment tier : main.getLocationPathFragment().getChildFragmentManager().getFragments()) {
                if (tier instanceof LocationListFragment && indexOf(((ListFragment) tier).getListView(), name) >= 0) {
                    column = ((ListFragment) tier).getListView();
                }
            }
            if (column == null) {
                throw new AssertionError("no location " + name);
            }
            click(column, name);
        }
    }

    /** The location's summary, then one of its rows (tasks, forms, processes, assets). */
    protected Fragment summary(int rowId) {
        // The summary is opened first so the row id is found in it; the row's click replaces the
        // detail fragment, and the new one is returned.
        menu(R.id.action_view_summary);
        main.getCurrentDetailFragment().getView().findViewById(rowId).performClick();
        AppDriver.idle();
        return main.getCurrentDetailFragment();
    }

    /** A form of the location's summary, opened in front of the main screen. */
    protected FormActivity openForm(String title) {
        click(list(summary(R.id.location_summary_form)), title);
        Intent intent = AppDriver.next(main, FormActivity.class);
        // The main screen is paused by reflection, as when another activity comes to the front,
        // before the form activity is started from the captured intent.
        ReflectionHelpers.callInstanceMethod(main, "performPause");
        return AppDriver.start(intent, FormActivity.class);
    }

    protected void menu(int itemId) {
        main.onOptionsItemSelected(new RoboMenuItem(itemId));
        AppDriver.idle();
    }

    protected static void menu(Fragment fragment, int itemId) {
        fragment.onOptionsItemSelected(new RoboMenuItem(itemId));
        AppDriver.idle();
    }

    protected Fragment detail() {
        return main.getCurrentDetailFragment();
    }

    protected static <T extends View> T view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    protected static ListView list(Fragment fragment) {
        return view(fragment, android.R.id.list);
    }

    /** What a row shows. */
    public static String label(Object item) {
        // Getters are tried in this order; the first the item's class has wins, and a call that
        // throws also falls through to the next. Values are trimmed so padded text still matches,
        // and an item with none of them is shown by its toString.
        for (String getter : new String[]{"getDescription", "getComments", "getDocumentName"}) {
            try {
                return String.valueOf(item.getClass().getMethod(getter).invoke(item)).trim();
            } catch (ReflectiveOperationException e) {
                // another kind of item
            }
        }
        return String.valueOf(item);
    }

    protected static List<String> labels(AdapterView<?> list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            labels.add(label(list.getItemAtPosition(i)));
        }
        return labels;
    }

    private static int indexOf(AdapterView<?> list, String label) {
        return labels(list).indexOf(label);
    }

    protected static void click(AdapterView<?> list, String label) {
        int i = indexOf(list, label);
        if (i < 0) {
            throw new AssertionError("no row " + label + " in " + labels(list));
        }
        // The row's view is passed along with its position and id, so listeners that read the
        // clicked view get it.
        list.performItemClick(row(list, label), i, list.getItemIdAtPosition(i));
        AppDriver.idle();
    }

    protected static View row(AdapterView<?> list, String label) {
        // Child views exist only for laid-out rows, so the adapter position is shifted by the
        // first visible position.
        return list.getChildAt(indexOf(list, label) - list.getFirstVisiblePosition());
    }

    /** Chooses a state in a workflow widget, whose spinner shows once the states load. */
    protected static void chooseState(View workflowWidget, String state) {
        ViewGroup widget = (ViewGroup) workflowWidget;
        for (int i = 0; i < widget.getChildCount(); i++) {
            // Only the first Spinner among the widget's direct children is used, and its items are
            // matched by the same label rules as list rows.
            if (widget.getChildAt(i) instanceof Spinner) {
                ((Spinner) widget.getChildAt(i)).setSelection(indexOf((Spinner) widget.getChildAt(i), state));
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("the workflow states did not load");
    }

    private static SQLiteDatabase database(int flags) {
        String path = P2D2Sync.getInstance().getContainer().Resolve(BaseFileStructure.class).getDatabaseFilePath();
        return SQLiteDatabase.openDatabase(path, null, flags);
    }

    /** Sets the scene in the project database. */
    protected static void execute(String sql, Object... args) {
        // Each call opens and closes its own connection on the database file resolved for the
        // current project.
        try (SQLiteDatabase db = database(SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL(sql, args);
        }
    }

    /** What is saved, read from the project database, one "a|b|c" string a row. */
    protected static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        try (SQLiteDatabase db = database(SQLiteDatabase.OPEN_READONLY); Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                // Columns are read as strings and joined with bars, a null showing as the word
                // null; Description and PackageID give, for example, Cracked tile at the main
                // door|3.
                StringBuilder row = new StringBuilder(String.valueOf(cursor.getString(0)));
                for (int i = 1; i < cursor.getColumnCount(); i++) {
                    row.append('|').append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
