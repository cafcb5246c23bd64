package com.drarezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The option buttons a swiped list row uncovers (delete, stick to top ...). One option can be
 * widened over the whole row, e.g. to ask for a second tap; save() keeps the layout the row
 * opened with and restore() puts it back.
 */
public class SwipeOptionLayout extends LinearLayout {
    private int savedWidth = Integer.MIN_VALUE;
    private final List<Integer> savedChildWidths = new ArrayList<>();
    private final List<Integer> savedChildVisibilities = new ArrayList<>();

    public SwipeOptionLayout(Context context) {
        super(context);
    }

    public SwipeOptionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeOptionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Remembers this layout's and its options' widths and visibility. */
    public void save() {
        savedWidth = getLayoutParams() != null ? getLayoutParams().width : ViewGroup.LayoutParams.WRAP_CONTENT;
        savedChildWidths.clear();
        savedChildVisibilities.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            savedChildWidths.add(child.getLayoutParams() != null ? child.getLayoutParams().width : ViewGroup.LayoutParams.WRAP_CONTENT);
            savedChildVisibilities.add(child.getVisibility());
        }
    }

    /** Widens the option over the whole parent, hiding the other options, with the transition. */
    public void fillParent(View option, Transition transition) {
        if (savedWidth == Integer.MIN_VALUE) {
            save();
        }
        ViewGroup parent = getParent() instanceof ViewGroup ? (ViewGroup) getParent() : this;
        TransitionManager.beginDelayedTransition(parent, transition);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == option) {
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                child.setLayoutParams(lp);
            } else {
                child.setVisibility(GONE);
            }
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && getParent() instanceof View) {
            lp.width = ((View) getParent()).getWidth();
            setLayoutParams(lp);
        }
    }

    /** Widens the option over the row with the default transition (a second tap confirms it). */
    public void flash(View option) {
        fillParent(option, new androidx.transition.AutoTransition());
    }

    /** Puts back what save() kept. */
    public void restore() {
        if (savedWidth == Integer.MIN_VALUE) {
            return;
        }
        for (int i = 0; i < getChildCount() && i < savedChildWidths.size(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            lp.width = savedChildWidths.get(i);
            child.setLayoutParams(lp);
            child.setVisibility(savedChildVisibilities.get(i));
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = savedWidth;
            setLayoutParams(lp);
        }
    }
}
