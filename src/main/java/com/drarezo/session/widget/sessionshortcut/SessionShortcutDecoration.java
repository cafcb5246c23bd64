/*
 * Adds a gap below each RecyclerView row and paints a divider strip into it across the list's
 * padded width. getItemOffsets reserves the space, and onDraw fills a strip under each visible
 * child before the rows themselves are drawn. Both read the divider's intrinsic height, so
 * replacing the drawable changes the gap and the strip together.
 */
package com.drarezo.session.widget.sessionshortcut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SessionShortcutDecoration extends RecyclerView.ItemDecoration {

    public Drawable divider;
    public Context  context;


    public SessionShortcutDecoration(Context context) {
        this.context = context;
        divider = new ColorDrawable(0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Uses the intrinsic height as the bottom gap, the same height that onDraw paints for
        // the divider strip.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Left and right come from the RecyclerView's padding, so the strip spans the content area
        // rather than the whole view.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Only attached children are walked, so rows that are not laid out get no strip.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Adding the bottom margin and the current translation keeps the strip under a row
            // while it is animated; the translation is rounded to whole pixels.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
