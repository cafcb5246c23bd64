// Stand-in for the PatternLockView library (com.andrognito.patternlockview), which no registry serves:
// a square grid of dots; dragging across dots draws a pattern that listeners receive.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {
    public static final int CORRECT = 0;
    public static final int AUTO_DRAW = 1;
    public static final int WRONG = 2;

    private int dotCount = 3;
    private int dotSelectedSize = 24;
    private int pathWidth = 6;
    private boolean aspectRatioEnabled;
    private int aspectRatio;
    private int viewMode = CORRECT;
    private boolean inStealthMode;
    private boolean inputEnabled = true;
    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternLockView(Context context) {
        super(context);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class Dot {
        private final int row;
        private final int column;

        public Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Dot && ((Dot) o).row == row && ((Dot) o).column == column;
        }

        @Override
        public int hashCode() {
            return row * 31 + column;
        }
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void removePatternLockListener(PatternLockViewListener listener) {
        listeners.remove(listener);
    }

    public int getDotCount() {
        return dotCount;
    }

    public void setDotCount(int dotCount) {
        this.dotCount = dotCount;
        invalidate();
    }

    public void setDotSelectedSize(int size) {
        this.dotSelectedSize = size;
    }

    public void setPathWidth(int width) {
        this.pathWidth = width;
    }

    public void setAspectRatioEnabled(boolean enabled) {
        this.aspectRatioEnabled = enabled;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    public void setDotAnimationDuration(int duration) {
    }

    public void setPathEndAnimationDuration(int duration) {
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public List<Dot> getPattern() {
        return new ArrayList<>(pattern);
    }

    /** Shows the given pattern (read-only drawing), as the library's setPattern does. */
    public void setPattern(int viewMode, List<Dot> dots) {
        pattern.clear();
        if (dots != null) {
            pattern.addAll(dots);
        }
        setViewMode(viewMode);
    }

    public void clearPattern() {
        pattern.clear();
        viewMode = CORRECT;
        invalidate();
        for (PatternLockViewListener l : new ArrayList<>(listeners)) {
            l.onCleared();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatioEnabled) {
            int size = Math.min(getMeasuredWidth(), getMeasuredHeight() > 0 ? getMeasuredHeight() : getMeasuredWidth());
            setMeasuredDimension(size, size);
        }
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) dotCount;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) dotCount;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2;
    }

    /** The dot whose inner half cell contains the point, if any. */
    private Dot hit(float x, float y) {
        for (int r = 0; r < dotCount; r++) {
            for (int c = 0; c < dotCount; c++) {
                if (Math.abs(x - centerX(c)) <= cellWidth() / 4 + 1 && Math.abs(y - centerY(r)) <= cellHeight() / 4 + 1) {
                    return new Dot(r, c);
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                viewMode = CORRECT;
                for (PatternLockViewListener l : new ArrayList<>(listeners)) {
                    l.onStarted();
                }
                addHit(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                addHit(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                addHit(event.getX(), event.getY());
                List<Dot> done = getPattern();
                for (PatternLockViewListener l : new ArrayList<>(listeners)) {
                    l.onComplete(done);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    private void addHit(float x, float y) {
        Dot dot = hit(x, y);
        if (dot != null && !pattern.contains(dot)) {
            pattern.add(dot);
            invalidate();
            List<Dot> progress = getPattern();
            for (PatternLockViewListener l : new ArrayList<>(listeners)) {
                l.onProgress(progress);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = viewMode == WRONG ? Color.RED : Color.rgb(0x26, 0x7A, 0xFF);
        paint.setStyle(Paint.Style.FILL);
        for (int r = 0; r < dotCount; r++) {
            for (int c = 0; c < dotCount; c++) {
                boolean selected = !inStealthMode && pattern.contains(new Dot(r, c));
                paint.setColor(selected ? color : Color.LTGRAY);
                canvas.drawCircle(centerX(c), centerY(r), (selected ? dotSelectedSize : dotSelectedSize / 2f) / 2f, paint);
            }
        }
        if (!inStealthMode && pattern.size() > 1) {
            paint.setColor(color);
            paint.setStrokeWidth(pathWidth);
            for (int i = 1; i < pattern.size(); i++) {
                Dot a = pattern.get(i - 1);
                Dot b = pattern.get(i);
                canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
            }
        }
    }
}
