/*
 * Shows a copy of a filter tile at a given screen position and size in a full-screen dialog, then
 * gets rid of it. Creation reads the name, count, size and start position from the arguments
 * bundle. After the first layout pass a posted runnable picks the path by API level. From API 28
 * on, the tile is hidden and the dialog dismissed at once. Below API 28, a bitmap snapshot of the
 * tile moves toward the filter action icon while it shrinks and fades, and then the dialog is
 * dismissed. Either path ends by flashing that icon's alpha and setting the host activity's filter
 * icon state.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.util.ScreenUtils;
import com.dalrerix.fieldview.util.actionbar.ActionItemTarget;
import com.dalrerix.fieldview.view.FilterTileViewLayout;

/**
 * Shows the Filter Tile and animates it toward the filter action icon before dismissing.
 */
public class FilterTileDialogFragment extends DialogFragment {
    public static final String FRAGMENT_TAG = "filter_tile_dialog_fragment";

    /**
     * Argument keys shared by getArgs and onCreate, so both sides must use the same names.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_COUNT = "count";
    private static final String KEY_X = "x";
    private static final String KEY_Y = "y";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";

    /**
     * Milliseconds for the move, plus a delay before it starts, so the full-size tile is seen
     * first.
     */
    private static final int ANIMATION_DURATION = 1500;
    private static final int ANIMATION_START_DELAY = 500;
    private static final int TARGET_ICON_ID = R.id.action_filter;

    private int count, width, height, startX, startY;
    private String name;

    private FilterTileViewLayout tile;
    private View view;
    private View bitmapView;

    /**
     * -1 means not yet measured. getVerticalOffset replaces it with the visible frame top on first
     * use.
     */
    private int verticalOffset = -1;

    /**
     * Kept so onDestroyView can detach and cancel a run still in progress.
     */
    private ValueAnimator transitionAnimator;

    /**
     * Builds the bundle that onCreate reads. x and y are screen coordinates of the tile's top-left
     * corner, and updateViewPosition shifts them into the dialog.
     */
    public static Bundle getArgs(String name, int count, int width, int height, int x, int y) {
        Bundle args = new Bundle();
        args.putString(KEY_NAME, name);
        args.putInt(KEY_COUNT, count);
        args.putInt(KEY_WIDTH, width);
        args.putInt(KEY_HEIGHT, height);
        args.putInt(KEY_X, x);
        args.putInt(KEY_Y, y);
        return args;
    }

    public static FilterTileDialogFragment getInstance(String name, int count,
                                            int width, int height, int x, int y) {
        Bundle args = getArgs(name, count, width, height, x, y);
        return getInstance(args);
    }

    public static FilterTileDialogFragment getInstance(Bundle args) {
        FilterTileDialogFragment fragment = new FilterTileDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            name = args.getString(KEY_NAME);
            count = args.getInt(KEY_COUNT);
            width = args.getInt(KEY_WIDTH);
            height = args.getInt(KEY_HEIGHT);
            startX = args.getInt(KEY_X);
            startY = args.getInt(KEY_Y);
        }
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed before cancel, because cancel also fires onAnimationEnd, which
        // would otherwise flash the icon and dismiss during teardown.
        if (transitionAnimator != null) {
            transitionAnimator.removeAllListeners();
            transitionAnimator.removeAllUpdateListeners();
            transitionAnimator.cancel();
            transitionAnimator = null;
        }
        super.onDestroyView();
        view = null;
        bitmapView = null;
        tile = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dialog_filter_tile, container, false);
        // Posting waits until the layout has run, so the tile has a real size for the snapshot and
        // position math.
        view.post(animateDialogRunnable);
        bitmapView = view.findViewById(R.id.filter_tile_bitmap);
        initTile(view);
        initText(view);
        return view;
    }

    private void initTile(View parent) {
        tile = (FilterTileViewLayout) parent.findViewById(R.id.filter_tile);
        tile.setChecked(true);
        // Sizes the tile to the caller's width and height and places it at the start point, so it
        // lines up with where it was shown before.
        tile.setLayoutParams(getTileLayoutParams(width, height));
        updateViewPosition(tile, startX, startY);
    }

    private void initText(View parent) {
        TextView tileText = (TextView) parent.findViewById(R.id.filter_tile_title_text);
        TextView countText = (TextView) parent.findViewById(R.id.filter_tile_count);
        tileText.setText(name);
        countText.setText(String.valueOf(count));
        countText.setVisibility(View.VISIBLE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the window exists, so the full-screen layout below is in place before the
        // posted runnable measures anything.
        initDialog();
    }

    private void initDialog() {
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        // A match-parent window makes dialog coordinates line up with screen coordinates, apart
        // from the vertical offset.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setWindowAnimations(R.style.FilterTileDialogAnimation);
    }

    /**
     * Used below API 28: moves a snapshot of the tile from its start position toward the
     * filter action icon while shrinking and fading it, then dismisses the dialog.
     */
    private void animateDialogTransition() {
        if (getDialog() == null || getDialog().getWindow() == null) {
            dismissAllowingStateLoss();
            return;
        }

        // The end x centres the shrunk tile on the icon but keeps it on screen. Example: width 600
        // gives a final width of about 200. Icon x 1000 gives 900, screen width 1080 caps it at
        // 880, and startX 100 makes deltaX 780.
        Point point = getTargetIconCoords();
        int tileWidth = (int) (width * getTileSizeFraction(1f));
        final int deltaX = Math.min(point.x - (tileWidth / 2), getScreenWidth() - tileWidth) - startX;
        // The absolute value is subtracted in the update listener, so the tile always moves up by
        // this amount, whichever side of it the icon lies on.
        final int deltaY = Math.abs(point.y - startY);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        transitionAnimator = animator;
        animator.setStartDelay(ANIMATION_START_DELAY);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // value runs from 0 to 1. At value 1 the scale is 1 - 1/1.5, about one third of
                // the start size, and alpha reaches about 0.33.
                float value = Float.parseFloat(animation.getAnimatedValue().toString());
                float scale = getTileSizeFraction(value);
                int x = (int) (startX + (deltaX * value));
                int y = (int) (startY - (deltaY * value));
                int width = (int) (FilterTileDialogFragment.this.width * scale);
                int height = (int) (FilterTileDialogFragment.this.height * scale);

                bitmapView.setAlpha(1f - (value / 1.5f));
                bitmapView.setLayoutParams(getTileLayoutParams(width, height));
                updateViewPosition(bitmapView, x, y);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator animation) {
                // The snapshot is taken only now, after the start delay, when the tile is laid
                // out. createBitmap rejects a zero width or height. The real tile is then hidden
                // so only the moving bitmap shows.
                if (isAdded()) {
                    Bitmap icon = getBitmapFromView(tile);
                    Drawable drawable = new BitmapDrawable(getResources(), icon);
                    bitmapView.setBackgroundDrawable(drawable);
                    bitmapView.setLayoutParams(getTileLayoutParams(icon.getWidth(), icon.getHeight()));
                    tile.setVisibility(View.GONE);
                    updateViewPosition(bitmapView, startX, startY);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The icon flash runs before dismissal so that isAdded still holds inside
                // animateIconBeingHit.
                animateIconBeingHit();
                dismissAllowingStateLoss();
            }
        });
        animator.start();
    }

    /**
     * From API 28 on the tile is hidden and the dialog dismissed right away,
     * without the transition animation.
     */
    private Runnable animateDialogRunnable = new Runnable() {
        // Runs from the post in onCreateView, after the first layout.
        @Override public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tile.setVisibility(View.GONE);
                animateIconBeingHit();
                dismissAllowingStateLoss();
            } else {
                animateDialogTransition();
            }
        }
    };

    private Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background, or white if there is none, is drawn first so the snapshot is opaque
        // behind the view's own drawing.
        Drawable drawable = view.getBackground();
        if (drawable != null) {
            drawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    private void updateViewPosition(View view, int x, int y) {
        if (view == null) {
            return;
        }
        view.setX(x);
        // The visible frame top is subtracted so a screen y maps to the same place inside the
        // full-screen dialog.
        view.setY(y - getVerticalOffset());
    }

    private int getVerticalOffset() {
        if (getActivity() == null || getActivity().getWindow() == null) {
            return 0;
        }
        // Measured once and cached. Later calls return the stored top even if the frame changes.
        if (verticalOffset == -1) {
            Rect rect = new Rect();
            Window window = getActivity().getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            verticalOffset = rect.top;
        }
        return verticalOffset;
    }

    /**
     * When expanded Filter Tile is dismissed, setAlpha on the Filter Icon causing the icon to look
     * as if it had been hit
     */
    private void animateIconBeingHit() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // The icon state is set here and again in onDetach, so it is applied whichever way the
        // fragment ends.
        setFilterIconState();
        ActionItemTarget target = new ActionItemTarget(getActivity(), TARGET_ICON_ID);
        View iconView = target.getView();
        if (iconView != null) {
            // Fading from 0.3 back to 1 over 500 ms makes the icon look as if it had been hit.
            ObjectAnimator animator = ObjectAnimator.ofFloat(iconView, "alpha", 0.3f, 1f);
            animator.setDuration(500);
            animator.start();
        }
    }

    private ViewGroup.LayoutParams getTileLayoutParams(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    private int getScreenWidth() {
        return ScreenUtils.getDisplayDimensions(getActivity()).getWidthPixels();
    }

    private Point getTargetIconCoords() {
        ActionItemTarget target = new ActionItemTarget(getActivity(), TARGET_ICON_ID);
        return target.getPoint();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Runs on every detach, including when the animation path never reached
        // animateIconBeingHit.
        setFilterIconState();
    }

    private void setFilterIconState() {
        if (getActivity() != null) {
            try {
                ((LocationActivity) getActivity()).setFilterIconState(true);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by the size and final-width math. 0 gives 1, 0.75 gives 0.5, and 1 gives about 0.333.
     */
    private float getTileSizeFraction(float value) {
        return 1f - (value / 1.5f);
    }
}
