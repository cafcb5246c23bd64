package shortcut;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.List;

public class KeyboardAdjuster implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardHidden();
        void onKeyboardShown(int keyboardHeight);
    }

    public static final float SCALE_FACTOR = 0.8f;

    public static final int ANIM_DURATION_MS = 200;

    public final View rootView;
    public boolean keyboardShown;
    public final List<KeyboardAdjuster.KeyboardListener> listeners = new LinkedList<>();
    public int statusBarHeight = -1;
    public int keyboardHeight;

    public KeyboardAdjuster(View rootView) {
        this(rootView, false);
    }

    public KeyboardAdjuster(View rootView, boolean isShown) {
        this.rootView = rootView;
        this.keyboardShown = isShown;

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        int resourceId = rootView.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            statusBarHeight = rootView.getContext().getResources().getDimensionPixelSize(resourceId);
    }

    private void notifyKeyboardHidden() {
        for (KeyboardAdjuster.KeyboardListener listener : listeners) {
            if (listener != null)
                listener.onKeyboardHidden();
        }
    }

    private void notifyKeyboardShown(int height) {
        keyboardHeight = height;
        for (KeyboardAdjuster.KeyboardListener listener : listeners) {
            if (listener != null)
                listener.onKeyboardShown(height);
        }
    }

    /**
     * Utility method to raise a view with an animation. It's best to invoke this from the
     * {@link KeyboardAdjuster.KeyboardListener#onKeyboardShown(int)} event.
     *
     * @param view    the View to raise
     * @param keyboardHeight    the distance to raise the view, typically the keyboard height
     */
    public static void raiseView(final View view, float keyboardHeight) {
        view.setPivotY(view.getHeight());
        view.setPivotX(view.getWidth() / 2);

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(view, "scaleX", 1f, SCALE_FACTOR);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(view, "scaleY", 1f, SCALE_FACTOR);
        ObjectAnimator tAnim = ObjectAnimator.ofFloat(view, "translationY", 0, -keyboardHeight);

        set.play(tAnim).with(xAnim).with(yAnim);
        set.setDuration(ANIM_DURATION_MS);
        set.start();
    }

    /**
     * Utility method to lower an animated raised view. This method checks the top translation of the
     * view and ignores the call if the view is already at 0.
     *
     * @param view    the view to lower if it's currently raised
     */
    public static void lowerView(final View view) {
        if (view.getTranslationY() == 0)
            return;

        view.setPivotY(view.getHeight());
        view.setPivotX(view.getWidth() / 2);

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(view, "scaleX", SCALE_FACTOR, 1f);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(view, "scaleY", SCALE_FACTOR, 1f);
        ObjectAnimator tAnim = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), 0);

        set.play(tAnim).with(xAnim).with(yAnim);
        set.setDuration(ANIM_DURATION_MS);
        set.start();
    }

    /**
     * Registers a listener that moves all children of the header's parent up by the header's top offset
     * when the keyboard is shown, and back to 0 when it is hidden.
     *
     * @param context   the current Context
     * @param fixedHeader  the header whose parent's children are moved
     * @param frameLayout   the frame layout
     * @param raisedButton  the button
     */
    public void animateSiblingsOnKeyboard(final Context context, final LinearLayout fixedHeader, final RelativeLayout frameLayout, final Button raisedButton) {
        this.addListener(new KeyboardListener() {
            @Override
            public void onKeyboardHidden() {
                ViewGroup viewGroup = (ViewGroup)fixedHeader.getParent();
                for (int i=0; i<viewGroup.getChildCount(); i++){
                    viewGroup.getChildAt(i).animate().translationY(0).setDuration(ANIM_DURATION_MS).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                }
            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {
                int top = fixedHeader.getTop();

                ViewGroup viewGroup = (ViewGroup)fixedHeader.getParent();
                for (int i=0; i<viewGroup.getChildCount(); i++){
                    viewGroup.getChildAt(i).animate().translationY(-top).setDuration(ANIM_DURATION_MS).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                }
            }
        });
    }

    /**
     * Add the listener callback to this adjuster
     *
     * @param listener  the listener
     */
    public void addListener(KeyboardAdjuster.KeyboardListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns the most recently calculated keyboard height.
     */
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    /**
     * Checks for full-screen mode in the given Activity
     *
     * @param activity  the Activity to check
     *
     * @return true if the screen is full-screen mode
     */
    public boolean isFullscreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * Returns the visibility status of the keyboard
     *
     * @return true if the keyboard is showing
     */
    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    /**
     * Remove the given listener from the adjuster's listener registry
     *
     * @param listener  the listener to remove
     */
    public void removeListener(KeyboardAdjuster.KeyboardListener listener) {
        listeners.remove(listener);
    }

    /**
     * Set the given boolean status for the keyboard visibility
     *
     * @param isShown  whether the keyboard is shown
     */
    public void setKeyboardShown(boolean isShown) {
        this.keyboardShown = isShown;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int heightDiff = rootView.getRootView().getHeight()-(r.bottom - r.top);
        if (!keyboardShown && heightDiff > rootView.getRootView().getHeight() / 4) { //if more than 25% of the screen, its probably a keyboard...
            keyboardShown = true;
            if (rootView.getContext() instanceof Activity && !isFullscreen((Activity)rootView.getContext()))
                notifyKeyboardShown(heightDiff - statusBarHeight);
            else
                notifyKeyboardShown(heightDiff);
        } else if (keyboardShown && heightDiff < rootView.getRootView().getHeight() / 4){
            keyboardShown = false;
            notifyKeyboardHidden();
        }
    }
}
