package com.dalrerix.fieldview.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.adapter.HorizontallyExpandableListAdapter;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.util.BusProvider;

import java.util.List;

/**
 * List of items at the current location, shown in the LocationActivity's detail container. An
 * options menu item expands the list horizontally: the detail container takes the full width
 * (the location pane is hidden) and the adapter shows its icon columns instead of the overflow
 * menu. The list follows Location events from the bus while resumed; subclasses must override
 * {@link #onLocationChange(Location)} with an @Subscribe annotation, because the bus only looks at
 * the concrete class.
 */
public abstract class ExpandableListFragment<T> extends BaseListFragment {

    /**
     * Menu id of the expand item; a subclass must not use this id for its own menu items.
     */
    private static final int MENU_ITEM_EXPAND = 1;

    /**
     * The location whose items are listed.
     */
    protected long elementId;
    protected LocationActivity activity;

    private boolean expanded;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws unless the host is a LocationActivity, so only a LocationActivity can
        // host this fragment.
        this.activity = (LocationActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list starts at the current element and is then moved by Location events.
        elementId = P2D2.getCurrentElementID();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getEmptyText());
        // Takes over the activity's container state, so a recreated list matches a container that
        // is still expanded.
        expanded = activity != null && activity.isDetailContainerExpanded();
        // Loaded here rather than in onCreate, because loadList needs the view.
        loadList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with onPause, so Location events reach the list only while it is
        // resumed.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Leaving the list gives the location pane back.
        if (expanded && activity != null) {
            // Checks expanded so that a collapsed list never changes the container state.
            activity.setDetailContainerExpanded(false);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; every later use checks for null.
        activity = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The title depends on the state and is refreshed in onPrepareOptionsMenu after each
        // toggle.
        menu.add(Menu.NONE, MENU_ITEM_EXPAND, Menu.NONE, getExpandTitle())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(MENU_ITEM_EXPAND);
        if (item != null) {
            item.setTitle(getExpandTitle());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM_EXPAND) {
            setExpanded(!expanded);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private int getExpandTitle() {
        return expanded ? R.string.list_collapse : R.string.list_expand;
    }

    /**
     * Expands or collapses the detail container and switches the adapter's row layout to match.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (activity != null) {
            activity.setDetailContainerExpanded(expanded);
            // Causes onPrepareOptionsMenu to run again, swapping Expand and Collapse.
            activity.invalidateOptionsMenu();
        }
        HorizontallyExpandableListAdapter<T> adapter = getExpandableAdapter();
        if (adapter != null) {
            adapter.setExpanded(expanded);
            // Rebinds the visible rows so they switch between the icon columns and the overflow
            // menu.
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void onLocationChange(Location location) {
        // A null location leaves the current list and elementId unchanged.
        if (location == null) {
            return;
        }
        // A later loadList, also after view recreation, reads this element.
        elementId = location.getElementId();
        loadList();
    }

    /**
     * Reads the list again and gives it to a new adapter.
     */
    protected void loadList() {
        // Events that arrive before the view exists or after detach are dropped; onViewCreated
        // loads the list again.
        if (getActivity() == null || getView() == null) {
            return;
        }
        HorizontallyExpandableListAdapter<T> adapter = getAdapter(getList());
        // The new adapter must start in the current state, because it replaces the old one.
        adapter.setExpanded(expanded);
        setListAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    private HorizontallyExpandableListAdapter<T> getExpandableAdapter() {
        // Null until the first loadList. The cast fails if anything else sets a different list
        // adapter.
        return (HorizontallyExpandableListAdapter<T>) getListAdapter();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        HorizontallyExpandableListAdapter<T> adapter = getExpandableAdapter();
        if (adapter != null) {
            // The position is passed to the adapter unchanged, which assumes the list has no
            // header views.
            onItemClicked(adapter.getItem(position));
        }
    }

    /**
     * Shows the fragment in the detail container on top of this list; the container is collapsed
     * again for it.
     */
    protected void loadFragment(Fragment fragment) {
        if (activity != null) {
            activity.displayFragmentInDetailContainer(fragment);
        }
    }

    protected abstract Spanned getEmptyText();

    protected abstract List<T> getList();

    protected abstract HorizontallyExpandableListAdapter<T> getAdapter(List<T> list);

    protected abstract void onItemClicked(T listItem);
}
