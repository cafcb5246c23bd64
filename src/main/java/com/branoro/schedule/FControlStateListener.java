/*
 * Turns off drag scrolling while the list animation runs and turns it back on when the animation
 * ends. It then tells the top listener where the list stopped: isBottom at translation zero, isTop
 * otherwise.
 */
package com.branoro.schedule;

import android.animation.Animator;

/**
 * 状态监听(动画状态)
 */

public class FControlStateListener extends FControl.FControlAnimatorAdapter {

    private final FControl control;

    public FControlStateListener(FControl control) {
        control.super();
        this.control = control;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        FControl.setScrollAllowed(control, false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        FControl.setScrollAllowed(control, true);
        // The top listener may not be set, so it is checked for null before it is notified.
        if (null != FControl.getTopListener(control)) {
            if (FControl.getListView(control).getTranslationY() == 0) {
                FControl.getTopListener(control).isBottom();
            } else {
                FControl.getTopListener(control).isTop();
            }
        }
    }
}
