/*
 * Diagnostic screen, open without login, that hosts a CommsTestFragment and puts a list-navigation
 * spinner in the action bar whose selections go to that fragment.
 */
package com.dalrerix.fieldview.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.fragment.comms.CommsTestFragment;

public class CommsTestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comms_test);
        initActionBarNavigation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getTelemetryName() {
        // Name under which BaseActivity reports memory-trim telemetry.
        return "CommsTestActivity";
    }

    @Override
    protected boolean isLoginRequired() {return false; }

    private void initActionBarNavigation() {
        ActionBar actionBar = getActionBar();
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.comms_test_container_fragment);
        // The spinner is wired only when the layout holds the fragment; the cast requires it to be
        // a CommsTestFragment, used as the navigation listener.
        if (fragment != null) {
            CommsTestFragment callBack = (CommsTestFragment) fragment;

            ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
                    actionBar.getThemedContext(),
                    R.array.comms_test_nav, android.R.layout.simple_spinner_item);

            spinnerAdapter.setDropDownViewResource(R.layout.vp_toolbar_spinner_item);

            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setListNavigationCallbacks(spinnerAdapter, callBack);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_comms_test, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
