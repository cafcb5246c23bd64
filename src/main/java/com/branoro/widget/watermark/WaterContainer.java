/*
 * Puts a watermark drawable in front of a view's content by using the foreground layer. On API 23
 * (M) and above, every View has a foreground, so wrap and getWaterDrawable act on the view itself.
 * Below that, only FrameLayout supports a foreground, so any other view is moved into a new
 * WaterContainer that takes its place and layout params in the parent. getWaterDrawable follows
 * the same three cases as wrap, so it finds what wrap set. getDefaultDrawable builds the standard
 * text watermark that the String overload of wrap applies.
 */
package com.branoro.widget.watermark;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.drarezo.util.SizeUtils;
import com.branoro.connect.R;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * 代理FrameLayout的foreground属性
 * 可以添加水印图
 * <pre>
 * wrap(someView, ...)包裹someView
 * getForeground()返回水印图
 * </pre>
 */
public class WaterContainer extends FrameLayout {

    public WaterContainer(@NonNull Context context) {
        super(context);
    }

    public WaterContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Text colour and size come from app resources, and both insets are 80dp converted to pixels.
     * Degree, background and top margin keep the builder defaults (18, 0, 0f).
     */
    public static Drawable getDefaultDrawable(@NonNull Context context,@NonNull String watermark){
        int textColor = ContextCompat.getColor(context, R.color.water_mark_text_color);
        int textSize = context.getResources().getInteger(R.integer.water_mark_text_size);
        int insetWidth = SizeUtils.dp2px(context,80f);
        int insetHeight =  SizeUtils.dp2px(context,80f);
        return new WaterMarkDrawable.WaterMarkBuilder()
                .setTextColor(textColor)
                .setTextSize(textSize)
                .setInsetWidth(insetWidth)
                .setInsetHeight(insetHeight)
                .build(watermark);
    }

    @Nullable
    public static Drawable getWaterDrawable(@NonNull View view){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return view.getForeground();
        }else {
            // Below M, this returns null for a view that is neither a FrameLayout nor the child of
            // a WaterContainer.
            if (view instanceof FrameLayout) {
                FrameLayout layout = (FrameLayout) view;
                return layout.getForeground();
            }else if (view.getParent() instanceof WaterContainer){
                FrameLayout layout = (FrameLayout) view.getParent();
                return layout.getForeground();

            }
        }
        return null;
    }

    public static void wrap(@NonNull View view,String watermark){
        wrap(view,getDefaultDrawable(view.getContext(),watermark));
    }

    public static void wrap(@NonNull View view, @Nullable Drawable foreground) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setForeground(foreground);
        }else {
            if (view instanceof FrameLayout) {
                FrameLayout layout = (FrameLayout) view;
                layout.setForeground(foreground);
            }else if (view.getParent() instanceof WaterContainer){
                FrameLayout layout = (FrameLayout) view.getParent();
                layout.setForeground(foreground);
            }else {
                // Precondition: the view must already have a ViewGroup parent, because the cast
                // and indexOfChild below need it.
                WaterContainer water = new WaterContainer(view.getContext());
                ViewGroup parent = (ViewGroup) view.getParent();
                // Layout params and index are read before removeView. After removal the view has
                // no parent, and indexOfChild would return -1.
                water.setLayoutParams(view.getLayoutParams());
                int index = parent.indexOfChild(view);
                parent.removeView(view);
                // The view fills the container, which in turn takes over the view's old size and
                // slot.
                water.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // A RefreshLayout receives the container as its content through setRefreshContent,
                // instead of addView at the old index.
                if (parent instanceof RefreshLayout){
                    ((RefreshLayout) parent).setRefreshContent(water);
                }else {
                    parent.addView(water,index);
                }
                water.setForeground(foreground);
            }
        }
    }
}
