package com.dalrerix.fieldview.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A small rounded label (a count, or "!") drawn over a corner of another view. The target is
 * moved into a FrameLayout that takes its place in its parent, with the badge on top of it. A
 * badge starts hidden; show() displays it and hide() removes it again.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    /**
     * ARGB with alpha CC, so the red badge is partly transparent.
     */
    private static final int DEFAULT_BADGE_COLOUR = Color.parseColor("#CCFF0000");
    private static final int DEFAULT_TEXT_COLOUR = Color.WHITE;
    private static final int DEFAULT_MARGIN_DIP = 5;
    private static final int DEFAULT_LR_PADDING_DIP = 5;
    private static final int DEFAULT_CORNER_RADIUS_DIP = 8;
    private static final long FADE_DURATION_MS = 200;

    private final boolean animated;
    private int badgePosition = POSITION_TOP_RIGHT;
    private int badgeMargin;
    private int cornerRadius;

    /**
     * A badge on the target that fades in and out.
     */
    public BadgeView(Context context, View target) {
        this(context, target, true);
    }

    /**
     * @param animated whether show and hide fade the badge; false shows and hides it at once.
     */
    public BadgeView(Context context, View target, boolean animated) {
        super(context);
        this.animated = animated;
        init();
        // init must run first, because applyTo lays out the badge using the margin set there.
        applyTo(target);
    }

    private void init() {
        badgeMargin = dipToPixels(DEFAULT_MARGIN_DIP);
        cornerRadius = dipToPixels(DEFAULT_CORNER_RADIUS_DIP);

        setTypeface(Typeface.DEFAULT_BOLD);
        int padding = dipToPixels(DEFAULT_LR_PADDING_DIP);
        setPadding(padding, 0, padding, 0);
        setTextColor(DEFAULT_TEXT_COLOUR);
        setGravity(Gravity.CENTER);
        updateBackground();
        setVisibility(View.GONE);
    }

    private void applyTo(View target) {
        // Without a target the badge is never in a view hierarchy, so show() displays nothing.
        if (target == null) {
            return;
        }
        ViewParent parent = target.getParent();
        // The target must already be in a parent when the badge is built. Otherwise no badge is
        // added.
        if (!(parent instanceof ViewGroup)) {
            Log.w("BadgeView", "The badge target has no parent to hold the badge");
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        FrameLayout container = new FrameLayout(getContext());
        // The index is taken before removal so the container takes the target's slot. Its layout
        // params move to the container, so the parent places it as it placed the target.
        int index = group.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();

        group.removeView(target);
        group.addView(container, index, targetParams);
        // The target keeps its own width and height inside the container that took its place.
        FrameLayout.LayoutParams innerParams = targetParams != null
                ? new FrameLayout.LayoutParams(targetParams.width, targetParams.height)
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The target is added before the badge, so the FrameLayout draws the badge on top.
        container.addView(target, innerParams);
        container.addView(this);
        // Replaces the default params that addView gave the badge.
        applyLayoutParams();
    }

    private void applyLayoutParams() {
        // Called again by the setters, and each call replaces the badge's params.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                params.gravity = Gravity.START | Gravity.TOP;
                params.setMargins(badgeMargin, badgeMargin, 0, 0);
                break;
            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.START | Gravity.BOTTOM;
                params.setMargins(badgeMargin, 0, 0, badgeMargin);
                break;
            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.END | Gravity.BOTTOM;
                params.setMargins(0, 0, badgeMargin, badgeMargin);
                break;
            case POSITION_CENTER:
                // The margin is not used when centred.
                params.gravity = Gravity.CENTER;
                break;
            case POSITION_TOP_RIGHT:
            default:
                params.gravity = Gravity.END | Gravity.TOP;
                params.setMargins(0, badgeMargin, badgeMargin, 0);
                break;
        }
        setLayoutParams(params);
    }

    private void updateBackground() {
        // Eight values: an x and a y radius for each of the four corners.
        float[] radii = new float[8];
        Arrays.fill(radii, cornerRadius);
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        drawable.getPaint().setColor(DEFAULT_BADGE_COLOUR);
        setBackground(drawable);
    }

    public void show() {
        // A fade-out still running is stopped, so it cannot hide the badge afterwards.
        animate().cancel();
        // Already visible, perhaps mid fade-in, so it jumps to full opacity.
        if (getVisibility() == View.VISIBLE) {
            setAlpha(1f);
            return;
        }
        setVisibility(View.VISIBLE);
        if (animated) {
            // Starts transparent so the fade begins from nothing.
            setAlpha(0f);
            animate().alpha(1f).setDuration(FADE_DURATION_MS).start();
        } else {
            setAlpha(1f);
        }
    }

    public void hide() {
        // Stops a fade-in still running. A hide during a fade-out starts the fade again from the
        // current alpha.
        animate().cancel();
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        if (animated) {
            animate().alpha(0f).setDuration(FADE_DURATION_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // Stays VISIBLE until the fade ends, so show() during the fade-out takes the
                    // visible branch.
                    setVisibility(View.GONE);
                }
            }).start();
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * One of the POSITION_ constants; another value places the badge top right.
     */
    public void setBadgePosition(int badgePosition) {
        this.badgePosition = badgePosition;
        applyLayoutParams();
    }

    /**
     * Distance in pixels from the target's edges.
     */
    public void setBadgeMargin(int badgeMargin) {
        // Pixels, not dip. It is not used for POSITION_CENTER.
        this.badgeMargin = badgeMargin;
        applyLayoutParams();
    }

    /**
     * Corner radius in pixels.
     */
    public void setBadgeCornerRadius(int cornerRadius) {
        // Pixels, not dip.
        this.cornerRadius = cornerRadius;
        updateBackground();
    }

    private int dipToPixels(int dip) {
        // Rounded to the nearest pixel. For example, 5 dip at density 2.75 is 13.75, which becomes
        // 14 px.
        return Math.round(dip * getResources().getDisplayMetrics().density);
    }
}
