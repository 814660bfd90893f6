/*
 * Robolectric tests of the dashboard job on the seeded sample data: the complete-of-total counts
 * in the location summary, the dashboard's tiles, news and two graphs, and a tapped tile that
 * filters the main screen. Each test signs in afresh through AppDriver and drives the screens with
 * DashboardScreen's steps. The dashboard is reached by a menu item and brought to the front while
 * the main screen pauses. Closing it hands its result back before the main screen is checked.
 */
package com.dalrerix.fieldview.dashboard;

import static com.dalrerix.fieldview.dashboard.DashboardScreen.click;
import static com.dalrerix.fieldview.dashboard.DashboardScreen.counts;
import static com.dalrerix.fieldview.dashboard.DashboardScreen.menu;
import static com.dalrerix.fieldview.dashboard.DashboardScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.dalrerix.fieldview.AppDriver;
import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.DashboardActivity;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.activity.ProjectGraphActivity;
import com.dalrerix.fieldview.view.graphview.GraphView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardJobTest {

    /**
     * Signed-in main screen of the running test; each test sets it before any step uses it.
     */
    private LocationActivity main;

    @Test
    public void summaryCountsTheItemsOfTheLocation() {
        main = AppDriver.signIn();
        DashboardScreen.open(main, "Building A", "Ground Floor", "Room G02");
        // Opens the summary pane of the last opened room; each summary row shows a "complete /
        // total" text in its text2 view.
        menu(main, R.id.action_view_summary);

        // Complete of all: T1.3 of T1.2 and T1.3, the submitted F1.2, none of the three assets.
        assertEquals("1 / 2", text(main.findViewById(R.id.location_summary_task), android.R.id.text2));
        assertEquals("1 / 1", text(main.findViewById(R.id.location_summary_form), android.R.id.text2));
        assertEquals("0 / 3", text(main.findViewById(R.id.location_summary_asset), android.R.id.text2));
        assertEquals(View.GONE, main.findViewById(R.id.location_summary_process).getVisibility());
    }

    @Test
    public void dashboardShowsTheTilesTheNewsAndTheGraph() {
        main = AppDriver.signIn();
        menu(main, R.id.action_dashboard);
        // front pauses the main screen before the dashboard starts, so the two follow the
        // lifecycle order they have on a device.
        DashboardActivity dashboard = DashboardScreen.front(main, DashboardActivity.class);

        // The graph tile first, then demo's tiles counting the project's open (not closed)
        // defects T1.1, T1.3, T1.5, T1.6 and its draft form F1.1.
        assertEquals("graph, Open defects=4, Draft forms=1, ", DashboardScreen.tileTexts(dashboard));
        ListView news = dashboard.findViewById(android.R.id.list);
        // getChildAt takes the count minus one as an index, so the last news row must be laid out
        // as a child for it to be found.
        assertEquals("Welcome to the Riverside Offices sample project.", text(news.getChildAt(news.getCount() - 1), android.R.id.text1));
        // The tile draws the prepared points (tbl_TSK_TileScurve): weeks 1 to 4, up to 6 found.
        assertGraph(dashboard.findViewById(R.id.graph_view), 4, 6);

        // The tap goes to the graph view's parent, the tile that holds it, which starts the
        // project graph screen.
        click((View) dashboard.findViewById(R.id.graph_view).getParent());
        // next takes the Intent the dashboard started for the graph screen, and start brings that
        // screen up.
        ProjectGraphActivity graph = AppDriver.start(AppDriver.next(dashboard, ProjectGraphActivity.class), ProjectGraphActivity.class);
        // The week each task was found (tbl_TSK_TaskScurve): 1 in week 1, 2 by week 2, all 6 by 3.
        assertGraph(graph.findViewById(R.id.graph_view), 3, 6);
    }

    @Test
    public void aTileTappedFiltersTheMainScreen() {
        main = AppDriver.signIn();
        DashboardScreen.open(main, "Building A", "Ground Floor");
        menu(main, R.id.action_dashboard);
        DashboardActivity dashboard = DashboardScreen.front(main, DashboardActivity.class);
        // Waits for the tile counts to load before a tile is looked up; the returned text is not
        // used here.
        DashboardScreen.tileTexts(dashboard);
        click(DashboardScreen.tile(dashboard, "Open defects"));
        // Tapping a filter tile finishes the dashboard; back then delivers its result to the main
        // screen and resumes it.
        assertTrue(dashboard.isFinishing());
        DashboardScreen.back(main, dashboard);

        assertEquals(R.drawable.ic_action_filter_on, DashboardScreen.filterIcon(main));
        assertTrue(P2D2.getFilter().isFilterApplied());
        // Only open defects count now: the forms and assets of the rooms drop out.
        assertEquals("3 0 0", counts(main, "Room G01"));
        assertEquals("1 0 0", counts(main, "Room G02"));
    }

    /**
     * Waits for the graph to show, then measures, lays out and draws it into a 600 by 400 bitmap,
     * so the bounds read next come from a full draw. The bounds are checked as one string. For
     * maxX 4 and maxY 6, double concatenation gives "1.0..4.0 0.0..6.0", so the x axis must start
     * at 1 and the y axis at 0.
     */
    private static void assertGraph(GraphView graph, double maxX, double maxY) {
        DashboardScreen.until(() -> graph.getVisibility() == View.VISIBLE);
        graph.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 600, 400);
        graph.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));
        assertEquals("1.0.." + maxX + " 0.0.." + maxY, graph.getMinX() + ".." + graph.getMaxX() + " " + graph.getMinY() + ".." + graph.getMaxY());
    }
}
