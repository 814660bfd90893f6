/*
 * Tests the asset jobs of a location with helpers and the main field inherited from Steps. Before
 * each test the user signs in and goes to the reception room of Building A. The tests list and
 * save an asset, checking the audit log with SQL, and return to the asset after a form is copied
 * to the clipboard. They also cancel a task started from the asset's overlay and pick an asset as
 * a form answer.
 */
package com.dalrerix.fieldview.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrerix.fieldview.AppDriver;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.fragment.AssetListBasicFragment;
import com.dalrerix.fieldview.fragment.ClipboardFragment;
import com.dalrerix.fieldview.fragment.TaskTypeListFragment;
import com.dalrerix.fieldview.fragment.form.FormQuestionFragment;
import com.dalrerix.fieldview.task.Steps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssetJobsTest extends Steps {

    @Before
    public void signIn() {
        main = AppDriver.signIn();
        // The before method runs for each test, so every test starts signed in on this room.
        goTo("Building A", "Ground Floor", "Room G01 - Reception");
    }

    @Test
    public void listsTheAssetsOfALocationAndSavesOneWithItsAuditLog() {
        Fragment assets = summary(R.id.location_summary_asset);
        // The room lists exactly one asset, by its label.
        assertEquals(List.of("Fire Extinguisher FE-01"), labels(list(assets)));
        click(list(assets), "Fire Extinguisher FE-01");
        Spinner person = view(detail(), R.id.asset_details_person_responsible);
        // The spinner's selected row shows the responsible person in its text1 view.
        assertEquals("Alice Archer", ((TextView) person.getSelectedView().findViewById(android.R.id.text1)).getText().toString());
        EditText model = view(detail(), R.id.asset_details_model);
        assertEquals("CO2-5KG", model.getText().toString());
        model.setText("CO2-6KG");
        menu(detail(), R.id.action_save);

        assertEquals("Asset saved", ShadowToast.getTextOfLatestToast());
        // After the save, the detail pane is back on the fragment tagged asset_list.
        assertEquals("asset_list", detail().getTag());
        // Header and detail audit rows join on AuditLogID. Only the model number change to CO2-6KG
        // for owner 20 is kept, so the single row expected carries the action text and the old
        // value CO2-5KG.
        assertEquals(List.of("edit element|CO2-5KG"), rows("SELECT l.ActionDesc, d.OldData FROM tbl_LOG_AuditLog l JOIN tbl_LOG_AuditLogDetail d"
                + " USING (AuditLogID) WHERE l.OwnerID = '20' AND d.FieldName = 'ElementModelNo' AND d.NewData = 'CO2-6KG'"));
    }

    @Test
    public void showsTheAssetAgainOnBackFromTheClipboard() {
        click(list(summary(R.id.location_summary_asset)), "Fire Extinguisher FE-01");
        // My work, its form copied to the clipboard: back on the main screen the clipboard shows.
        main.getActionBar().setSelectedNavigationItem(2);
        AppDriver.idle();
        RecyclerView work = main.getWorkViewFragment().GetRecyclerView();
        // Clicks each work row whose text1 reads Site Inspection.
        for (int i = 0; i < work.getChildCount(); i++) {
            if ("Site Inspection".contentEquals(((TextView) work.getChildAt(i).findViewById(android.R.id.text1)).getText())) {
                work.getChildAt(i).performClick();
            }
        }
        // The test takes the started intent, pauses main by hand and builds the form itself, since
        // starting a screen does not run it here.
        Intent intent = AppDriver.next(main, FormActivity.class);
        // performPause is called by reflection because no activity controller is held for main.
        ReflectionHelpers.callInstanceMethod(main, "performPause");
        FormActivity form = AppDriver.start(intent, FormActivity.class);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_form_copy_to_clipboard));
        AppDriver.idle();
        // Hands the form's result code and result intent back to main, as a finished child screen
        // would.
        shadowOf(main).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // Resumes main by reflection with these two arguments. Only after this does the detail
        // pane show the clipboard.
        ReflectionHelpers.callInstanceMethod(main, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        AppDriver.idle();
        assertTrue(detail() instanceof ClipboardFragment);

        main.onBackPressed();
        AppDriver.idle();
        // Back from the clipboard shows the asset opened before, its model unchanged at CO2-5KG.
        assertEquals("CO2-5KG", ((EditText) view(detail(), R.id.asset_details_model)).getText().toString());
    }

    @Test
    public void cancelsATaskForAnAssetFromTheOverlay() {
        Fragment assets = summary(R.id.location_summary_asset);
        menu(assets, 1);
        // The row's action icon opens the dialog tagged attachment_dialog_fragment, whose child
        // fragment tagged actions holds the task add button.
        row(list(assets), "Fire Extinguisher FE-01").findViewById(R.id.icon_action).performClick();
        AppDriver.idle();
        Fragment actions = main.getSupportFragmentManager().findFragmentByTag("attachment_dialog_fragment")
                .getChildFragmentManager().findFragmentByTag("actions");
        view(actions, R.id.task_add).performClick();
        AppDriver.idle();
        // Accepts the alert that task_add brings up, after which the detail pane shows the task
        // type list.
        AppDriver.pressOk();
        assertTrue(detail() instanceof TaskTypeListFragment);

        main.findViewById(R.id.location_blocker_overlay_cancel).performClick();
        AppDriver.idle();
        // Cancel on the overlay hides it and puts the asset list back in the detail pane.
        assertEquals(View.GONE, main.findViewById(R.id.location_blocker_overlay).getVisibility());
        assertEquals("asset_list", detail().getTag());
    }

    /** The asset question's text box (page 2 of the site inspection) opens the selection dialog: its asset list. */
    private static ListView assetDialog(FormActivity form) {
        // The answer view of the question tagged form_element:122 nests its text box. The loop
        // goes down through first children until it reaches an EditText.
        View box = ((FormQuestionFragment) form.getSupportFragmentManager().findFragmentByTag("form_element:122")).getAnswer().getView();
        while (!(box instanceof EditText)) {
            box = ((ViewGroup) box).getChildAt(0);
        }
        box.performClick();
        AppDriver.idle();
        // Returns the list of the first AssetListBasicFragment among the children of the
        // location_selection_dialog, and fails the test when there is none.
        for (Fragment child : form.getSupportFragmentManager().findFragmentByTag("location_selection_dialog").getChildFragmentManager().getFragments()) {
            if (child instanceof AssetListBasicFragment) {
                return ((ListFragment) child).getListView();
            }
        }
        throw new AssertionError("no asset list in the dialog");
    }

    @Test
    public void picksAnAssetAsAFormAnswer() {
        FormActivity form = openForm("Site Inspection");
        // button2 moves the form on to the page that holds question 122.
        form.findViewById(R.id.button2).performClick();
        AppDriver.idle();

        // The dialog opens on the form's room and lists its assets.
        click(assetDialog(form), "Fire Extinguisher FE-01");
        // Picking the asset stores its label as AnswerText and 20 as AnswerValue for form F1.1,
        // question 122.
        assertEquals(List.of("Fire Extinguisher FE-01|20"), rows("SELECT AnswerText, AnswerValue FROM tbl_FRM_FormAnswer"
                + " WHERE FormID = 'F1.1' AND FormTemplateID = 122"));

        // Opened again, it shows the room of the answer's asset, that asset checked.
        ListView again = assetDialog(form);
        // getCheckedItemPosition gives the checked row, and its label must be the asset picked
        // before.
        assertEquals("Fire Extinguisher FE-01", label(again.getItemAtPosition(again.getCheckedItemPosition())));
    }
}
