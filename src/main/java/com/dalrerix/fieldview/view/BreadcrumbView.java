/*
 * Builds a horizontally scrolling breadcrumb trail from a list of locations, wrapping an inflated
 * layout rather than being a view itself. updateLocations clears the row and then appends a text
 * item followed by an arrow for each location, so the children alternate item, arrow, item, arrow,
 * with an optional bold root entry first. Item clicks go to the breadcrumb listener and the last
 * arrow's click goes to the arrow listener, while root entries notify neither. Each append
 * schedules a scroll to the right end. cleanup drops the view and context references, and the
 * other methods cannot be used after it.
 */
package com.dalrerix.fieldview.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.Location;

import java.lang.ref.WeakReference;
import java.util.List;

public class BreadcrumbView {

    /**
     * Synthetic entry with element id -1 and the project string as its description; isRootLocation
     * matches locations against its id.
     */
    private final Location ROOT_LOCATION;
    /**
     * Held weakly so this helper does not keep the context alive; cleanup clears it.
     */
    private final WeakReference<Context> context;
    private LinearLayout outerContainer;
    private LinearLayout innerContainer;
    private HorizontalScrollView scrollView;

    private OnBreadcrumbItemSelectedListener onBreadcrumbItemSelectedListener;
    private OnBreadcrumbItemSelectedListener onArrowSelectedListener;

    public BreadcrumbView(Context context) {
        this.context = new WeakReference<>(context);
        ROOT_LOCATION = new Location(-1L,
                context.getString(R.string.project));
        // The layout is inflated once here, and the container fields point into it until cleanup.
        initializeComponents();
    }

    private void initializeComponents() {
        outerContainer = (LinearLayout) LayoutInflater.from(context.get()).inflate(R.layout.view_breadcrumb,
                null);
        innerContainer = (LinearLayout) outerContainer.findViewById(R.id.breadcrumb_layout);
        scrollView = (HorizontalScrollView) outerContainer.findViewById(R.id.breadcrumb_scroll_view);
    }

    public void cleanup() {
        outerContainer = null;
        innerContainer = null;
        scrollView = null;
        context.clear();
    }

    public void updateLocations(List<Location> locations, boolean showRootLocation) {
        // Existing children are removed first, so calling this again replaces the trail rather
        // than extending it.
        removeCurrentBreadcrumbItems();
        if (showRootLocation) {
            addRootLocation();
        }
        for (int i = 0; i < locations.size(); i++) {
            appendLocation(locations.get(i));
        }
    }

    public void addRootLocation() {
        appendLocation(ROOT_LOCATION);
    }

    private void appendLocation(final Location location) {
        appendBreadcrumbItem(location);
        appendArrow(location);
        autoScroll();
    }

    private void appendBreadcrumbItem(Location location) {
        TextView breadcrumbItem =
                (TextView) LayoutInflater.from(context.get()).inflate(R.layout.view_breadcrumb_item, innerContainer,
                        false);

        // The root shows its description wrapped in bold markup; other locations get plain text.
        if (isRootLocation(location)) {
            breadcrumbItem.setText(Html.fromHtml("<b>" + ROOT_LOCATION.getDescription() + "</b>"));
        } else {
            breadcrumbItem.setText(location.getDescription());
        }

        // The listener captures the location, so a click reports the location the item was built
        // for.
        breadcrumbItem.setOnClickListener(getBreadcrumbItemClickListener(location, this));
        innerContainer.addView(breadcrumbItem);
    }

    private void appendArrow(Location location) {
        ImageView breadcrumbArrow = (ImageView) LayoutInflater.from(context.get()).inflate(R.layout.view_breadcrumb_arrow,
                innerContainer, false);
        breadcrumbArrow.setOnClickListener(getArrowClickListener(location, this));
        innerContainer.addView(breadcrumbArrow);
    }

    /**
     * Static and using a weak reference, so the listener attached to the child view does not hold
     * this helper strongly.
     */
    private static View.OnClickListener getBreadcrumbItemClickListener(final Location location, BreadcrumbView breadcrumbView) {
        final WeakReference<BreadcrumbView> breadcrumbViewReference = new WeakReference<>(breadcrumbView);
        return new View.OnClickListener() {
            @Override
            public void onClick(View breadcrumbItem) {
                if (breadcrumbViewReference.get().onBreadcrumbItemSelectedListener != null
                        && !breadcrumbViewReference.get().isRootLocation(location)) {
                    breadcrumbViewReference.get().onBreadcrumbItemSelectedListener
                            .onBreadcrumbItemSelectedListener(breadcrumbItem,
                                    location);
                }
            }
        };
    }

    private static View.OnClickListener getArrowClickListener(final Location location, BreadcrumbView breadcrumbView) {
        final WeakReference<BreadcrumbView> breadcrumbViewReference = new WeakReference<>(breadcrumbView);
        return new View.OnClickListener() {
            @Override
            public void onClick(View arrowImageView) {
                if (breadcrumbViewReference.get().onArrowSelectedListener != null
                        && !breadcrumbViewReference.get().isRootLocation(location)) {
                    // Example with items A and B: the children are A, arrow, B, arrow, a count of
                    // 4. Clicking the arrow at index 1 clicks B at index 2, which reaches the item
                    // listener with B. Clicking the arrow at index 3 reports B to the arrow
                    // listener. Forwarding also requires an arrow listener to be set.
                    int numberOfChildren = breadcrumbViewReference.get().innerContainer.getChildCount();
                    int clickedChildIndex = breadcrumbViewReference.get().innerContainer.indexOfChild(arrowImageView);

                    // only the last arrow notifies the arrow listener
                    if (clickedChildIndex < (numberOfChildren - 1)) {
                        //trigger click programmatically on the breadcrumb item to the right
                        breadcrumbViewReference.get().innerContainer.getChildAt(clickedChildIndex + 1).performClick();
                    } else {
                        breadcrumbViewReference.get().onArrowSelectedListener
                                .onBreadcrumbItemSelectedListener(arrowImageView,
                                        location);
                    }
                }
            }
        };
    }

    private void autoScroll() {
        // Scrolls to the right end so the latest item is in view, posted 100 ms later; the null
        // check covers cleanup having run before the callback fires.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollView == null) {
                    return;
                }
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
    }

    private boolean isRootLocation(Location location) {
        return location.getElementId() == ROOT_LOCATION.getElementId();
    }

    private void removeCurrentBreadcrumbItems() {
        innerContainer.removeAllViews();
    }

    public int getContainerLeft() {
        return scrollView.getLeft();
    }

    public int getBreadcrumbContainerChildIndex(View breadcrumbItemView) {
        // Returns -1 when the view is not a child of the row, as ViewGroup.indexOfChild does.
        return innerContainer.indexOfChild(breadcrumbItemView);
    }

    public int getArrowWidth() {
        // Index 1 is the first arrow because items and arrows alternate; the method returns 0 when
        // there is no such child, as with an empty trail.
        View child = innerContainer.getChildAt(1);
        return (child != null) ? child.getWidth() : 0;
    }

    public int getCurrentScrollX() {
        return scrollView.getScrollX();
    }

    public void setScrollViewTouchListener(View.OnTouchListener touchListener) {
        scrollView.setOnTouchListener(touchListener);
    }

    public View getView() {
        return outerContainer;
    }

    public void setOnArrowSelectedListener(OnBreadcrumbItemSelectedListener
                                                   onArrowSelectedListener) {
        this.onArrowSelectedListener = onArrowSelectedListener;
    }

    public void setOnBreadcrumbLocationSelectedListener(OnBreadcrumbItemSelectedListener
                                                                onBreadcrumbItemSelectedListener) {
        this.onBreadcrumbItemSelectedListener = onBreadcrumbItemSelectedListener;
    }

    /**
     * Used for both item and arrow callbacks; it receives the clicked view and the location that
     * view was built for.
     */
    public static interface OnBreadcrumbItemSelectedListener {
        void onBreadcrumbItemSelectedListener(View itemView, Location location);
    }
}
