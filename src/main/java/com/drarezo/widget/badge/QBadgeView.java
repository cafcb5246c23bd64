package com.drarezo.widget.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Badge drawn by a view laid over its target: bound to a ViewGroup target it is added as a child
 * covering it, otherwise beside the target in the target's parent; the number sits in a red
 * circle at the top end corner.
 */
public class QBadgeView extends View implements Badge {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeNumber;
    private float offsetX;
    private float offsetY;
    private boolean showShadow = true;
    private View target;
    private int badgeGravity = Gravity.END | Gravity.TOP;
    private boolean draggable;
    private OnDragStateChangedListener dragStateListener;
    private boolean dragging;
    private float downX;
    private float downY;
    private float dragDx;
    private float dragDy;

    public QBadgeView(Context context) {
        super(context);
        circlePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(11));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public Badge bindTarget(View target) {
        this.target = target;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (target instanceof ViewGroup) {
            ((ViewGroup) target).addView(this, lp);
        } else if (target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            parent.addView(this, parent.indexOfChild(target) + 1, target.getLayoutParams());
        }
        return this;
    }

    public View getTargetView() {
        return target;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.badgeNumber = number;
        setVisibility(number == 0 ? GONE : VISIBLE);
        invalidate();
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return badgeNumber;
    }

    /** The text shown: the number, "99+" above 99, nothing for a dot. */
    public String getBadgeText() {
        if (badgeNumber < 0) {
            return "";
        }
        return badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isDpValue) {
        textPaint.setTextSize(isDpValue ? dp(size) : size);
        invalidate();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        circlePaint.setShadowLayer(showShadow ? dp(1) : 0, 0, showShadow ? dp(1) : 0, Color.argb(0x33, 0, 0, 0));
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : offsetX;
        this.offsetY = isDpValue ? dp(offsetY) : offsetY;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.badgeGravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    @Override
    public Badge setOnDragStateChangedListener(OnDragStateChangedListener listener) {
        this.dragStateListener = listener;
        return this;
    }

    @Override
    public void hide(boolean animate) {
        setBadgeNumber(0);
    }

    private float radius(String text) {
        return text.isEmpty() ? dp(4) : Math.max(textPaint.getTextSize() * 0.8f, textPaint.measureText(text) / 2 + dp(3));
    }

    private float centerX(float radius) {
        return (badgeGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.START
                || (badgeGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT
                ? offsetX + radius : getWidth() - offsetX - radius;
    }

    private float centerY(float radius) {
        return (badgeGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
                ? getHeight() - offsetY - radius : offsetY + radius;
    }

    private void notifyDrag(int state) {
        if (dragStateListener != null) {
            dragStateListener.onDragStateChanged(state, this, target);
        }
    }

    /**
     * A draggable badge follows the finger; let go further than a few radii from its place it is
     * cleared (STATE_SUCCEED), else it goes back (STATE_CANCELED).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!draggable || badgeNumber == 0) {
            return false;
        }
        float radius = radius(getBadgeText());
        float range = radius * 4;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float cx = centerX(radius);
                float cy = centerY(radius);
                if (Math.hypot(event.getX() - cx, event.getY() - cy) > radius * 1.5f) {
                    return false;
                }
                dragging = true;
                downX = event.getX();
                downY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                notifyDrag(OnDragStateChangedListener.STATE_START);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    dragDx = event.getX() - downX;
                    dragDy = event.getY() - downY;
                    notifyDrag(Math.hypot(dragDx, dragDy) > range
                            ? OnDragStateChangedListener.STATE_DRAGGING_OUT_OF_RANGE : OnDragStateChangedListener.STATE_DRAGGING);
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                boolean out = event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.hypot(event.getX() - downX, event.getY() - downY) > range;
                dragDx = 0;
                dragDy = 0;
                if (out) {
                    hide(true);
                    notifyDrag(OnDragStateChangedListener.STATE_SUCCEED);
                } else {
                    invalidate();
                    notifyDrag(OnDragStateChangedListener.STATE_CANCELED);
                }
                return true;
            default:
                return dragging;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeNumber == 0) {
            return;
        }
        String text = getBadgeText();
        float radius = radius(text);
        float cx = centerX(radius) + dragDx;
        float cy = centerY(radius) + dragDy;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        if (!text.isEmpty()) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }
}
