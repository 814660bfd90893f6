/*
 * Robolectric tests of the main location screen after sign-in, driven through a LocationScreen
 * wrapper: location columns and breadcrumb dropdowns, the floor plan and its markers, adding a
 * task, the GPS widget and compass, barcode scans, the counts setting, and recreating the
 * activity. Plan coordinates are turned into screen points by onScreen before each tap or drag,
 * and the plan test reads drawn pixels. Saved tasks are read back through TaskHandler under the id
 * T7.1001, and each scan is fed by queuing a code with HostP2D2Sync.setNextBarcode before the
 * scanner menu item. The helpers at the end turn list items, markers and visible menu items into
 * strings for comparison.
 */
package com.dalrerix.fieldview.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dalrerix.fieldview.AppDriver;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.database.SettingHandler;
import com.dalrerix.fieldview.database.TaskHandler;
import com.dalrerix.fieldview.fragment.AddPoiFragment;
import com.dalrerix.fieldview.fragment.BreadcrumbFragment;
import com.dalrerix.fieldview.fragment.POIListFragment;
import com.dalrerix.fieldview.fragment.task.TaskDetailsFragment;
import com.dalrerix.fieldview.fragment.task.TaskTabFragment;
import com.dalrerix.fieldview.host.HostP2D2Sync;
import com.dalrerix.fieldview.model.Marker;
import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.model.Task;
import com.dalrerix.fieldview.plan.MarkersOverlay;
import com.dalrerix.fieldview.view.zellige.deepzoom.ImagePoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** The jobs of the main screen after sign-in: browse, plan, add a task, scan a barcode. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

    /**
     * The wrapped main activity of the current test; snagGpsWidget and visibleMenu read it, so it
     * must be set before they are called.
     */
    private LocationScreen screen;

    @Test
    public void browsesDownTwoLevelsAndBackUpByTheBreadcrumb() {
        screen = LocationScreen.signIn();
        // Each row gives the location's description and then its counts in brackets, joined by
        // bullets.
        assertEquals(List.of("Building A (Tasks 6 \u2022 Forms 2 \u2022 Processes 1 \u2022 Assets 4)", "Building B (Tasks 1)"),
                LocationScreen.rows(screen.column(1)));

        // Each description opens one level deeper, filling the next column.
        screen.open("Building A", "Ground Floor");
        assertEquals(List.of("Ground Floor (Tasks 5 \u2022 Forms 2 \u2022 Assets 4)", "First Floor (Tasks 1 \u2022 Processes 1)"),
                LocationScreen.rows(screen.column(2)));
        assertEquals(List.of("Room G01 - Reception (Tasks 3 \u2022 Forms 1 \u2022 Assets 1)",
                "Room G02 - Plant Room (Tasks 2 \u2022 Forms 1 \u2022 Assets 3)"), LocationScreen.rows(screen.column(3)));
        // The breadcrumb starts at Project and ends at the current location.
        assertEquals(List.of("Project", "Riverside Offices", "Building A", "Ground Floor"), screen.breadcrumb());

        // The crumb drops down its location's siblings; picking one goes back up to it.
        screen.tapBreadcrumb("Building A");
        ListView dropdown = screen.main.findViewById(R.id.breadcrumb_dropdown_fragment_container).findViewById(android.R.id.list);
        assertEquals(List.of("Building A", "Building B"), descriptions(dropdown));
        // Picking the crumb's own location in its dropdown goes back up to it, dropping the deeper
        // crumbs.
        LocationScreen.tap(dropdown, "Building A");

        assertEquals(List.of("Project", "Riverside Offices", "Building A"), screen.breadcrumb());
        // Building A has element id 2 in the sample data.
        assertEquals(2, screen.main.getCurrentLocation().getElementId());
        // Going back up removes the third column and closes the dropdown.
        assertNull(screen.column(3));
        assertNull(screen.main.findViewById(R.id.breadcrumb_dropdown_fragment_container).findViewById(android.R.id.list));
    }

    @Test
    public void aSecondTapOnACrumbClosesItsListAndTheLastArrowGoesDown() {
        screen = LocationScreen.signIn();
        screen.open("Building A");
        screen.tapBreadcrumb("Building A");
        assertTrue(screen.main.isBreadcrumbDropdownFragmentVisible());
        screen.tapBreadcrumb("Building A");
        assertTrue(!screen.main.isBreadcrumbDropdownFragmentVisible());

        // The arrow after the last crumb lists the children, to go on down.
        ViewGroup crumbs = screen.main.findViewById(R.id.breadcrumb_layout);
        // The last child of the breadcrumb layout is the arrow after the final crumb.
        crumbs.getChildAt(crumbs.getChildCount() - 1).performClick();
        AppDriver.idle();
        ListView dropdown = screen.main.findViewById(R.id.breadcrumb_dropdown_fragment_container).findViewById(android.R.id.list);
        assertEquals(List.of("Ground Floor", "First Floor"), descriptions(dropdown));
        LocationScreen.tap(dropdown, "First Floor");
        assertEquals(List.of("Project", "Riverside Offices", "Building A", "First Floor"), screen.breadcrumb());
        // Opening First Floor this way fills column 3 with its one room.
        assertEquals(List.of("Room 101 - Open Office (Tasks 1)"), LocationScreen.rows(screen.column(3)));
    }

    /**
     * Runs in native graphics mode so the plan is really drawn, which the pixel checks below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsThePlanSelectsAMarkerAndPlacesADraggedTask() {
        screen = LocationScreen.signIn();
        screen.open("Building A", "Ground Floor");
        screen.planTab();
        MarkersOverlay markers = screen.markers();
        // positions sorts the markers by id with coordinates cut to whole numbers, so the
        // overlay's own order does not matter.
        assertEquals("[F1.1@300,180, F1.2@650,300, T1.1@220,260, T1.2@700,250, T1.3@820,330]", positions(markers));
        // The plan's tiles; each pin stands on its point with its workflow colour in its head.
        screen.plan().getSnapshot();
        // getSnapshot draws the plan; idling lets the pending work finish before any pixel is
        // read.
        AppDriver.idle();
        assertEquals(0xFFDCE6F0, screen.pixel(600, 700, 0, 0));
        assertEquals(0xFF43A047, screen.pixel(820, 330, 12, -33));
        assertEquals(0xFFFB8C00, screen.pixel(700, 250, 12, -33));

        // Tapping just above a marker's point selects it and opens its task.
        float[] t11 = screen.onScreen(220, 260);
        // onScreen turns plan coordinates into screen ones; the tap lands five screen pixels above
        // T1.1's point.
        screen.tapPlan(new float[]{t11[0], t11[1] - 5});
        assertEquals("T1.1", markers.getSelectedMarker().getTaskID());
        // Once selected, the pin at T1.1's point is drawn in a different colour.
        assertEquals(0xFF1E88E5, screen.pixel(220, 260, 0, -8));
        assertTrue(screen.main.getCurrentDetailFragment() instanceof TaskDetailsFragment);

        // A new snag starts as a pin in the middle of the plan; the pin is dragged elsewhere.
        TaskTabFragment tabs = screen.addTask("Snag");
        // The drop point is read before and after the drag; dragging from just above the pin to
        // plan point 500,600 must move it there, within one pixel on X.
        ImagePoint start = screen.main.getPlanFragment().getMarkerDropPoint();
        float[] from = screen.onScreen(start.getX(), start.getY());
        screen.drag(new float[]{from[0], from[1] - 5}, screen.onScreen(500, 600));
        ImagePoint dropped = screen.main.getPlanFragment().getMarkerDropPoint();
        assertEquals(500f, dropped.getX(), 1f);

        // A plan snapshot: the plan shows alone with take and cancel; cancel brings the task back.
        TaskDetailsFragment details = screen.details(tabs);
        details.getView().findViewById(R.id.task_details_photo_snapshot).performClick();
        AppDriver.idle();
        // While the snapshot is pending the options menu shows just take and cancel and the detail
        // panel is hidden.
        assertEquals("[Take snapshot, Cancel]", visibleMenu());
        assertTrue(!screen.main.isDetailContainerVisible());
        screen.menu(R.id.action_cancel_snapshot);
        assertTrue(screen.main.isDetailContainerVisible());
        // The second attempt is taken: the panel returns with Save and Cancel and one photo.
        details.getView().findViewById(R.id.task_details_photo_snapshot).performClick();
        AppDriver.idle();
        screen.menu(R.id.action_take_snapshot);
        assertTrue(screen.main.isDetailContainerVisible());
        assertEquals("[Save, Cancel]", visibleMenu());
        assertEquals(1, ((ViewGroup) details.getView().findViewById(R.id.task_details_photo_container)).getChildCount());

        ((EditText) details.getView().findViewById(R.id.task_details_description)).setText("Loose handrail");
        screen.menu(R.id.action_save);
        // The new task is read back from the database by the id it was given.
        Task saved = new TaskHandler(screen.main).get("T7.1001");
        assertEquals("Loose handrail", saved.getDescription());
        // Its stored plan position is the drop point cut to whole numbers; it carries image id 1
        // here, where the task added from the room list below gets 0.
        assertEquals((int) dropped.getX(), saved.getPlanLocationX());
        assertEquals((int) dropped.getY(), saved.getPlanLocationY());
        assertEquals(1, saved.getElementImageId());
        assertEquals(1, saved.getHasImage());
        // The overlay now holds the new marker at the saved position.
        assertTrue(positions(markers).contains("T7.1001@" + (int) dropped.getX() + "," + (int) dropped.getY()));
        assertEquals(0xFFE53935, screen.pixel(dropped.getX(), dropped.getY(), 0, -8));
    }

    /** The GPS widget of the snag on the plan, opened by a tap beside its pin. */
    private View snagGpsWidget() {
        // Taps five pixels above plan point 700,400, which needs the location shown at that moment
        // to have the snag's pin there; the first child of the task's GPS container is returned.
        screen.planTab();
        float[] snag = screen.onScreen(700, 400);
        screen.tapPlan(new float[]{snag[0], snag[1] - 5});
        return ((ViewGroup) screen.main.getCurrentDetailFragment().getView().findViewById(R.id.task_details_gps)).getChildAt(0);
    }

    @Test
    public void showsTheStoredGpsFixAndTheCompass() {
        // Location permission and a rotation-vector sensor are set up before sign-in, so the
        // screen and the compass find them when they start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        screen = LocationScreen.signIn();
        View widget = snagGpsWidget();
        // The stored fix shows as its accuracy in metres.
        assertEquals("GPS \u00b18 m", ((TextView) widget.findViewById(R.id.text)).getText().toString());

        widget.performClick();
        AppDriver.idle();
        // Tapping the widget opens the GPS options dialog, showing the stored latitude.
        DialogFragment options = (DialogFragment) screen.main.getSupportFragmentManager().findFragmentByTag("gps_options_dialog_fragment");
        assertEquals("51.5074", ((TextView) options.getDialog().findViewById(R.id.gps_latitude)).getText().toString());
        options.getDialog().findViewById(R.id.gps_compass).performClick();
        AppDriver.idle();

        // The compass follows the device's rotation sensor while it shows.
        Fragment compass = screen.main.getSupportFragmentManager().findFragmentByTag("compass_dialog_fragment");
        // The compass fragment is itself the sensor listener, registered while it shows.
        assertTrue(shadowOf(sensors).hasListener((SensorEventListener) compass));
        Sensor rotation = sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // A rotation event is delivered while the compass listens; dismissing it must then
        // unregister it.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(rotation, new float[]{0f, 0f, 0.38f, 0.92f, 0f}).build());
        ((DialogFragment) compass).dismiss();
        AppDriver.idle();
        assertTrue(!shadowOf(sensors).hasListener((SensorEventListener) compass));

        // Tracking again drops the stored fix; this stand-in device has no Play services to give one.
        widget.performClick();
        AppDriver.idle();
        options = (DialogFragment) screen.main.getSupportFragmentManager().findFragmentByTag("gps_options_dialog_fragment");
        // Restarting asks for confirmation; after OK the stored fix is dropped and the widget
        // reports an error.
        options.getDialog().findViewById(R.id.gps_restart).performClick();
        AppDriver.pressOk();
        assertEquals("GPS error", ((TextView) widget.findViewById(R.id.text)).getText().toString());
        widget.performClick();
        AppDriver.idle();
        // Another tap explains the error with the Play services error text set into the app's
        // message.
        assertEquals(screen.main.getString(R.string.gps_error_play_services, GooglePlayServicesUtil.getErrorString(9)),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aRecreatedMainScreenClosesTheGpsOptionsLeftOpen() {
        ActivityController<LocationActivity> main =
                Robolectric.buildActivity(LocationActivity.class, AppDriver.signInIntent()).setup();
        AppDriver.idle();
        screen = new LocationScreen(main.get());
        snagGpsWidget().performClick();
        AppDriver.idle();
        // The GPS options dialog is open when the activity is recreated, and the new instance must
        // not restore it.
        main.recreate();
        AppDriver.idle();
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("gps_options_dialog_fragment"));
    }

    @Test
    public void addsATaskToTheLocationAndListsIt() {
        screen = LocationScreen.signIn();
        screen.open("Building A", "Ground Floor", "Room G01 - Reception");
        TaskTabFragment tabs = screen.addTask("Snag");
        TaskDetailsFragment details = screen.details(tabs);
        ((EditText) details.getView().findViewById(R.id.task_details_description)).setText("Scuffed skirting");
        screen.menu(R.id.action_save);

        Task saved = new TaskHandler(screen.main).get("T7.1001");
        // The task is stored on the room, element 4, with image id 0.
        assertEquals(4, saved.getElementId());
        assertEquals(0, saved.getElementImageId());
        // The room's task count in its column row has gone from 3 to 4.
        assertEquals("Room G01 - Reception (Tasks 4 \u2022 Forms 1 \u2022 Assets 1)", LocationScreen.rows(screen.column(3)).get(0));

        // From the location summary, the task entry opens the list of the location's points of
        // interest.
        screen.menu(R.id.action_view_summary);
        screen.main.getCurrentDetailFragment().getView().findViewById(R.id.location_summary_task).performClick();
        AppDriver.idle();
        POIListFragment list = (POIListFragment) screen.main.getCurrentDetailFragment();
        ListView rows = list.getView().findViewById(android.R.id.list);
        List<String> tasks = new ArrayList<>();
        // Collects every row's description so a failure message shows the whole list.
        for (int i = 0; i < rows.getCount(); i++) {
            tasks.add(((PointOfInterest) rows.getItemAtPosition(i)).getDescription());
        }
        assertTrue(tasks.toString(), tasks.contains("Scuffed skirting"));

        // A form starts from its template while the plan is not showing.
        screen.menu(R.id.action_add_task);
        // The add menu offers forms at AddPoiFragment.POSITION_FORM; the first row of each list
        // after it is taken, ending in a started FormActivity.
        screen.tapRow(AddPoiFragment.POSITION_FORM);
        screen.tapRow(0);
        screen.tapRow(0);
        Intent form = shadowOf(screen.main).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
    }

    @Test
    public void opensWhatAScannedBarcodeCarries() {
        screen = LocationScreen.signIn();
        // A queued code is returned by the next scan; a location code moves the screen to that
        // location, element 5.
        HostP2D2Sync.setNextBarcode("LOC-A-G02");
        screen.menu(R.id.action_scanner);
        assertEquals(5, screen.main.getCurrentLocation().getElementId());
        assertEquals(List.of("Project", "Riverside Offices", "Building A", "Ground Floor", "Room G02 - Plant Room"),
                screen.breadcrumb());

        // A form's code starts the form activity instead.
        HostP2D2Sync.setNextBarcode("INSP-0042");
        screen.menu(R.id.action_scanner);
        Intent form = shadowOf(screen.main).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());

        // An unknown code gives the fail toast and leaves the current location as it was.
        HostP2D2Sync.setNextBarcode("NO-SUCH-CODE");
        screen.menu(R.id.action_scanner);
        assertEquals(screen.main.getString(R.string.barcode_scan_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(5, screen.main.getCurrentLocation().getElementId());
    }

    @Test
    public void aSecondBarcodeScannedBeforeTheFirstPathLoadsOpensTheSecondLocation() {
        screen = LocationScreen.signIn();
        HostP2D2Sync.setNextBarcode("LOC-A-G02");
        // The first scan is clicked through the shadow directly, with no idling before the second
        // scan, so its path is still loading when the later code arrives; the later code must win.
        shadowOf(screen.main).clickMenuItem(R.id.action_scanner);
        HostP2D2Sync.setNextBarcode("LOC-A-101");
        screen.menu(R.id.action_scanner);
        assertEquals(7, screen.main.getCurrentLocation().getElementId());
        assertEquals(List.of("Project", "Riverside Offices", "Building A", "First Floor", "Room 101 - Open Office"),
                screen.breadcrumb());
    }

    @Test
    public void aRecreatedMainScreenKeepsOneBreadcrumb() {
        ActivityController<LocationActivity> main =
                Robolectric.buildActivity(LocationActivity.class, AppDriver.signInIntent()).setup();
        AppDriver.idle();
        main.recreate();
        AppDriver.idle();
        // Counts breadcrumb fragments among the activity's fragments after recreation; one means
        // no second crumb was added beside the restored one.
        int crumbs = 0;
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BreadcrumbFragment) {
                crumbs++;
            }
        }
        assertEquals(1, crumbs);
    }

    @Test
    public void listsNoCountsOnceTheSettingIsOff() {
        screen = LocationScreen.signIn();
        screen.open("Building A");
        screen.menu(R.id.action_filter);
        DialogFragment filter = (DialogFragment) screen.main.getSupportFragmentManager().findFragmentByTag("filter_dialog_fragment");
        ((CheckBox) filter.getDialog().findViewById(R.id.filter_dialog_show_counts)).setChecked(false);
        // Unticking show counts and applying saves the setting and redraws the columns with bare
        // descriptions.
        filter.getDialog().findViewById(R.id.apply).performClick();
        AppDriver.idle();

        assertEquals(List.of("Building A", "Building B"), LocationScreen.rows(screen.column(1)));
        assertEquals(List.of("Ground Floor", "First Floor"), LocationScreen.rows(screen.column(2)));
        // The setting is stored as the string 0 under ViewLocationTreeCounts.
        assertEquals("0", new SettingHandler(screen.main).getSettings(1).get("ViewLocationTreeCounts").getValue());
    }

    @Test
    public void aTapOnARoomOfThePlanOpensTheRoomOnceNoMarkerIsSelected() {
        screen = LocationScreen.signIn();
        screen.open("Building A", "Ground Floor");
        screen.planTab();
        float[] t13 = screen.onScreen(820, 330);
        // A tap just above T1.3 selects it and opens its details.
        screen.tapPlan(new float[]{t13[0], t13[1] - 5});
        assertTrue(screen.main.isDetailContainerVisible());
        // The first tap beside a selected marker only lets go of it.
        screen.tapPlan(screen.onScreen(400, 380));
        assertTrue(!screen.main.isDetailContainerVisible());
        // The first tap keeps the Ground Floor, element 3, as the location.
        assertEquals(3, screen.main.getCurrentLocation().getElementId());
        screen.tapPlan(screen.onScreen(400, 380));
        // The second tap at the same point opens the room under it, Room G01.
        assertEquals(4, screen.main.getCurrentLocation().getElementId());
        assertEquals("Room G01 - Reception", screen.breadcrumb().get(4));
    }

    /**
     * Collects the description of each non-null item in list order.
     */
    private static List<String> descriptions(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item != null) {
                items.add(((com.dalrerix.fieldview.model.Location) item).getDescription());
            }
        }
        return items;
    }

    /**
     * A sorted set makes the string independent of marker order and folds duplicates; the int cast
     * cuts coordinates, so 300.7 gives 300.
     */
    private static String positions(MarkersOverlay markers) {
        TreeSet<String> set = new TreeSet<>();
        for (Marker marker : markers.getMarkers()) {
            set.add(marker.getTaskID() + "@" + (int) marker.getPlanLocationX() + "," + (int) marker.getPlanLocationY());
        }
        return set.toString();
    }

    /**
     * Titles of the visible options menu items in menu order, for example [Save, Cancel].
     */
    private String visibleMenu() {
        Menu menu = shadowOf(screen.main).getOptionsMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles.toString();
    }
}
