package com.dalrerix.fieldview.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class FadeUtil {
    private static final long DEFAULT_DURATION = 500;

    public static void toggleViewVisibility(final View showView, final View hideView) {
        toggleViewVisibility(showView, hideView, DEFAULT_DURATION);
    }
    public static void toggleViewVisibility(final View showView, final View hideView, final long duration) {
        show(showView, duration);
        hide(hideView, duration);
    }

    public static void show(final View view) {
        show(view, DEFAULT_DURATION);
    }
    public static void show(final View view, final long duration) {
        // Fades the view in; a view still visible mid fade-out is faded back to full opacity. Starting
        // a hidden view from alpha 0 before making it visible avoids a one-frame flash.
        // Clears the listener so a pending hide() end action cannot set the view to GONE after
        // this fade-in.
        view.animate().setListener(null);
        if(view.getVisibility() != View.VISIBLE) {
            // make view visible and start the animation
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(duration);
    }

    public static void hide(final View view) {
        hide(view, DEFAULT_DURATION);
    }
    public static void hide(final View view, final long duration) {
        if(view.getVisibility() != View.GONE) {
            // A view that is INVISIBLE still fades and ends as GONE.
            view.animate()
                .alpha(0f)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Alpha is restored to 1 when hidden so a later plain
                        // setVisibility(VISIBLE) shows the view opaque.
                        view.setAlpha(1f);
                        view.setVisibility(View.GONE);
                        // The animator is shared by the view, so the listener is cleared to stop
                        // it firing on later animations.
                        view.animate().setListener(null);
                    }
                });
        }
    }
}
