package com.dalrerix.fieldview.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.fragment.ProjectGraphFragment;

/**
 * Hosts the project's task S-curve graph, opened from the dashboard's graph tile. The fragment
 * sets up the action bar (an organisation list for users who may see every organisation) and
 * finishes the activity when the user may not see the graph.
 */
public class ProjectGraphActivity extends BaseActivity {

    private static final String FRAGMENT_TAG = "project_graph_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_graph);

        // The platform action bar can be null under a theme without one.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A restored fragment is kept; adding it again after recreation would duplicate the graph.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.project_graph_container, new ProjectGraphFragment(), FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only finishes, so the user returns to whichever screen opened the graph.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTelemetryName() {
        return "ProjectGraphActivity";
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }
}
