package com.dalrerix.fieldview.util;

import android.animation.Animator;

/**
 * An Animator listener that does nothing, so users override only the callbacks they need.
 */
public abstract class SimpleAnimatorListener implements Animator.AnimatorListener {

    /**
     * These bodies are empty on purpose, so a subclass need not call super.
     */
    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
