/*
 * A touch goes through onInterceptTouchEvent first. On a down it either starts a drag at once from
 * a handle hit or posts the long-press runnable, and onTouchEvent cancels that runnable if the
 * finger lifts or moves past the touch slop. Once dragging is set, onTouchEvent sends the list a
 * single cancel and passes each move to updateDrag, which auto-scrolls near the edges and clamps
 * the target to data rows. dispatchDraw then paints the indicator line and the floating row copy.
 * stopDrag clears the drag state, turns both positions into data-row indexes and reports the move.
 */
package com.dalrerix.fieldview.view.dragsortlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.dalrerix.fieldview.R;

/**
 * A ListView whose rows can be dragged to a new place. A drag starts on a touch of the row's drag
 * handle (the child with the id given by the dragHandleId attribute), or, for rows without one,
 * on a long press anywhere on the row. While dragging, a copy of the row follows the finger and a
 * line marks where it will land; on release the DropListener is told the move. Positions given to
 * the listener count data rows only, not header views.
 */
public class DragSortListView extends ListView {

    /**
     * Told when a dragged row is dropped at another place; the adapter's data should be reordered
     * to match.
     */
    public interface DropListener {
        /**
         * stopDrag only calls this with from different from to.
         */
        void drop(int from, int to);
    }

    /**
     * 0xB0 is 176 of 255, so the floating copy is partly see-through.
     */
    private static final int FLOAT_ALPHA = 0xB0;
    /**
     * The top and bottom sixths start auto-scrolling, e.g. 100 pixels each in a 600-pixel-high
     * list.
     */
    private static final float SCROLL_REGION_FRACTION = 1f / 6f;
    /**
     * Converted to pixels in the constructor, e.g. 16 pixels per move event at density 2.
     */
    private static final int SCROLL_STEP_DIP = 8;

    private DropListener dropListener;
    private final int dragHandleId;
    private final int touchSlop;
    private final int scrollStep;
    private final Paint floatPaint = new Paint();
    private final Paint indicatorPaint = new Paint();

    private boolean dragging;
    /**
     * Whether the list has already been sent its cancel for the current drag; startDrag resets it
     * to false.
     */
    private boolean superCancelled;
    private int dragFromPosition = INVALID_POSITION;
    private int dragToPosition = INVALID_POSITION;
    private Bitmap floatBitmap;
    private int floatTouchOffsetY;
    private int touchY;
    private int downX;
    private int downY;
    /**
     * The row waiting for the long-press timeout, or INVALID_POSITION when no long press is
     * pending.
     */
    private int pendingDragPosition = INVALID_POSITION;

    private final Runnable longPressDrag = new Runnable() {
        @Override
        public void run() {
            if (pendingDragPosition != INVALID_POSITION) {
                // Starts from the down position, since the finger has not moved past the slop if
                // this still runs.
                startDrag(pendingDragPosition, downY);
                pendingDragPosition = INVALID_POSITION;
            }
        }
    };

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DragSortListView);
        // 0 means no handle id was set, so every row falls back to the long-press path.
        dragHandleId = typedArray.getResourceId(R.styleable.DragSortListView_dragHandleId, 0);
        typedArray.recycle();

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scrollStep = Math.round(SCROLL_STEP_DIP * getResources().getDisplayMetrics().density);
        floatPaint.setAlpha(FLOAT_ALPHA);
        indicatorPaint.setColor(0xFF33B5E5);
        // A third of the scroll step with a 2-pixel minimum, e.g. 16 / 3 = 5 pixels at density 2.
        indicatorPaint.setStrokeWidth(Math.max(2, scrollStep / 3));
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    // region Touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Drops a long press left over from an earlier gesture before a new one is judged.
            cancelPendingDrag();
            downX = (int) event.getX();
            downY = (int) event.getY();
            int position = pointToPosition(downX, downY);
            if (isDataPosition(position)) {
                View row = getChildAt(position - getFirstVisiblePosition());
                View handle = (row != null && dragHandleId != 0) ? row.findViewById(dragHandleId) : null;
                if (handle != null) {
                    // A row that has a handle only drags from it; touching elsewhere on that row
                    // neither drags nor arms a long press.
                    if (isOnHandle(row, handle, downX, downY)) {
                        startDrag(position, downY);
                        return true;
                    }
                } else if (row != null) {
                    pendingDragPosition = position;
                    postDelayed(longPressDrag, ViewConfiguration.getLongPressTimeout());
                }
            }
        }
        // While dragging, interception goes on, so every later event reaches onTouchEvent.
        return dragging || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (!dragging) {
            if (pendingDragPosition != INVALID_POSITION
                    && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || Math.abs(event.getY() - downY) > touchSlop || Math.abs(event.getX() - downX) > touchSlop)) {
                cancelPendingDrag();
            }
            return super.onTouchEvent(event);
        }

        // Without this cancel the list would still act on the press, for example as a click, when
        // the finger lifts.
        if (!superCancelled) {
            // The list stops tracking the press that turned into a drag.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            superCancelled = true;
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                updateDrag((int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // The release point sets the final target before the drop is reported.
                updateDrag((int) event.getY());
                stopDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends the drag without telling the listener.
                stopDrag(false);
                break;
        }
        return true;
    }

    private void cancelPendingDrag() {
        pendingDragPosition = INVALID_POSITION;
        removeCallbacks(longPressDrag);
    }

    private boolean isDataPosition(int position) {
        return position != INVALID_POSITION
                && position >= getHeaderViewsCount()
                && position < getCount() - getFooterViewsCount();
    }

    private boolean isOnHandle(View row, View handle, int x, int y) {
        Rect hit = new Rect();
        handle.getDrawingRect(hit);
        // Maps the handle's rectangle into this list's coordinates so it can be compared with the
        // touch point.
        offsetDescendantRectToMyCoords(handle, hit);
        return handle.isShown() && hit.contains(x, y) && row.isShown();
    }

    // endregion

    // region Drag

    private void startDrag(int position, int y) {
        View row = getChildAt(position - getFirstVisiblePosition());
        // The drag does not start for a missing or zero-sized row, because no bitmap can be made,
        // and dragging stays false.
        if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
            return;
        }
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatBitmap));
        // Keeps the finger at the same spot on the floating copy as it had on the row.
        floatTouchOffsetY = y - row.getTop();
        dragFromPosition = position;
        dragToPosition = position;
        touchY = y;
        dragging = true;
        superCancelled = false;
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
    }

    private void updateDrag(int y) {
        touchY = y;
        scrollIfNearEdge(y);

        // Tests the horizontal middle so the finger's x never affects the target.
        int target = pointToPosition(getWidth() / 2, y);
        if (target == INVALID_POSITION) {
            // A point that hits no row is treated as the first visible row when above the first
            // child, and as the last visible row otherwise.
            target = y < 0 || (getChildCount() > 0 && y < getChildAt(0).getTop())
                    ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        int first = getHeaderViewsCount();
        int last = getCount() - getFooterViewsCount() - 1;
        // E.g. 1 header, 10 items and no footers restrict the target to 1..9.
        dragToPosition = Math.max(first, Math.min(last, target));
        invalidate();
    }

    private void scrollIfNearEdge(int y) {
        int region = (int) (getHeight() * SCROLL_REGION_FRACTION);
        if (y < region) {
            scrollListBy(-scrollStep);
        } else if (y > getHeight() - region) {
            scrollListBy(scrollStep);
        }
    }

    private void stopDrag(boolean drop) {
        // Computed before the fields are reset; e.g. 1 header and a move from 3 to 5 reports
        // drop(2, 4).
        int from = dragFromPosition - getHeaderViewsCount();
        int to = dragToPosition - getHeaderViewsCount();
        dragging = false;
        dragFromPosition = INVALID_POSITION;
        dragToPosition = INVALID_POSITION;
        if (floatBitmap != null) {
            floatBitmap.recycle();
            floatBitmap = null;
        }
        invalidate();
        if (drop && from != to && dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    // endregion

    // region Drawing

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!dragging || floatBitmap == null) {
            return;
        }
        drawDropIndicator(canvas);
        canvas.drawBitmap(floatBitmap, 0, touchY - floatTouchOffsetY, floatPaint);
    }

    /**
     * A line above the target row when moving up, below it when moving down.
     */
    private void drawDropIndicator(Canvas canvas) {
        View target = getChildAt(dragToPosition - getFirstVisiblePosition());
        if (target == null || dragToPosition == dragFromPosition) {
            return;
        }
        // Moving up marks the target row's top edge, and moving down marks its bottom edge.
        float y = dragToPosition < dragFromPosition ? target.getTop() : target.getBottom();
        canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, indicatorPaint);
    }

    // endregion
}
