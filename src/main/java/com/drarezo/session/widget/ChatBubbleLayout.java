/*
 * Wraps its child views in a rounded rectangle where each corner has its own radius, and draws an
 * optional foreground drawable on top of the children. The four radii and the foreground are read
 * from the ChatBubble styled attributes in the constructor. setRadius fills radiusArray, and
 * drawPath turns that array into the outline whenever ShapeLayout asks for it. setForeground
 * attaches the foreground as a drawable callback, and the measure, size, state and verify
 * overrides keep its bounds, state and animations in step with the view.
 */
package com.drarezo.session.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.drarezo.widget.ShapeLayout;
import com.branoro.connect.R;

public class ChatBubbleLayout extends ShapeLayout {
    /**
     * Eight values in Path.addRoundRect order, an x and y radius for top-left, top-right,
     * bottom-right and bottom-left; setRadius writes equal pairs, so each corner is circular.
     */
    public float[] radiusArray = new float[]{0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Left and top stay 0 and drawPath only moves right and bottom, so the outline always starts
     * at the view's origin.
     */
    public RectF rectF = new RectF();

    public Drawable foreground;

    public ChatBubbleLayout(Context context) {
        this(context, null);
    }

    public ChatBubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatBubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These are positional indices into R.styleable.ChatBubble, so each one must match that
        // array's order; any attribute that is absent gives a radius of 0 or a null drawable.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ChatBubble, 0, 0);
        float topLeftRadius = a.getDimension(3, 0);
        float topRightRadius = a.getDimension(4, 0);
        float bottomRightRadius = a.getDimension(1, 0);
        // Bottom-left reads its own index, so each lower corner keeps its own radius.
        float bottomLeftRadius = a.getDimension(2, 0);
        Drawable foreground = a.getDrawable(0);
        if (foreground != null) {
            setForeground(foreground);
        }
        // Every value is read before recycle, because the TypedArray must not be used afterwards.
        a.recycle();
        setRadius(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The foreground is drawn after the children, so it covers them.
        super.dispatchDraw(canvas);
        if (foreground != null) {
            foreground.draw(canvas);
        }
    }

    @Override
    public void drawPath(Path path, int width, int height, float borderWidth, float maskPadding, float radius) {
        // The borderWidth, maskPadding and radius arguments are ignored; for example, width 200
        // and height 100 give a 0,0,200,100 rectangle shaped only by radiusArray.
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        rectF.right = width;
        rectF.bottom = height;
        path.addRoundRect(rectF, this.radiusArray, Path.Direction.CW);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(getDrawableState());
        }
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();

        if (foreground != null) {
            foreground.jumpToCurrentState();
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (foreground != null) {
            // Bounds are set after measuring as well as on size change, so the foreground is sized
            // as soon as a measurement exists.
            foreground.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            invalidate();
        }
    }

    @Override
    public void onSizeChanged(int TW, int TH, int oTW, int oTH) {
        super.onSizeChanged(TW, TH, oTW, oTH);
        if (foreground != null) {
            foreground.setBounds(0, 0, TW, TH);
            invalidate();
        }
    }

    @Override
    public void setForeground(Drawable foreground) {
        // Passing the same drawable again returns early and skips the relayout.
        if (this.foreground == foreground) {
            return;
        }
        // The old drawable is detached and its scheduled frames are cancelled, so it can no longer
        // invalidate this view.
        if (this.foreground != null) {
            this.foreground.setCallback(null);
            unscheduleDrawable(this.foreground);
        }

        this.foreground = foreground;
        if (foreground != null) {
            // This pairs with verifyDrawable: the drawable's invalidate and schedule calls reach
            // this view only while both are in place.
            foreground.setCallback(this);
            if (foreground.isStateful()) {
                foreground.setState(getDrawableState());
            }
        }

        // The relayout runs onMeasure, which gives the new drawable its bounds.
        requestLayout();
        invalidate();
    }

    public void setForegroundResource(int resId) {
        setForeground(getContext().getResources().getDrawable(resId));
    }

    /**
     * 针对每个角可以自由控制角度
     *
     * @param topLeftRadius
     * @param topRightRadius
     * @param bottomRightRadius
     * @param bottomLeftRadius
     */
    public void setRadius(float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
        // Each corner takes two slots, its x radius and then its y radius.
        this.radiusArray[0] = topLeftRadius;
        this.radiusArray[1] = topLeftRadius;

        this.radiusArray[2] = topRightRadius;
        this.radiusArray[3] = topRightRadius;

        this.radiusArray[4] = bottomRightRadius;
        this.radiusArray[5] = bottomRightRadius;
        this.radiusArray[6] = bottomLeftRadius;
        this.radiusArray[7] = bottomLeftRadius;

        invalidate();
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        // Accepting the foreground here lets View handle its invalidation and animation callbacks.
        return super.verifyDrawable(who) || (who == foreground);
    }
}
