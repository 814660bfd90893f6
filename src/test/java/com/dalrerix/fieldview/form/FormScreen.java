/*
 * Test helpers that drive the form job as a person would: walking location lists, adding a form
 * through the add menu and the form type and template lists, reopening a form from the location
 * summary, and answering questions by template id. Question views are reached through the form's
 * fragment manager under "form_element:" tags, then searched depth first for the widget type
 * needed. Starting and closing the form screen follows the device lifecycle: the main screen
 * pauses before the form starts and gets its result before it resumes. Each step ends in
 * AppDriver.idle.
 */
package com.dalrerix.fieldview.form;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.dalrerix.fieldview.AppDriver;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.fragment.AddPoiFragment;
import com.dalrerix.fieldview.fragment.FormTemplateListFragment;
import com.dalrerix.fieldview.fragment.FormTypeListFragment;
import com.dalrerix.fieldview.fragment.LocationPathFragment;
import com.dalrerix.fieldview.fragment.POIListFragment;
import com.dalrerix.fieldview.fragment.form.FormQuestionFragment;
import com.dalrerix.fieldview.fragment.location.LocationListFragment;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.view.DatePickerEditText;
import com.dalrerix.fieldview.view.FilterableSpinner;
import com.dalrerix.fieldview.view.TimePickerEditText;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/** Drives the form screens as a person does: locations, the add menu, form lists, answers. */
final class FormScreen {

    /** Walks down the location lists of the main screen (picker null) or of a picker. */
    static void goTo(FragmentActivity screen, Fragment picker, String... names) {
        // Each name is matched in the LocationListFragments of the picker, or of the main screen's
        // path fragment when picker is null.
        for (String name : names) {
            boolean found = false;
            Fragment lists = picker != null ? picker : fragment(screen, LocationPathFragment.class);
            for (Fragment list : lists.getChildFragmentManager().getFragments()) {
                // The short-circuit skips clickRow once a list has had the row, so one name clicks
                // at most one row. required is false, so a miss in one list moves on to the next.
                found = found || (list instanceof LocationListFragment && clickRow((ListFragment) list, name, false));
            }
            if (!found) {
                throw new AssertionError("no location " + name);
            }
        }
    }

    /**
     * Matches a row whose shown text equals the text or ends with " - " plus it, so "Reception"
     * finds "Room G01 - Reception". Location rows show their description and other rows their
     * String.valueOf. The first match is clicked and true is returned. A miss throws when required
     * is true and otherwise returns false.
     */
    static boolean clickRow(ListFragment fragment, String text, boolean required) {
        ListView list = fragment.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            String shown = item instanceof Location ? ((Location) item).getDescription() : String.valueOf(item);
            if (text.equals(shown) || shown.endsWith(" - " + text)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                AppDriver.idle();
                return true;
            }
        }
        if (required) {
            throw new AssertionError("no row " + text);
        }
        return false;
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // First fragment of the type in the activity's manager; get throws NoSuchElementException
        // if there is none.
        return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast).findFirst().get();
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Fails with a NullPointerException naming the tag when no fragment is shown under it.
        return (DialogFragment) Objects.requireNonNull(activity.getSupportFragmentManager().findFragmentByTag(tag), tag);
    }

    static FormActivity addForm(LocationActivity main, String formType, String template) {
        menu(main, R.id.action_add_task);
        // Picks the form entry of the add list by its position constant. The view passed is null,
        // so the list's listener must not need the row view.
        fragment(main, AddPoiFragment.class).getListView().performItemClick(null, AddPoiFragment.POSITION_FORM, 0);
        AppDriver.idle();
        clickRow(fragment(main, FormTypeListFragment.class), formType, true);
        clickRow(fragment(main, FormTemplateListFragment.class), template, true);
        return show(main);
    }

    static FormActivity openForm(LocationActivity main, String title) {
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag("poi_list_fragment");
        // The form list is opened only when the POI list is missing or hidden. It is reached
        // through the summary, which is opened first when its form row is not yet in the layout.
        if (shown == null || !shown.isVisible()) {
            if (main.findViewById(R.id.location_summary_form) == null) {
                menu(main, R.id.action_view_summary);
            }
            click(main.findViewById(R.id.location_summary_form));
        }
        clickRow(fragment(main, POIListFragment.class), title, true);
        return show(main);
    }

    /** The form screen the main screen started, in front of it: the main screen pauses. */
    static FormActivity show(LocationActivity main) {
        // The Intent is taken first. performPause then runs by reflection, so the main screen is
        // paused when the form starts.
        Intent intent = AppDriver.next(main, FormActivity.class);
        ReflectionHelpers.callInstanceMethod(main, "performPause");
        FormActivity form = AppDriver.start(intent, FormActivity.class);
        ViewGroup elements = form.findViewById(R.id.form_element_container);
        // Waits up to 40 idle rounds for the first question views to be added; the form is
        // returned either way.
        for (int i = 0; i < 40 && elements.getChildCount() == 0; i++) {
            AppDriver.idle();
        }
        return form;
    }

    /** Closes the form; its result goes back to the main screen, which resumes. */
    static void close(FormActivity form, LocationActivity main) {
        menu(form, R.id.action_form_done);
        // receiveResult passes the form's result to the main screen as onActivityResult would.
        // performResume then resumes it with false and "back".
        shadowOf(main).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        ReflectionHelpers.callInstanceMethod(main, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        AppDriver.idle();
    }

    static void menu(android.app.Activity activity, int itemId) {
        activity.onOptionsItemSelected(new RoboMenuItem(itemId));
        AppDriver.idle();
    }

    static Fragment element(FormActivity form, long templateId) {
        // Questions on another page have no fragment under their tag, so this fails with "not on
        // the page"; nextPage is needed first.
        return Objects.requireNonNull(form.getSupportFragmentManager().findFragmentByTag("form_element:" + templateId), "not on the page");
    }

    static View answer(FormActivity form, long templateId) {
        // The question fragment's answer view holds the input widgets that the helpers search.
        return ((FormQuestionFragment) element(form, templateId)).getAnswer().getView();
    }

    static void click(View view) {
        view.performClick();
        AppDriver.idle();
    }

    static void nextPage(FormActivity form) {
        click(form.findViewById(R.id.button2));
    }

    /** Types into the question's text field and leaves it, as a person moving on does. */
    static void type(FormActivity form, long templateId, String text) {
        EditText edit = find(answer(form, templateId), EditText.class);
        // Focus is taken first and cleared afterwards, so the typed text goes through the same
        // focus change as a person's edit.
        edit.requestFocus();
        edit.setText(text);
        form.clearFocus();
        AppDriver.idle();
    }

    static String text(FormActivity form, long templateId) {
        // Reads the first TextView inside the answer; an EditText is a TextView, so typed answers
        // read back as well.
        return find(answer(form, templateId), TextView.class).getText().toString();
    }

    static void pickDate(FormActivity form, long templateId, int year, int month, int day) {
        click(find(answer(form, templateId), DatePickerEditText.class));
        DatePickerDialog picker = (DatePickerDialog) dialog(form, "date_picker_dialog_fragment").getDialog();
        // updateDate takes a zero-based month, as DatePickerDialog does.
        picker.updateDate(year, month, day);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static String date(FormActivity form, long templateId) {
        // Reads the date back in the database date format, year-month-day, as the test compares
        // it.
        return find(answer(form, templateId), DatePickerEditText.class).getDateText(DateTimeUtil.getDatabaseDateFormat());
    }

    static void pickTime(FormActivity form, long templateId, int hour, int minute) {
        click(find(answer(form, templateId), TimePickerEditText.class));
        TimePickerDialog picker = (TimePickerDialog) dialog(form, "time_picker_dialog_fragment").getDialog();
        // updateTime sets the hour and minute before the positive button stores them.
        picker.updateTime(hour, minute);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static void choose(FormActivity form, long templateId, String text) {
        FilterableSpinner spinner = find(answer(form, templateId), FilterableSpinner.class);
        // showAll fills the filtered list, so every option can be matched by its String.valueOf.
        spinner.showAll();
        AppDriver.idle();
        List<?> rows = ((FilterableSpinner.FilterableSpinnerAdapter<?>) spinner.getAdapter()).getFilteredList();
        int row = rows.stream().map(String::valueOf).toList().indexOf(text);
        // Calls the item click listener directly with the row index as both position and id, and
        // no views.
        spinner.getOnItemClickListener().onItemClick(null, null, row, row);
        AppDriver.idle();
    }

    static void sign(FragmentActivity form) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the pad is laid out and scrolled to
        AppDriver.idle();
        AlertDialog dialog = (AlertDialog) dialog(form, "signature_dialog_fragment").getDialog();
        View pad = dialog.findViewById(R.id.signature_drawing_view);
        long now = SystemClock.uptimeMillis();
        // Draws one stroke from (10,10) through (60,40) to (90,50), 10 ms apart, so the pad has
        // marks before OK is pressed.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 90, 50, 0));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static String alertMessage() {
        // Message text of the latest AlertDialog, read from android.R.id.message.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static boolean shown(View root, int id) {
        // The id must exist under root.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** What the text fields in the view show. */
    static List<String> texts(View view) {
        // Collects each EditText under the view in depth-first order, starting with the view
        // itself.
        return findAll(view, EditText.class, new ArrayList<>()).stream().map(edit -> edit.getText().toString()).toList();
    }

    static <T extends View> T find(View view, Class<T> type) {
        List<T> all = findAll(view, type, new ArrayList<>());
        // Returns the first match in depth-first order, or null when there is none.
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Adds the view when it is of the type, then recurses into each child of a ViewGroup in order,
     * so a parent comes before its children. The list passed in is filled and returned.
     */
    static <T extends View> List<T> findAll(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            findAll(((ViewGroup) view).getChildAt(i), type, into);
        }
        return into;
    }
}
