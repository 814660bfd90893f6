package com.dalrerix.fieldview.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.database.FilterTileHandler;
import com.dalrerix.fieldview.fragment.dialog.FilterTileDialogFragment;
import com.dalrerix.fieldview.fragment.dialog.FilterTileSortDialogFragment;
import com.dalrerix.fieldview.interfaces.OnFilterTileActionListener;
import com.dalrerix.fieldview.interfaces.OnFilterTilesReorderedListener;
import com.dalrerix.fieldview.model.Filter;
import com.dalrerix.fieldview.model.FilterTile;
import com.dalrerix.fieldview.util.FragmentUtil;
import com.dalrerix.fieldview.util.IntentFactory;
import com.dalrerix.fieldview.util.ScreenUtils;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;
import com.dalrerix.fieldview.view.AbsFilterTileView;
import com.dalrerix.fieldview.view.FilterTileGraphView;
import com.dalrerix.fieldview.view.FilterTileView;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's dashboard: a grid of filter tiles, three to a row, each showing how many items its
 * filter finds (the task graph tile first, for users allowed to see it), beside the project news
 * feed. Tapping a filter tile applies its filter and returns to LocationActivity with
 * RESULT_FIRST_USER and the tile's name, count and place, so the tile can fly to the filter icon
 * there; tapping the graph tile opens the graph.
 */
public class DashboardActivity extends BaseActivity implements OnFilterTileActionListener, OnFilterTilesReorderedListener {

    private static final int TILE_COLUMNS = 3;
    private static final int TILE_MARGIN_PX = 40;

    private LinearLayout tileContainer;
    private final List<AbsFilterTileView> tiles = new ArrayList<>();

    /**
     * Rows of tiles that fit on one screen: two in landscape, three in portrait.
     */
    public static int getPageRows(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.menu_dashboard);
        }

        tileContainer = findViewById(R.id.dashboard_tile_container);
        loadTiles();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_dashboard, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_dashboard_reorder) {
            FragmentUtil.showDialog(getSupportFragmentManager(), new FilterTileSortDialogFragment(), FilterTileSortDialogFragment.FRAGMENT_TAG);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // region Tiles

    /**
     * Builds the grid again from the user's tiles, in their sort order.
     */
    private void loadTiles() {
        tiles.clear();
        tileContainer.removeAllViews();

        // The user's tiles come with the graph tile's own row (id TASK_GRAPH_TILE_ID, sorted
        // first) for users allowed to see it.
        long userId = P2D2.getCurrentUser().getUserId();
        List<FilterTile> filterTiles = new TypedResolver(getContentResolver())
                .query(FilterTileHandler.buildForUser(userId), FilterTile.class);
        for (FilterTile filterTile : filterTiles) {
            if (AbsFilterTileView.TASK_GRAPH_TILE_ID.equals(filterTile.getFilterTileId())) {
                tiles.add(new FilterTileGraphView(this));
                continue;
            }
            FilterTileView tileView = new FilterTileView(this, getSupportFragmentManager(), filterTile);
            tileView.setActionListener(this);
            tiles.add(tileView);
        }

        LinearLayout row = null;
        for (int i = 0; i < tiles.size(); i++) {
            if (i % TILE_COLUMNS == 0) {
                row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                tileContainer.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            AbsFilterTileView tile = tiles.get(i);
            View tileLayout = tile.build();
            tileLayout.setOnClickListener(getTileClickListener(tile));
            row.addView(tileLayout, getTileLayoutParams());
        }
    }

    private LinearLayout.LayoutParams getTileLayoutParams() {
        ScreenUtils.DisplayDimensions dimensions = ScreenUtils.getDisplayDimensions(this);
        int tileHeight = (dimensions.getHeightPixels() / getPageRows(this)) - TILE_MARGIN_PX;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, tileHeight, 1f);
        int margin = getResources().getDimensionPixelSize(R.dimen.gutter_half);
        params.setMargins(margin, margin, margin, margin);
        return params;
    }

    private View.OnClickListener getTileClickListener(final AbsFilterTileView tile) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tile instanceof FilterTileView) {
                    onFilterTileSelected((FilterTileView) tile, view);
                } else {
                    startActivity(IntentFactory.getProjectGraphActivity());
                }
            }
        };
    }

    /**
     * Applies the tile's filter and returns to the location screen with the tile's name, count,
     * size and position on screen.
     */
    private void onFilterTileSelected(FilterTileView tile, View tileLayout) {
        Filter filter = tile.getFilter();
        if (filter == null) {
            // The tile's filters are still loading.
            return;
        }
        // The tile's details enable its item type only; marked applied, the filter also hides the
        // other item types, as a filter applied from the filter dialog does.
        filter.setFilterApplied(true);
        P2D2.setFilter(filter);
        P2D2.setNewFilterApplied(true);

        int[] location = new int[2];
        tileLayout.getLocationOnScreen(location);
        Bundle extras = FilterTileDialogFragment.getArgs(tile.getFilterTile().getName(), tile.getCount(),
                tileLayout.getWidth(), tileLayout.getHeight(), location[0], location[1]);
        Intent data = new Intent();
        data.putExtras(extras);
        setResult(Activity.RESULT_FIRST_USER, data);
        finish();
    }

    // endregion

    // region Tile actions

    @Override
    public void onFilterTileDeleted(FilterTile filterTile) {
        loadTiles();
    }

    @Override
    public void onFilterTileUpdated(FilterTile filterTile) {
        loadTiles();
    }

    @Override
    public void onFilterTileAdded(FilterTile filterTile) {
        loadTiles();
    }

    @Override
    public void onFilterTilesReordered() {
        loadTiles();
    }

    // endregion

    @Override
    public String getTelemetryName() {
        return "DashboardActivity";
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }
}
