package com.branoro.schedule;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * Drags a list view and a content view together by translationY and settles them at 0 or at minus
 * their max offset on release.
 */
@TargetApi (11)
public class FControl {

    /**
     * The fling threshold is the distance the list has to be dragged before
     * it settles to the opposite side on release.
     */
    public float flingThreshold = 100f;

    /**
     * This is the divisor to calc the final animation time between views.
     * Lower divisor -> longer animations. Higher -> faster.
     */
    public float durationDivisor = 2f;

    /**
     * Used to avoid unwanted scrollings
     */
    public float touchSlop = 5;

    /**
     * Used to avoid scrolling while scroll animation is in progress
     */
    public boolean scrollAllowed = true;

    /**
     * The scrollable view that is manipulated by the touch event
     */
    public AbsListView listView;

    /**
     * The content view that is manipulated by listView scrollings
     */
    public View contentView;

    /**
     * The initial Y position on ACTION_DOWN
     */
    public float downY;

    /**
     * This var stores the last coordinates during a DRAG
     */
    public float lastY;

    /**
     * The Y position of the listview on ACTION_DOWN
     */
    public float listStartY;

    /**
     * The Y position of the contentview on ACTION_DOWN
     */
    public float contentStartY;

    /**
     * This var stores the available range for scrolling of list view
     */
    public float listMaxOffset;

    /**
     * This var stores the available range for scrolling of content view
     */
    public float contentMaxOffset;

    /**
     * If true a DRAG is in progress.
     */
    public boolean dragging;

    /**
     * Object animators used for scrolling animations
     */
    public ObjectAnimator listAnim;
    public ObjectAnimator contentAnim;

    /**
     * Listeners to notify trans to the top or the bottom of the stack
     */
    public ViewTransListener topListener;
    public ViewTransListener bottomListener;

    /**
     * Constructor.
     *
     * @param listView    the listview to drag
     * @param contentView the view that moves with listviews scroll movement
     */
    public FControl(AbsListView listView, View contentView) {
        this.listView = listView;
        this.contentView = contentView;
        initAnimators();
    }

    public static View getContentView(FControl control) {
        return control.contentView;
    }

    public static ViewTransListener getBottomListener(FControl control) {
        return control.bottomListener;
    }

    // Returns the value it set so callers can use the assignment inline.
    public static boolean setScrollAllowed(FControl control, boolean scrollAllowed) {
        control.scrollAllowed = scrollAllowed;
        return scrollAllowed;
    }

    public static ViewTransListener getTopListener(FControl control) {
        return control.topListener;
    }

    public static AbsListView getListView(FControl control) {
        return control.listView;
    }

    /**
     * This methods releases the moved views and place it somewhere (topmost, bottommost)
     *
     * @param listStartY    Y position of the List before the movement
     * @param contentStartY Y position of the content before the movement
     * @return true, if at least one of the views has been moved.
     */
    private boolean settleViews(float listStartY, float contentStartY) {

        // Positive when the list moved up during the gesture, negative when it moved down.
        float listDiff = listStartY - listView.getTranslationY();
        boolean somethingChanged = false;

        // Within touchSlop of either end the view already counts as settled, so no animation
        // starts.
        if (-listView.getTranslationY() > listMaxOffset - touchSlop ||
                (-listView.getTranslationY() < touchSlop)) {
            // Reached max or min offset - no animation needed
        } else {
            // Travelled to far, that we can settle automatically
            somethingChanged = true;
            // A downward drag opens the list only after it covers at least flingThreshold pixels;
            // a shorter one springs back up.
            if (listDiff < 0) { //Move bottom direction
                if (-listDiff < flingThreshold) {
                    // Fling treshold not reached on bottom direction, so let
                    // the list settle up.
                    animateListHide();
                } else {
                    //reached fling threshold on bottom direction
                    animateListShow();
                }
            } else {
                // An upward drag hides the list only after it exceeds flingThreshold; otherwise it
                // returns to shown.
                if (listDiff > flingThreshold) {
                    animateListHide();
                } else {
                    animateListShow();
                }
            }
        }

        if (-contentView.getTranslationY() > contentMaxOffset - touchSlop ||
                (-contentView.getTranslationY() < touchSlop)) {
            // Reached max or min offset - no animation needed
        } else {
            // Travelled to far, that we can settle automatically
            somethingChanged = true;
            // The content view is settled by the list's travel, not its own, so both views always
            // settle in the same direction.
            if (listDiff < 0) { //Move bottom direction
                if (-listDiff < flingThreshold) {
                    // Fling treshold not reached on bottom direction, so let
                    // the content view settle up.
                    animateContentHide();
                } else {
                    //reached fling threshold on bottom direction
                    animateContentShow();
                }
            } else {
                if (listDiff > flingThreshold) {
                    animateContentHide();
                } else {
                    animateContentShow();
                }
            }
        }

        return somethingChanged;
    }

    /**
     * Moves (or scrolls) both views up/down ordered by touch movement
     *
     * @param newY     y position of current/newest event
     * @param previous y position of previous event
     */
    private void moveViews(float newY, float previous) {

        // Positive when the finger moves up; views translate by the opposite amount.
        float movedPixel = previous - newY;
        float listY = listView.getTranslationY();
        float contentY = contentView.getTranslationY();

        // translate the listView
        if (-listY + movedPixel > listMaxOffset - touchSlop) {
            listView.setTranslationY(-listMaxOffset);
        } else if ((-listY + movedPixel < touchSlop)) {
            listView.setTranslationY(0);
        } else {
            // Moves under touchSlop are dropped, but lastY is not updated, so they add up until
            // they pass the slop.
            if (Math.abs(movedPixel) > touchSlop) {
                listView.setTranslationY(-movedPixel + listY);
            }
        }

        // translate the contentView
        if (-contentY + movedPixel > contentMaxOffset - touchSlop) {
            contentView.setTranslationY(-contentMaxOffset);
        } else if ((-contentY + movedPixel < touchSlop)) {
            contentView.setTranslationY(0);
        } else {
            if (Math.abs(movedPixel) > touchSlop) {
                contentView.setTranslationY(-movedPixel + contentY);
            }
        }
    }


    /**
     * Checks, if we are scrolled to the top of the ListView.
     *
     * @param listView the listview to check for
     * @return true if the first item of list is visible.
     */
    public boolean isAtTop(AbsListView listView) {
        // An empty list has no child and still counts as at top.
        View firstChild = listView.getChildAt(0);
        return listView.getFirstVisiblePosition() == 0 &&
                (firstChild == null || firstChild.getTop() == 0);
    }

    /**
     * Hides the given title view and show the content view
     */
    private void animateListHide() {
        listAnim.setFloatValues(listView.getTranslationY(),
                -listMaxOffset);
        // Duration is remaining distance over durationDivisor; with max 400, translation minus 100
        // and divisor 2 it runs 150 ms.
        listAnim.setDuration((long) ((listMaxOffset +
                listView.getTranslationY()) /
                durationDivisor));
        listAnim.start();
    }

    /**
     * Shows the given title view and hides the content view
     */
    private void animateListShow() {
        listAnim.setFloatValues(listView.getTranslationY(), 0);
        // Translation is zero or negative, so negating it gives the distance left to 0.
        listAnim.setDuration((long) (-listView.getTranslationY() /
                durationDivisor));
        listAnim.start();
    }

    /**
     * Hides the content view and show the title view
     */
    private void animateContentHide() {
        contentAnim.setFloatValues(contentView.getTranslationY(),
                -contentMaxOffset);
        contentAnim.setDuration((long) ((contentMaxOffset +
                contentView.getTranslationY()) /
                durationDivisor));
        contentAnim.start();
    }

    /**
     * Shows the content view
     */
    private void animateContentShow() {
        contentAnim.setFloatValues(contentView.getTranslationY(), 0);
        contentAnim.setDuration((long) (-contentView.getTranslationY() /
                durationDivisor));
        contentAnim.start();
    }

    /**
     * Inits Animatiors for list view and content view
     */
    private void initAnimators() {
        listAnim = new ObjectAnimator();
        listAnim.setTarget(listView);
        listAnim.setPropertyName("translationY");
        // A null interpolator makes the animation run at constant speed, matching the
        // distance-based duration.
        listAnim.setInterpolator(null);
        // Only the list animator toggles scrollAllowed, so drags are blocked while the list
        // animates, not the content view alone.
        listAnim.addListener(new FControlStateListener(this));

        contentAnim = new ObjectAnimator();
        contentAnim.setTarget(contentView);
        contentAnim.setPropertyName("translationY");
        contentAnim.setInterpolator(null);
    }

    public void setTopListener(ViewTransListener topListener) {
        this.topListener = topListener;
    }

    public void setBottomListener(ViewTransListener bottomListener) {
        this.bottomListener = bottomListener;
        // Each call adds another end listener, so calling it repeatedly notifies the bottom
        // listener more than once per animation.
        contentAnim.addListener(new FControlEndListener(this));
    }

    /**
     * Notifies the given listener about top or bottom state of the given view.
     *
     * @param view    the view that is in bottom or top state
     * @param startY  the events start y position
     * @param maxY    the events max y position
     * @param transListener  listeners to notify
     */
    private void notifyTranslation(View view, float startY, float maxY, ViewTransListener transListener) {

        if (transListener == null) {
            return;
        }
        float currentY = view.getTranslationY();
        // Exact float comparisons; states between the two limits are reported as a direction
        // instead.
        if (currentY == 0) {
            transListener.isBottom();
        } else if (-currentY == maxY) {
            transListener.isTop();
        } else if (startY > currentY) {
            transListener.transToDir(true);
        } else {
            transListener.transToDir(false);
        }

    }

    /**
     * This Listener listens if the touch scroll over the list
     *
     * @param event    the motion event from list view
     * @param listMax  the maximum scroll value
     * @param contentMax  the maximum scroll value
     * @return true if the event was consumed
     */
    public boolean onTouchEvent(final MotionEvent event,
                                final float listMax, final float contentMax) {
        // Offsets are refreshed on every event, so callers must pass the current ranges each time.
        listMaxOffset = listMax;
        contentMaxOffset = contentMax;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastY = event.getY();
                listStartY = listView.getTranslationY();
                contentStartY = contentView.getTranslationY();
                // Returning false on DOWN lets the list keep receiving the gesture until a drag is
                // taken over.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (-listView.getTranslationY() == listMax &&
                        downY > event.getY()) {
                    // Upscrolling but already at top of stack, so not reacting
                    lastY = event.getY();
                    return false;
                } else if (-listView.getTranslationY() == 0 &&
                        downY < event.getY()) {
                    // Downscrolling but bottom of stack already reached
                    lastY = event.getY();
                    return false;
                } else if (-listView.getTranslationY() == listMax &&
                        !isAtTop(listView)) {
                    // listview at top of stack, but because view has not
                    // been scrolled to top of listview, delegate touch
                    // event to listview
                    lastY = event.getY();
                    return false;
                } else {

                    // The event is still consumed while an animation runs, so the list does not
                    // scroll underneath it.
                    if (!scrollAllowed) {
                        return true;
                    }
                    // lastY advances only once a move passes touchSlop, so smaller moves add up
                    // until they are applied.
                    moveViews(event.getY(), lastY);
                    if (Math.abs(lastY - event.getY()) > touchSlop) {
                        lastY = event.getY();
                    }
                    dragging = true;

                    notifyTranslation(listView, listStartY, listMax, topListener);
                    notifyTranslation(contentView, contentStartY, contentMax, bottomListener);

                    return true;
                }
            // Falls through to default when no drag happened, returning false.
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    return settleViews(listStartY, contentStartY);
                }
            default:
                break;
        }
        return false;
    }

    // Empty listener so subclasses override only the callbacks they need; being inner, it needs an
    // FControl instance.
    public class FControlAnimatorAdapter implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {

        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    // Callbacks for a view reaching 0, reaching its full offset, or moving in between.
    public interface ViewTransListener {

        /**
         * 展示到底部
         */
        void isBottom();

        /**
         * 隐藏到顶部
         */
        void isTop();

        /**
         * 展示中滚动方向
         *
         * @param isUp true
         */
        void transToDir(boolean isUp);
    }
}
