/*
 * Robolectric tests of the task screens, built on Steps: each signs in, walks to a location in the
 * sample project, acts on tasks, forms, process tasks or the work list, and checks both the screen
 * and the rows saved in the project database. Workflow states are read with STATE, which joins an
 * item's current workflow row to its template detail to get the state's name. New tasks are made
 * through the add-task menu, whose tabs offer a library, recent tasks and the details form. The
 * last test signs in as a viewer and checks a task opens read-only.
 */
package com.dalrerix.fieldview.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrerix.fieldview.AppDriver;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.activity.LoginActivity;
import com.dalrerix.fieldview.model.event.OnPoiWorkflowChangeEvent;
import com.dalrerix.fieldview.util.BusProvider;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest extends Steps {

    /**
     * Filled with the item table, its workflow table and a WHERE condition; tbl_TSK_Task,
     * tbl_WKF_WorkFlow and TaskID = 'T1.1' select the description of that task's current template
     * detail, which is the state name shown on screen.
     */
    private static final String STATE = "SELECT d.Description FROM %s t JOIN %s w ON w.WorkFlowID = t.CurrentWorkFlowID"
            + " JOIN tbl_WKF_WorkFlowTemplateDetail d ON d.WorkFlowTemplateDetailID = w.WorkFlowTemplateDetailID WHERE t.%s";

    private static String text(Fragment fragment, int id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }

    private ListView tasksOfRoomG01() {
        goTo("Building A", "Ground Floor", "Room G01 - Reception");
        return list(summary(R.id.location_summary_task));
    }

    @Test
    public void opensATaskAndSavesAChange() {
        main = AppDriver.signIn();
        // The task opens in the detail pane; saving the changed description must update its row
        // while keeping its package, and the list must show the new text.
        click(tasksOfRoomG01(), "Cracked floor tile at entrance");
        assertEquals("Defect", text(detail(), R.id.task_details_type));
        ((EditText) view(detail(), R.id.task_details_description)).setText("Cracked tile at the main door");
        menu(detail(), R.id.action_save);

        assertEquals("Task saved", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Cracked tile at the main door|3"), rows("SELECT Description, PackageID FROM tbl_TSK_Task WHERE TaskID = 'T1.1'"));
        assertEquals(true, labels(list(detail())).contains("Cracked tile at the main door"));
    }

    @Test
    public void changesATaskStateInTheList() {
        main = AppDriver.signIn();
        // The state is chosen in the row's own workflow spinner, without opening the task, and
        // must reach its workflow row.
        chooseState(row(tasksOfRoomG01(), "Cracked floor tile at entrance").findViewById(R.id.workflow), "In Progress");
        assertEquals(List.of("In Progress"), rows(String.format(STATE, "tbl_TSK_Task", "tbl_WKF_WorkFlow", "TaskID = 'T1.1'")));
    }

    @Test
    public void changesALocationStateFromItsSummary() {
        main = AppDriver.signIn();
        goTo("Building A", "Ground Floor", "Room G01 - Reception");
        menu(R.id.action_view_summary);
        chooseState(view(detail(), R.id.location_summary_workflow_widget), "Defect Found");
        assertEquals(List.of("Defect Found"), rows(String.format(STATE, "tbl_GEO_Element", "tbl_WKF_WorkFlow", "ElementID = 4")));
    }

    @Test
    public void keepsAFormStateWhenItsSignatureIsCancelled() {
        main = AppDriver.signIn();
        goTo("Building A", "Ground Floor", "Room G01 - Reception");
        // Choosing Approved raises the signature dialog; cancelling it with the negative button
        // must leave the form one workflow row and the Draft state.
        chooseState(row(list(summary(R.id.location_summary_form)), "Site Inspection").findViewById(R.id.workflow), "Approved");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertEquals(List.of("1.20"), rows("SELECT WorkFlowID FROM tbl_WKF_WorkFlow WHERE ParentID = 'F1.1'"));
        assertEquals(List.of("Draft"), rows(String.format(STATE, "tbl_FRM_Form", "tbl_WKF_WorkFlow", "FormID = 'F1.1'")));
    }

    /** Add, task, Defect: the new task's tabs. */
    private TabHost newDefect() {
        main = AppDriver.signIn();
        goTo("Building A", "Ground Floor", "Room G01 - Reception");
        menu(R.id.action_add_task);
        // The first row of the add-task list is clicked before the task type; the returned TabHost
        // holds the library, recent and details tabs, which tab finds by tag.
        list(detail()).performItemClick(list(detail()).getChildAt(0), 0, 0);
        AppDriver.idle();
        click(list(detail()), "Defect");
        return view(detail(), android.R.id.tabhost);
    }

    private Fragment tab(String tag) {
        return detail().getChildFragmentManager().findFragmentByTag(tag);
    }

    /** A target date from the details tab's picker, then save. */
    private void saveDetails() {
        // OK on the date picker accepts the date it opened with, filling the target date before
        // the save.
        view(tab("task_details"), R.id.task_details_target_date).performClick();
        AppDriver.idle();
        AppDriver.pressOk();
        menu(detail(), R.id.action_save);
        assertEquals("Task saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picksALibraryTaskIntoALocation() {
        TabHost tabs = newDefect();
        tabs.setCurrentTabByTag("task_library");
        AppDriver.idle();
        // Choosing a package limits the library to its tasks; picking one switches to the details
        // tab with its description filled in.
        click(view(tab("task_library"), R.id.library_package_list), "Electrical");
        ListView library = view(tab("task_library"), R.id.library_task_list);
        assertEquals(List.of("Test smoke detector"), labels(library));
        click(library, "Test smoke detector");

        assertEquals("task_details", tabs.getCurrentTabTag());
        assertEquals("Test smoke detector", text(tab("task_details"), R.id.task_details_description));
        saveDetails();
        // The saved row is checked column by column with its package joined in by name; element 4
        // is the location used in the location-state test.
        assertEquals(List.of("4|1|2|1|3|Electrical"), rows("SELECT t.ElementID, t.TaskTypeID, t.PriorityID, t.CauseID, t.IssuedToOrganisationID,"
                + " p.Description FROM tbl_TSK_Task t JOIN tbl_ORG_Package p USING (PackageID) WHERE t.Description = 'Test smoke detector'"));
    }

    @Test
    public void listsRecentTasksByUse() {
        newDefect();
        ListView recent = list(tab("task_recent"));
        // Recent tasks follow use: once Cracked floor tile is reused and saved, it moves ahead of
        // Loose handrail.
        assertEquals(List.of("Loose handrail on stairs", "Cracked floor tile at entrance"), labels(recent));
        click(recent, "Cracked floor tile at entrance");
        assertEquals("Cracked floor tile at entrance", text(tab("task_details"), R.id.task_details_description));
        ((Spinner) view(tab("task_details"), R.id.task_details_priority)).setSelection(1);
        saveDetails();

        click(list(detail()), "Defect");
        assertEquals(List.of("Cracked floor tile at entrance", "Loose handrail on stairs"), labels(list(tab("task_recent"))));
    }

    @Test
    public void asksForARequiredFieldAndSavesNothing() {
        newDefect().setCurrentTabByTag("task_details");
        AppDriver.idle();
        ((EditText) view(tab("task_details"), R.id.task_details_description)).setText("Chipped paint");
        menu(detail(), R.id.action_save);
        // Only the description is filled, so the save is refused with a priority prompt and no row
        // is written.
        assertEquals("Enter the Priority", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), rows("SELECT TaskID FROM tbl_TSK_Task WHERE Description = 'Chipped paint'"));
    }

    /** The row of the work list that shows the title, scrolled to. */
    private View workRow(String title) {
        // RecyclerView keeps views only for rows on screen, so each position is scrolled to and
        // the laid-out children are searched for the title in text1.
        RecyclerView work = main.getWorkViewFragment().GetRecyclerView();
        for (int i = 0; i < work.getAdapter().getItemCount(); i++) {
            work.scrollToPosition(i);
            AppDriver.idle();
            for (int c = 0; c < work.getChildCount(); c++) {
                if (title.equals(((TextView) work.getChildAt(c).findViewById(android.R.id.text1)).getText().toString())) {
                    return work.getChildAt(c);
                }
            }
        }
        throw new AssertionError("no work " + title);
    }

    @Test
    public void listsMyWorkAndOpensIt() {
        main = AppDriver.signIn();
        // Selecting action-bar navigation item 2 shows the work list read through
        // getWorkViewFragment.
        main.getActionBar().setSelectedNavigationItem(2);
        AppDriver.idle();
        chooseState(workRow("Fit missing first aid kit").findViewById(R.id.workflow), "Complete");
        assertEquals(List.of("Complete"), rows(String.format(STATE, "tbl_TSK_Task", "tbl_WKF_WorkFlow", "TaskID = 'T1.6'")));

        workRow("Fit missing first aid kit").performClick();
        AppDriver.idle();
        assertEquals("Fit missing first aid kit", text(detail(), R.id.task_details_description));
    }

    private ListView processTasksOfFirstFloor() {
        main = AppDriver.signIn();
        goTo("Building A", "First Floor");
        click(list(summary(R.id.location_summary_process)), "Fit-out");
        return list(detail());
    }

    @Test
    public void changesAProcessTaskStateAndOpensIt() {
        ListView processTasks = processTasksOfFirstFloor();
        assertEquals(List.of("Fit-out", "Install partitions", "First fix", "First fix electrics"), labels(processTasks));
        List<OnPoiWorkflowChangeEvent> plan = new ArrayList<>();
        // An anonymous Otto subscriber collects workflow-change events, so the test can check that
        // choosing a state posts one naming the task and the new state.
        BusProvider.getInstance().register(new Object() {
            @Subscribe
            public void onPoiWorkflowChange(OnPoiWorkflowChangeEvent event) {
                plan.add(event);
            }
        });
        chooseState(row(processTasks, "Install partitions").findViewById(R.id.workflow), "Closed");
        assertEquals("T1.50 Closed", plan.get(0).getPoi().getTaskId() + " " + plan.get(0).getWorkflowTemplateDetail().getDescription());
        // Process tasks keep their state in tbl_TSK_ProcessWorkFlow, joined through
        // tbl_TSK_ProcessTasks.
        assertEquals(List.of("Closed"), rows(String.format(STATE, "tbl_TSK_ProcessTasks", "tbl_TSK_ProcessWorkFlow", "TaskID = 'T1.50'")));

        click(processTasks, "Install partitions");
        assertEquals("Install partitions", text(detail(), R.id.task_details_description));
        // Its handler saves neither the description nor the notes, so only the rest can be changed.
        assertFalse(view(detail(), R.id.task_details_description).isEnabled());
        assertFalse(view(detail(), R.id.task_details_notes).isEnabled());
        assertTrue(view(detail(), R.id.task_details_priority).isEnabled());
    }

    @Test
    public void keepsAProcessTaskOpenWhileItsRequiredFormIsMissing() {
        // T1.51 needs its form complete first: choosing Complete raises a dialog with that title
        // and leaves the state Open.
        chooseState(row(processTasksOfFirstFloor(), "First fix electrics").findViewById(R.id.workflow), "Complete");
        assertEquals("The form must be complete first", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(List.of("Open"), rows(String.format(STATE, "tbl_TSK_ProcessTasks", "tbl_TSK_ProcessWorkFlow", "TaskID = 'T1.51'")));
    }

    @Test
    public void showsTheTasksOfAViewerReadOnly() {
        // Signs in through the login screen to use the viewer account; OK is pressed while pressOk
        // returns true.
        LoginActivity login = AppDriver.launch();
        AppDriver.typePassword(login, "viewer", "demo");
        while (AppDriver.pressOk()) {
            AppDriver.idle();
        }
        main = AppDriver.start(AppDriver.next(login, LocationActivity.class), LocationActivity.class);
        click(tasksOfRoomG01(), "Cracked floor tile at entrance");
        // For a viewer the task detail shows a read-only notice and the description cannot be
        // edited.
        assertEquals(View.VISIBLE, view(detail(), R.id.task_details_read_only_notice).getVisibility());
        assertFalse(view(detail(), R.id.task_details_description).isEnabled());
    }
}
