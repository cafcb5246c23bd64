/*
 * Flattens the view trees under a list of root views into their leaf views. collectViews walks
 * each tree depth-first in child order and returns only views that are not ViewGroups. It calls
 * the visitView hook on each of those leaves, and that hook does nothing here. getVisibleViews
 * filters the flattened list down to visible leaves.
 */
package com.networkbench.agent.impl.h.view;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.networkbench.agent.impl.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ViewsParser {
    public static final String TAG = "NBSAgent.NBSViewsParser";

    public List<View> rootViews;
    public List<WindowManager.LayoutParams> layoutParams;

    public ViewsParser(List<View> rootViews, List<WindowManager.LayoutParams> layoutParams) {
        this.rootViews = rootViews;
        this.layoutParams = layoutParams;
    }

    private List<View> getVisibleViews() {
        List<View> visibleViews = new ArrayList<>();
        // Only each view's own visibility is checked, so a VISIBLE leaf inside a hidden parent
        // still counts.
        for (View v : getAllViews()) {
            if (v == null) continue;
            if (v.getVisibility() == View.VISIBLE) {
                visibleViews.add(v);
            }
        }
        return visibleViews;
    }

    public List<View> getAllViews() {
        List<View> views = new ArrayList<>();
        for (View rootView : rootViews) {
            views.addAll(collectViews(rootView));
        }
        return views;
    }

    private Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private List<View> collectViews(View currentView) {
        List<View> needPollViews = new ArrayList<>();
        // A null root or child contributes nothing instead of stopping the walk.
        if (currentView == null) {
            Logger.debug(TAG, "parser error, currentView == null");
            return needPollViews;
        }

        // 如果是ViewGroup, 需要进一步查找其子View
        if (currentView instanceof ViewGroup) {
            // ViewGroups themselves are never added, only their descendants, so an empty group
            // adds nothing.
            ViewGroup container = (ViewGroup) currentView;
            int n = container.getChildCount();
            for (int i = 0; i < n; i++) {
                View childView = container.getChildAt(i);
                needPollViews.addAll(collectViews(childView));
            }
        } else if (true) {
            needPollViews.add(currentView);
            // 回调visitView函数
            visitView(currentView);
        }
        return needPollViews;
    }

    public void visitView(View currentView) {
    }

}
