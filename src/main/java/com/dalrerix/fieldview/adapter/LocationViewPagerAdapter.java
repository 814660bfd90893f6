package com.dalrerix.fieldview.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.fragment.LocationPathFragment;
import com.dalrerix.fieldview.fragment.plan.PlanFragment;
import com.dalrerix.fieldview.fragment.task.WorkViewFragment;

/**
 * The three pages of the location screen, one per action bar tab: the location tree, the plan of
 * the current location (page 1), and the user's work. Each page fragment is registered with the
 * activity by its tag once the pager has added it, so the activity can find it again. The pages
 * are told by setUserVisibleHint when they are shown or hidden.
 */
public class LocationViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * The positions follow the order of the action bar tabs.
     */
    private static final int PAGE_LOCATIONS = 0;
    private static final int PAGE_PLAN = 1;
    private static final int PAGE_WORK = 2;
    private static final int PAGE_COUNT = 3;

    /**
     * Cleared by the activity when it is destroyed; page titles and registration stop then.
     */
    private LocationActivity activity;

    /**
     * Suppresses the deprecation warning for the constructor and behaviour chosen below.
     */
    @SuppressWarnings("deprecation")
    public LocationViewPagerAdapter(LocationActivity activity, FragmentManager fragmentManager) {
        // The pages rely on setUserVisibleHint, which only this behaviour calls.
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the fragment manager has no fragment for the position; restored pages
        // come back through instantiateItem. Unknown positions give the location tree.
        switch (position) {
            case PAGE_PLAN:
                return new PlanFragment();
            case PAGE_WORK:
                return new WorkViewFragment();
            case PAGE_LOCATIONS:
            default:
                return new LocationPathFragment();
        }
    }

    /**
     * Runs for new pages and for pages the fragment manager restored, so the activity always holds
     * the tags of the current page fragments.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returns either the fragment already in the manager or a new one from getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // After clearContext, pages are still added but no longer registered.
        if (activity != null) {
            if (fragment instanceof LocationPathFragment) {
                activity.setLocationPathFragment((LocationPathFragment) fragment);
            } else if (fragment instanceof PlanFragment) {
                activity.setPlanFragment((PlanFragment) fragment);
            } else if (fragment instanceof WorkViewFragment) {
                activity.setWorkViewFragment((WorkViewFragment) fragment);
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Null titles once the activity has been cleared.
        if (activity == null) {
            return null;
        }
        switch (position) {
            case PAGE_PLAN:
                return activity.getString(R.string.location_tab_plan);
            case PAGE_WORK:
                return activity.getString(R.string.location_tab_work);
            case PAGE_LOCATIONS:
            default:
                return activity.getString(R.string.location_tab_locations);
        }
    }

    /**
     * Drops the activity so the adapter does not keep it alive after it is destroyed.
     */
    public void clearContext() {
        activity = null;
    }
}
