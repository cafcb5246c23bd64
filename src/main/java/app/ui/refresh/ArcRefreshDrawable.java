/*
 * Draws the PullRefreshLayout indicator as a filled wedge that grows clockwise from the top as the
 * offset grows, and once started it cycles its color. offsetTopAndBottom sets the wedge angle and
 * setPercent blends colors during the pull. start and stop post or cancel a 20 ms Handler loop
 * that steps level and recolors the paint. setColorSchemeColors needs at least four colors before
 * setPercent or start run, and onBoundsChange must set arcRect before draw.
 */
package app.ui.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.TypedValue;

import com.baoyz.widget.PullRefreshLayout;
import com.baoyz.widget.RefreshDrawable;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

public class ArcRefreshDrawable extends RefreshDrawable {

    public int[] colors;
    public Paint paint;
    public RectF arcRect;
    public int width, height;
    public float sweepAngle;

    public ArcRefreshDrawable(Context context, PullRefreshLayout layout) {
        super(context, layout);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
    }

    public Handler handler = new Handler();
    public boolean running;
    /**
     * Each tick advances level through 0..MAX_LEVEL, wrapping to 0 after 200, then recolors,
     * redraws and reposts itself after 20 ms. Once running is false it stops rescheduling.
     */
    public Runnable animationRunnable = new Runnable() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            if (isRunning()) {
                level++;
                if (level > MAX_LEVEL) {
                    level = 0;
                }
                updateLevel(level);
                invalidateSelf();
                handler.postDelayed(this, 20);
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    };

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext()
                .getResources().getDisplayMetrics());
    }

    private void drawArc(Canvas canvas) {
        // Canvas angles run clockwise from three o'clock, so 270 starts at the top, and useCenter
        // true fills a pie wedge.
        canvas.drawArc(arcRect, 270, sweepAngle, true, paint);
    }

    public static final int MAX_LEVEL = 200;
    public int level;

    private void updateLevel(int level) {
        // Splits 0..200 into four 50-step bands, with 200 mapped back to band 0. For example,
        // level 120 gives index 2 and progress 20, a 40% blend from colors[2] toward colors[3]. At
        // index 3 the end color wraps to colors[0] when there are four colors.
        int index = (level == MAX_LEVEL ? 0 : level) / 50;
        int progress = level % 50;
        int start = colors[index];
        int end = colors[(index + 1) % colors.length];
        paint.setColor(evaluate(progress / 50.0f, start, end));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        drawArc(canvas);
        canvas.restore();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public int totalOffset;
    public int offset;

    @Override
    public void offsetTopAndBottom(int offset) {
        totalOffset += offset;
        this.offset += offset;
        // only the drawn sweep is capped at the final offset, the tracked offset is not
        int shownOffset = this.offset > getRefreshLayout().getFinalOffset()
                ? getRefreshLayout().getFinalOffset() : this.offset;
        // For example, with a final offset of 100, an offset of 50 gives 180 degrees, and 150 is
        // capped to give the full 360.
        sweepAngle = shownOffset / (float) getRefreshLayout().getFinalOffset() * 360;
        invalidateSelf();
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Makes a 40 dp square, centered on the bounds' width and aligned to their top; integer
        // division can shift it by a pixel.
        width = height = dp2px(40);
        arcRect = new RectF(bounds.width() / 2 - width / 2, bounds.top, bounds.width() / 2 + width
                / 2, bounds.top + height);
    }

    @Override
    public void setColorSchemeColors(int[] colors) {
        this.colors = colors;
    }

    @Override
    public void setPercent(float percent) {
        // Blends from colors[3] toward colors[0] as percent goes from 0 to 1.
        paint.setColor(evaluate(percent, colors[3], colors[0]));
    }

    @Override
    public void start() {
        running = true;
        handler.post(animationRunnable);
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacks(animationRunnable);
    }

    // blends two ARGB colors channel by channel
    private int evaluate(float fraction, int startValue, int endValue) {
        int startA = (startValue >> 24) & 0xff;
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;

        int endA = (endValue >> 24) & 0xff;
        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;

        // Each channel moves by fraction times its difference, truncated toward zero; for example,
        // red going from 0 to 255 at 0.5 gives 127.
        return (startA + (int) (fraction * (endA - startA))) << 24 | (startR +
                (int) (fraction * (endR - startR))) << 16 | (startG +
                (int) (fraction * (endG - startG))) << 8 | (startB +
                (int) (fraction * (endB - startB)));
    }

}
