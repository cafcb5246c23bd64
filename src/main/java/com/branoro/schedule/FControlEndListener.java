/*
 * When the content animation ends, tells the bottom listener where the content view stopped:
 * isBottom at translation zero, isTop otherwise.
 */
package com.branoro.schedule;

import android.animation.Animator;

/**
 * 结束监听
 */

public class FControlEndListener extends FControl.FControlAnimatorAdapter {

    private final  FControl control;

    public FControlEndListener(FControl control){
        // control.super() supplies the enclosing FControl that the inner adapter class needs.
        control.super();
        this.control = control;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (FControl.getContentView(control).getTranslationY() == 0) {
            FControl.getBottomListener(control).isBottom();
        } else {
            FControl.getBottomListener(control).isTop();
        }
    }
}
