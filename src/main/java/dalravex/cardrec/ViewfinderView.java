/*
 * Draws an overlay above a camera preview: everything outside a detected card quadrilateral is
 * dimmed and the quad gets a border, with torch, back and photo buttons, a rotated hint, a support
 * line with a logo, and centred red error tips. Detection code pushes state in through setQuad and
 * the error setters. Each setter forwards the current flags to RecCardManager when a view is
 * attached, and drawViewfinder then triggers onDraw to repaint from that state. The screen size is
 * read once in the constructor and sets the button positions and the dimmed area. Taps on the
 * buttons toggle a torch flag shared by all instances, cancel the scan, or start the photo flow.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Method;

import card.scan.BackOverlay;
import card.scan.FlashOverlay;
import card.scan.Logger;
import card.scan.PhotoOverlay;
import card.scan.ResUtil;
import card.scan.TorchController;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the tip text.
 */
@NBSInstrumented
public final class ViewfinderView extends View {

    public static final String TAG = ViewfinderView.class.getSimpleName();
    public static final long ANIMATION_DELAY = 100L;
    public static final int OPAQUE = 0xFF;
    public static final float SUPPORT_FONT_SIZE = 22.0f;
    public float GUIDE_FONT_SIZE = 24.0f;
    /**
     * Drawn centred on mTorchRect. Its size is mScale times BUTTON_WIDTH_HEIGHT, so it can differ
     * from the unscaled hit rectangle.
     */
    public final FlashOverlay mTorch;
    public final BackOverlay mBack;
    public String supportText = "本技术由示例科技支持";
    public int supportTextSize = 40;
    /**
     * Hit rectangles in raw pixels around fixed centres. They are not scaled by mScale, unlike the
     * drawn buttons.
     */
    public Rect mTorchRect, mBackRect;
    public final static int BUTTON_WIDTH_HEIGHT = 60;
    /**
     * Side of the square built around a touch point. A tap counts when this square intersects a
     * button rectangle.
     */
    public final static int BUTTON_TOUCH_TOLERANCE = 20;
    /**
     * With getReady true, the rectangle reaches past every screen edge by width/20. For example,
     * 1080x1920 gives changed = -54 and rect (-54, -54, 1134, 1974).
     */
    public final Rect rect;
    public Context mContext;
    public CaptureActivity activity;
    /**
     * Eight values, x then y, for left-up, right-up, left-down and right-down, in that order. It
     * stays null until setQuad runs, and onDraw skips the dimming while it is null.
     */
    public double[] vertexData;

    /**
     * Expected to hold one of the four ORIENTATION_ constants. It picks how the error tips are
     * rotated, and any other value leaves them unrotated.
     */
    public int orientation;
    public static final int ORIENTATION_LANDSCAPE_LEFT = 1;
    public static final int ORIENTATION_LANDSCAPE_RIGHT = 2;
    public static final int ORIENTATION_PORTRAIT = 3;
    public static final int ORIENTATION_PORTRAIT_UPSIDE_DOWN = 4;
    public String pointErrorText = "缺角，请放置到屏幕中间";
    public String angleErrorText = "变形过大，请放正一点";
    public String areaErrorText = "距离太远，请靠近屏幕一些";
    public int errorTipTextSize = 40;

    public void setActivity(CaptureActivity activity) {
        this.activity = activity;
    }

    public final Drawable mTipDrawable;

    public final Point logoPoint;

    public Bitmap logo;

    public boolean mShowPhoto = false;
    public Rect mPhotoRect;
    public final PhotoOverlay mPhoto;
    /**
     * This is density / 1.5, so it is 1 at density 1.5. At density 3 it is 2, and the overlays
     * become 120 px square.
     */
    public float mScale = 1;

    /**
     * Used as the x offset of the rotated hint text, not as a top margin.
     */
    public int tipMarginTop = 400;
    public String tipText = "不要再相似背景环境使用";
    public int tipTextSize = 40;
    public int tipTextColor = 0xFFFFFF;

    public boolean mShowLogo = true;

    /**
     * Real display size in pixels, filled in by the constructor before anything that depends on
     * it.
     */
    public Point screen = null;

    public void setOrientation(int orientation) {

        this.orientation = orientation;
    }

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {

        super(context, attrs);

        mContext = context;
        // Must run after mContext is assigned, because getRealScreenSize reads it. The rect and
        // button positions below depend on this size.
        screen = getRealScreenSize();
        if (RecCardManager.getInstance().getReady()) {
            // extend the area by 1/20 of the screen width on every side
            int deviceWidth = screen.x;
            int changed = - (deviceWidth / 20);
            rect = new Rect(changed, changed, screen.x + (deviceWidth / 20), screen.y + (deviceWidth / 20));
        } else {
            rect = new Rect(0, 0, screen.x, screen.y);
        }
        // The photo button is shown only when the angle check is on and the scan type is the ID
        // card type.
        if (RecCardManager.getInstance().getCheckAngle() && RecCardManager.getInstance().getScanType() == RecCardManager.cardType.DALRAVEXCardTypeIDCARD) {
            this.mShowPhoto = true;
        }
        float density = getResources().getDisplayMetrics().density;
        mScale = density / 1.5f;

        int logoid = ResUtil.getResourceId(RecCardManager.getInstance().getLastResult(), "drawable", "yidaoboshi");

        logo = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), logoid);
        logoPoint = new Point();

        // These replace the default tip strings set in the field initialisers.
        pointErrorText = RecCardManager.getInstance().getCornerTip();
        areaErrorText = RecCardManager.getInstance().getDistanceTip();
        angleErrorText = RecCardManager.getInstance().getSizeTip();

        // initialize our FlashOverlay
        mTorch = new FlashOverlay(mScale * BUTTON_WIDTH_HEIGHT, mScale * BUTTON_WIDTH_HEIGHT);

        mBack = new BackOverlay(mScale * BUTTON_WIDTH_HEIGHT, mScale * BUTTON_WIDTH_HEIGHT);

        mPhoto = new PhotoOverlay(mScale * BUTTON_WIDTH_HEIGHT, mScale * BUTTON_WIDTH_HEIGHT);

        // hit areas of the torch, back and photo buttons
        mTorchRect = ResUtil.createRect(new Point(120, 60), BUTTON_WIDTH_HEIGHT, BUTTON_WIDTH_HEIGHT);
        mBackRect = ResUtil.createRect(new Point(120, screen.y - 60), BUTTON_WIDTH_HEIGHT, BUTTON_WIDTH_HEIGHT);
        mPhotoRect = ResUtil.createRect(new Point(120, screen.y / 2), BUTTON_WIDTH_HEIGHT, BUTTON_WIDTH_HEIGHT);
        // Resets the static torch flag on each construction, so a new view always starts with the
        // torch recorded as off.
        ViewfinderView.bLight = false;

        int drawableId = ResUtil.getResourceId(RecCardManager.getInstance().getLastResult(), "drawable", "tipsbackground");
        mTipDrawable = getResources().getDrawable(drawableId);

        // These overwrite the tip position, text, size and colour defaults with values held by
        // RecCardManager.
        this.tipMarginTop = RecCardManager.getInstance().getFrameSize();
        this.tipText = RecCardManager.getInstance().getBgHint();
        this.tipTextSize = RecCardManager.getInstance().getScanDelay();
        this.tipTextColor = RecCardManager.getInstance().getColor();
    }

    /**
     * Layers are painted in order: the dimmed quad, the buttons, the hint, the support line, then
     * the error tips. The tips come last so they sit on top.
     */
    @Override
    public void onDraw(Canvas canvas) {

        if (vertexData != null) {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setAlpha(0xA0);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            drawQuad(canvas, vertexData, paint);
        }

        if (mTorch != null && RecCardManager.getInstance().getReady()) {
            canvas.save();
            // The torch is drawn 30 px below its rect centre and the back button 30 px above its
            // own. Only the drawing moves, not the hit area.
            canvas.translate(mTorchRect.exactCenterX(), mTorchRect.exactCenterY() + 30.0f);
            mTorch.drawFlashIndicator(canvas, mContext);
            canvas.restore();
        }

        if (mShowPhoto && RecCardManager.getInstance().getReady()) {
            canvas.save();
            canvas.translate(mPhotoRect.exactCenterX(), mPhotoRect.exactCenterY());
            mPhoto.drawIndicator(canvas, mContext);
            canvas.restore();
        }

        if (mBack != null && RecCardManager.getInstance().getReady()) {
            canvas.save();
            canvas.translate(mBackRect.exactCenterX(), mBackRect.exactCenterY() - 30.0f);
            mBack.drawIndicator(canvas, mContext);
            canvas.restore();
        }

        if (RecCardManager.getInstance().getCheckPoint()) {
            canvas.save();

            Paint footer = new Paint();
            footer.setTextAlign(Paint.Align.CENTER);
            footer.setColor(tipTextColor);
            footer.setTextSize(tipTextSize);

            // Rotating by -90 makes the hint read upward, centred vertically at x = tipMarginTop.
            canvas.translate(tipMarginTop, getHeight() / 2.0f);

            canvas.rotate(-90);
            canvas.drawText(tipText, 0, 0, footer);

            canvas.restore();
        }

        if (RecCardManager.getInstance().getCheckArea()) {
            canvas.save();
            Paint mSupportPaint = new Paint();
            mSupportPaint.setTextAlign(Paint.Align.CENTER);
            mSupportPaint.setColor(Color.WHITE);
            mSupportPaint.setTextSize(supportTextSize);
            // The support text is centred 200 px in from the right edge and rotated like the hint.
            canvas.translate(getWidth() - 200, getHeight() / 2.0f);
            canvas.rotate(-90);
            canvas.drawText(supportText, 0, 0, mSupportPaint);
            // Places the logo ahead of the text along the rotated baseline. Half of length times
            // size estimates half the text width. For example, a 100 px logo and 10 characters at
            // size 40 give x = -(100 + 200) = -300.
            int x = -(logo.getWidth() + supportText.length() * supportTextSize / 2);
            // Centres the logo against the text height. A 60 px logo at size 40 gives y = -(60 +
            // 40) / 2 = -50.
            int y = -(logo.getHeight() + supportTextSize) / 2;
            canvas.drawBitmap(logo, x, y, mSupportPaint);
            canvas.restore();
        }
        if (!RecCardManager.getInstance().getAutoCapture()) {
            canvas.save();
            Paint mSupportPaint = new Paint();
            mSupportPaint.setTextAlign(Paint.Align.CENTER);
            mSupportPaint.setColor(Color.RED);
            mSupportPaint.setTextSize(supportTextSize);
            canvas.translate(getWidth() - 4 * supportTextSize / 2 - supportTextSize, supportTextSize * 2);
            canvas.drawText("", 0, 0, mSupportPaint);
            canvas.restore();
        }

        // Text bounds are measured and shifted left by half their width, because the text is drawn
        // centre-aligned at the origin. They are then padded by 2 * size on each side and size / 2
        // above and below. At size 40 that adds 80 px sideways and 20 px vertically.
        if (takeClose) {
            Paint mSupportPaint = new Paint();
            mSupportPaint.setColor(Color.RED);
            mSupportPaint.setTextSize(errorTipTextSize);
            mSupportPaint.setTextAlign(Paint.Align.CENTER);
            Rect rectText = new Rect();
            mSupportPaint.getTextBounds(areaErrorText, 0, areaErrorText.length(), rectText);
            rectText.offset(-rectText.width() / 2, 0);
            rectText.set(rectText.left - 2 * errorTipTextSize, rectText.top - errorTipTextSize / 2,
                    rectText.right + 2 * errorTipTextSize, rectText.bottom + errorTipTextSize / 2);
            canvas.save();
            canvas.translate(getWidth() / 2, getHeight() / 2);
            // Landscape-left keeps 0°, landscape-right turns 180°, and both portrait values turn
            // -90°, all around the view centre.
            switch (orientation) {
                case ORIENTATION_LANDSCAPE_LEFT:
                    canvas.rotate(0);
                    break;
                case ORIENTATION_LANDSCAPE_RIGHT:
                    canvas.rotate(-180);
                    break;
                case ORIENTATION_PORTRAIT:
                    canvas.rotate(-90);
                    break;
                case ORIENTATION_PORTRAIT_UPSIDE_DOWN:
                    canvas.rotate(-90);
                    break;
                default:
                    break;
            }
            mTipDrawable.setBounds(rectText);
            mTipDrawable.draw(canvas);
            canvas.drawText(areaErrorText, 0, 0, mSupportPaint);
            canvas.restore();
        }

        // Same layout as the distance tip, using the corner tip text.
        if (out) {

            Paint mSupportPaint = new Paint();
            mSupportPaint.setColor(Color.RED);
            mSupportPaint.setTextSize(errorTipTextSize);
            mSupportPaint.setTextAlign(Paint.Align.CENTER);
            Rect rectText = new Rect();
            mSupportPaint.getTextBounds(pointErrorText, 0, pointErrorText.length(), rectText);
            rectText.offset(-rectText.width() / 2, 0);
            rectText.set(rectText.left - 2 * errorTipTextSize, rectText.top - errorTipTextSize / 2,
                    rectText.right + 2 * errorTipTextSize, rectText.bottom + errorTipTextSize / 2);
            canvas.save();
            canvas.translate(getWidth() / 2, getHeight() / 2);
            switch (orientation) {
                case ORIENTATION_LANDSCAPE_LEFT:
                    canvas.rotate(0);
                    break;
                case ORIENTATION_LANDSCAPE_RIGHT:
                    canvas.rotate(-180);
                    break;
                case ORIENTATION_PORTRAIT:
                    canvas.rotate(-90);
                    break;
                case ORIENTATION_PORTRAIT_UPSIDE_DOWN:
                    canvas.rotate(-90);
                    break;
                default:
                    break;
            }
            mTipDrawable.setBounds(rectText);
            mTipDrawable.draw(canvas);
            canvas.drawText(pointErrorText, 0, 0, mSupportPaint);
            canvas.restore();

        }
        // Same layout again, using the distortion tip text.
        if (angleError) {
            Paint mSupportPaint = new Paint();
            mSupportPaint.setColor(Color.RED);
            mSupportPaint.setTextSize(errorTipTextSize);
            mSupportPaint.setTextAlign(Paint.Align.CENTER);
            Rect rectText = new Rect();
            mSupportPaint.getTextBounds(angleErrorText, 0, angleErrorText.length(), rectText);
            rectText.offset(-rectText.width() / 2, 0);
            rectText.set(rectText.left - 2 * errorTipTextSize, rectText.top - errorTipTextSize / 2,
                    rectText.right + 2 * errorTipTextSize, rectText.bottom + errorTipTextSize / 2);
            canvas.save();
            canvas.translate(getWidth() / 2, getHeight() / 2);
            switch (orientation) {
                case ORIENTATION_LANDSCAPE_LEFT:
                    canvas.rotate(0);
                    break;
                case ORIENTATION_LANDSCAPE_RIGHT:
                    canvas.rotate(-180);
                    break;
                case ORIENTATION_PORTRAIT:
                    canvas.rotate(-90);
                    break;
                case ORIENTATION_PORTRAIT_UPSIDE_DOWN:
                    canvas.rotate(-90);
                    break;
                default:
                    break;
            }
            mTipDrawable.setBounds(rectText);
            mTipDrawable.draw(canvas);
            canvas.drawText(angleErrorText, 0, 0, mSupportPaint);
            canvas.restore();
        }
    }

    /**
     * Needs rectData to hold at least eight values in the vertexData order. The paint arrives as a
     * translucent black fill and is switched to a stroke here, so the caller's paint is changed.
     */
    private void drawQuad(Canvas canvas, final double[] rectData, Paint paint) {
        canvas.save();
        PointF leftup = new PointF((float) rectData[0], (float) rectData[1]);
        PointF rightup = new PointF((float) rectData[2], (float) rectData[3]);
        PointF leftdown = new PointF((float) rectData[4], (float) rectData[5]);
        PointF rightdown = new PointF((float) rectData[6], (float) rectData[7]);
        Path path = new Path();

        // One path traces from the origin around the quad, back to the origin, then around the
        // screen. The quad runs clockwise on screen and the outer rectangle the other way. Under
        // the default non-zero fill, the quad interior then cancels out and stays clear, provided
        // the corners come in the expected order.
        path.moveTo(0, 0);
        path.lineTo(leftup.x, leftup.y);
        path.lineTo(rightup.x, rightup.y);
        path.lineTo(rightdown.x, rightdown.y);
        path.lineTo(leftdown.x, leftdown.y);
        path.lineTo(leftup.x, leftup.y);
        path.lineTo(0, 0);
        path.lineTo(0, screen.y);
        path.lineTo(screen.x, screen.y);
        path.lineTo(screen.x, 0);
        path.lineTo(0, 0);
        path.setLastPoint(0, 0);
        path.close();


        // A separate path with only the quad outline, used for the border stroke.
        Path pathBorder = new Path();
        pathBorder.moveTo(leftup.x, leftup.y);
        pathBorder.lineTo(rightup.x, rightup.y);
        pathBorder.lineTo(rightdown.x, rightdown.y);
        pathBorder.lineTo(leftdown.x, leftdown.y);
        pathBorder.lineTo(leftup.x, leftup.y);
        pathBorder.setLastPoint(leftup.x, leftup.y);
        pathBorder.close();

        // Nothing is drawn, neither dimming nor border, if any coordinate is exactly 0.
        if (rectData[0] != 0 && rectData[1] != 0 && rectData[2] != 0
                && rectData[3] != 0 && rectData[4] != 0 && rectData[5] != 0
                && rectData[6] != 0 && rectData[7] != 0) {

            canvas.drawPath(path, paint);
            // The border is red while any of the three error flags is set, and white otherwise.
            if (out || takeClose || angleError) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(Color.WHITE);
            }
            paint.setAlpha(500);
            paint.setStrokeWidth(6);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(pathBorder, paint);
        }

    }

    /**
     * Error flags read by onDraw and drawQuad. The setters below keep angleError, takeClose and
     * out mutually exclusive when each is raised.
     */
    public boolean takeClose = false;
    public boolean out = false;

    public boolean angleError = false;

    /**
     * Raises the distortion error and clears the other two. All three flags plus orientation are
     * then reported if a view is attached.
     */
    public void angleError() {
        this.angleError = true;
        this.takeClose = false;
        this.out = false;
        if (RecCardManager.getInstance().getViewAttached()) {
            RecCardManager.getInstance().reportError(takeClose, out, angleError, orientation);
        }
    }

    /**
     * Clears only its own flag and leaves the other two as they are before reporting.
     */
    public void angleOk() {
        this.angleError = false;
        if (RecCardManager.getInstance().getViewAttached()) {
            RecCardManager.getInstance().reportError(takeClose, out, angleError, orientation);
        }
    }

    /**
     * Raises the too-far error and clears the other two, the same way angleError() does.
     */
    public void takeClose() {
        this.takeClose = true;
        this.out = false;
        this.angleError = false;
        if (RecCardManager.getInstance().getViewAttached()) {
            RecCardManager.getInstance().reportError(takeClose, out, angleError, orientation);
        }
    }

    /**
     * Clears only takeClose, then reports.
     */
    public void isClose() {
        this.takeClose = false;
        if (RecCardManager.getInstance().getViewAttached()) {
            RecCardManager.getInstance().reportError(takeClose, out, angleError, orientation);
        }
    }

    /**
     * Clears only out, then reports.
     */
    public void notOut() {
        this.out = false;
        if (RecCardManager.getInstance().getViewAttached()) {
            RecCardManager.getInstance().reportError(takeClose, out, angleError, orientation);
        }
    }

    /**
     * Raises the missing-corner error and clears the other two before reporting.
     */
    public void isOut() {
        this.out = true;
        this.takeClose = false;
        this.angleError = false;
        if (RecCardManager.getInstance().getViewAttached()) {
            RecCardManager.getInstance().reportError(takeClose, out, angleError, orientation);
        }
    }


    /**
     * Keeps a reference to the caller's array, so later changes to it show up in the next draw.
     * Corners are reported in clockwise order (left-up, right-up, right-down, left-down), which
     * differs from the array order. No repaint happens until drawViewfinder is called.
     */
    public void setQuad(double[] ret) {
        this.vertexData = ret;
        if (RecCardManager.getInstance().getViewAttached()) {
            PointF leftup = new PointF((float) ret[0], (float) ret[1]);
            PointF rightup = new PointF((float) ret[2], (float) ret[3]);
            PointF leftdown = new PointF((float) ret[4], (float) ret[5]);
            PointF rightdown = new PointF((float) ret[6], (float) ret[7]);
            RecCardManager.getInstance().reportQuad(leftup, rightup, rightdown, leftdown);
        }

    }


    /**
     * Calls invalidate, which Android requires on the UI thread. onTouchEvent uses postInvalidate
     * instead.
     */
    public void drawViewfinder() {

        invalidate();
    }

    /**
     * Static, so every instance shares one torch state. The constructor resets it and a torch tap
     * toggles it.
     */
    public static boolean bLight = false;

    /**
     * Acts only on ACTION_DOWN. Buttons are checked in the order torch, back, photo, and the first
     * intersecting one wins. It always returns false, so the view does not consume the gesture. A
     * NullPointerException, such as activity never being set before a back or photo tap, is caught
     * and the tap ignored, but any steps already done stay done.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            int touchAction = event.getAction();

            if ((touchAction & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN) {
                return false;
            }
            Rect r = ResUtil.createRect(new Point((int) event.getX(), (int) event.getY()),
                    BUTTON_TOUCH_TOLERANCE, BUTTON_TOUCH_TOLERANCE);
            if (mTorchRect != null && Rect.intersects(mTorchRect, r) && RecCardManager.getInstance().getReady()) {
                Logger.debug("torch touched");
                if (ViewfinderView.bLight) {
                    TorchController.getInstance().turnOff();
                    ViewfinderView.bLight = false;

                } else {
                    TorchController.getInstance().turnOn();
                    ViewfinderView.bLight = true;
                }
                postInvalidate();
            } else if (mBackRect != null && Rect.intersects(mBackRect, r) && RecCardManager.getInstance().getReady()) {
                // The status is set before dispatchResult so the dispatched result carries the
                // cancel, and then the activity is closed.
                RecCardManager.getInstance().setStatus(Status.SCAN_CANCEL);
                RecCardManager.getInstance().dispatchResult();
                activity.finish();
            } else if (mPhotoRect != null && Rect.intersects(mPhotoRect, r) && mShowPhoto && RecCardManager.getInstance().getReady()) {
                activity.onPhotoBtnClickID();
            }
        } catch (NullPointerException e) {

        }
        return false;
    }

    /**
     * Adding 0.5 rounds to the nearest pixel. For example, 60 dp at density 2.75 gives 165 + 0.5,
     * which truncates to 165.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The inverse of dip2px with the same rounding. For example, 165 px at density 2.75 gives
     * 60.5, which truncates to 60.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Starts from getMetrics, then tries to replace the values with the full physical size via
     * reflection. API 14–16 uses getRawWidth and getRawHeight, and API 17 and later use
     * getRealSize. Any exception keeps the getMetrics values.
     */
    public Point getRealScreenSize() {

        Point screen = null;

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();

        display.getMetrics(displayMetrics);

        int mRealSizeWidth;
        int mRealSizeHeight;

        mRealSizeWidth = displayMetrics.widthPixels;
        mRealSizeHeight = displayMetrics.heightPixels;

        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
            try {
                Method mGetRawHeight = Display.class.getMethod("getRawHeight");
                Method mGetRawWidth = Display.class.getMethod("getRawWidth");
                mRealSizeHeight = (Integer) mGetRawHeight.invoke(display);
                mRealSizeWidth = (Integer) mGetRawWidth.invoke(display);
            } catch (Exception e) {

            }
        } else if (Build.VERSION.SDK_INT >= 17) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                mRealSizeHeight = realSize.y;
                mRealSizeWidth = realSize.x;
            } catch (Exception e) {

            }
        }
        screen = new Point(mRealSizeWidth, mRealSizeHeight);
        return screen;
    }

    /**
     * Only writes the shared flag. It does not switch the torch on or off.
     */
    public void setbLight(boolean bLight) {
        ViewfinderView.bLight = bLight;
    }
}
