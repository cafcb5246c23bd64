/*
 * Draws coloured bars beneath category rows of a RecyclerView and reserves room for them.
 * getItemOffsets adds a bottom inset under category items. onDraw has notifyDividerPositions
 * report child indices and paints a bar at each one through drawDividerAt, which checks again that
 * the child at that index is a category item. Those indices count the attached child views, not
 * adapter positions.
 */
package com.branoro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.util.SizeUtils;
import com.branoro.adapter.holder.AppCategoryHolder;

import java.util.ArrayList;
import java.util.List;

public class AppCategoryDividerDecoration extends RecyclerView.ItemDecoration {
    public ColorDrawable dividerDrawable = new ColorDrawable(Color.RED);
    /**
     * Serves as the bar thickness, as the bottom inset, and as extra width added on the right of
     * each bar.
     */
    public int dividerHeight;

    public AppCategoryDividerDecoration(Context context) {
        dividerHeight = SizeUtils.dp2px(context, 15.0F);
    }

    @Override
    public void onDraw(final Canvas canvas, final RecyclerView view, RecyclerView.State state) {
        // The callback runs synchronously, so every bar is painted onto this canvas before onDraw
        // returns.
        notifyDividerPositions(view, new ItemCallback() {
            @Override
            public void onResult(int position) {
                drawDividerAt(canvas, view, position);
            }
        });
    }

    private void drawDividerAt(Canvas canvas, RecyclerView view, int index) {
        View itemView = view.getChildAt(index);
        RecyclerView.ViewHolder viewHolder = view.getChildViewHolder(itemView);
        // isAssignableFrom in this direction is true when the holder class is AppCategoryHolder or
        // a superclass of it; the first attached child never gets a bar.
        if (index > 0 && viewHolder != null
                && viewHolder.getClass().isAssignableFrom(AppCategoryHolder.class)) {
            RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Example: left 0, right 300, bottom 200, zero margins and a height of 45 give bounds
            // (0, 200, 345, 245).
            int left = itemView.getLeft() - params.leftMargin;
            int right = itemView.getRight() + params.rightMargin + dividerHeight;
            int top = itemView.getBottom() + params.bottomMargin;
            int bottom = top + dividerHeight;
            dividerDrawable.setBounds(left,
                    top,
                    right,
                    bottom);
            dividerDrawable.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        // Skips adapter position 0, whereas drawDividerAt skips attached child 0.
        if (position != 0
                && holder.getClass()
                .isAssignableFrom(AppCategoryHolder.class)) {
            outRect.bottom = dividerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }

    public interface ItemCallback {
        void onResult(int index);
    }

    private void notifyDividerPositions(RecyclerView view, ItemCallback callback) {
        // getChildAt returns null past the last attached child, so indices beyond it are skipped.
        int itemCount = view.getAdapter().getItemCount();
        List<Integer> dividerIndice = new ArrayList<>();
        for (int i = 0; i < itemCount; i++) {
            View itemView = view.getChildAt(i);
            if (itemView != null) {
                RecyclerView.ViewHolder viewHolder = view.getChildViewHolder(itemView);
                if (viewHolder != null && viewHolder.getClass()
                        .isAssignableFrom(AppCategoryHolder.class)) {
                    dividerIndice.add(i);
                }
            }
        }
        //回调各分类项之前需要绘制分割线的位置，只有一个分类项时不回调
        if (!dividerIndice.isEmpty()) {
            int top = dividerIndice.get(0);
            int bottom = dividerIndice.get(dividerIndice.size() - 1);
            if (top != bottom) {
                // Starts at 0 rather than at top, so the first gap is measured from child 0.
                int prevDividerIndex = 0;
                for (Integer index : dividerIndice) {
                    if (index != top && index != bottom) {
                        // Reports only the gap size modulo 4, counting back from index-1; e.g.
                        // categories at 0, 6 and 11 give (6-0-1)%4 = 1, which reports child 5.
                        int count = (index - prevDividerIndex - 1) % 4;
                        for (int i = index - 1; i > index - count - 1; i--) {
                            if (callback != null) {
                                callback.onResult(i);
                            }
                        }
                        prevDividerIndex = index;
                    }
                }
                // The last category child gets every index from bottom-1 down to prevDividerIndex
                // inclusive; in the example, 10 down to 6.
                int count = bottom - prevDividerIndex;
                for (int i = bottom - 1; i > bottom - count - 1; i--) {
                    if (callback != null) {
                        callback.onResult(i);
                    }
                }
            }
        }
    }

}
