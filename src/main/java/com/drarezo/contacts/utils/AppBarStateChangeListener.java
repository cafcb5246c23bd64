package com.drarezo.contacts.utils;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Turns an app bar's offset into states: EXPANDED while less than the threshold share of its
 * scroll range is scrolled, COLLAPSED from the threshold on. onStateChanged is called on each
 * change of state.
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    private final float threshold;
    private State currentState = State.IDLE;

    public AppBarStateChangeListener(float threshold) {
        this.threshold = threshold;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int range = appBarLayout.getTotalScrollRange();
        State state = range > 0 && Math.abs(offset) >= range * threshold ? State.COLLAPSED : State.EXPANDED;
        if (state != currentState) {
            currentState = state;
            onStateChanged(appBarLayout, state);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
