/*
 * Slides a network-tips banner in when connectivity is lost and out when it returns. On Lollipop
 * and later observeNetwork registers a ConnectivityManager callback that drives the view directly
 * and is unregistered when the view detaches; on older versions it only stores the view in
 * tipsView, and onConnectionChanged events drive it instead. Either way the banner first takes its
 * state from the current connectivity check.
 */
package app.chat.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import com.drarezo.log.MLog;
import com.drarezo.util.NetworkUtils;
import com.branoro.events.ConnectionChangeEvent;
import com.branoro.news.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class NetworkTipsController {
    public static final int ANIM_DURATION_MS = 150;
    /**
     * Banner driven by onConnectionChanged; observeNetwork assigns it only on pre-Lollipop
     * devices.
     */
    public View tipsView;


    /**
     * Animates the view's top margin between minus the banner height and zero; with a 40 px
     * dimension, showing runs -40 to 0 over 150 ms and hiding runs 0 to -40. The view's layout
     * params must be LinearLayout.LayoutParams, or the cast throws.
     */
    private void animateTips(View view, final boolean input) {
        Context context = view.getContext();
        int height = context.getResources().getDimensionPixelSize(R.dimen.p_session_net_tips);
        final ValueAnimator va;
        if (input) {
            va = ValueAnimator.ofFloat(-height, 0.0f);
        } else {
            va = ValueAnimator.ofFloat(0.0f, -height);
        }
        va.setTarget(view);
        va.setDuration(ANIM_DURATION_MS);
        va.addUpdateListener(valueAnimator -> {
            // Each frame truncates the animated float to whole pixels and reassigns the params so
            // the view is laid out again.
            int currentHeight = ((Float) valueAnimator.getAnimatedValue()).intValue();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(0, currentHeight, 0, 0);
            view.setLayoutParams(layoutParams);
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // A shown view becomes visible as the slide starts and a hidden one goes GONE only
                // after it ends, so the whole motion stays on screen; a cancelled animation leaves
                // visibility unchanged.
                if (input) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!input) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        va.start();
    }

    /**
     * Type -1 shows the tips; any other type hides them. tipsView is only set before Lollipop,
     * so on newer devices it may be null here.
     */
    @UiThread
    public void onConnectionChanged(ConnectionChangeEvent event) {
        if (event.getType() == -1) {
            Observable.just(Boolean.TRUE)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((visible) -> animateTips(tipsView, visible));
        } else {
            Observable.just(Boolean.FALSE)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((visible) -> animateTips(tipsView, visible));
        }
    }

    public void observeNetwork(Context context, View view) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                            // Network callbacks do not arrive on the main thread, so the animation
                            // is moved there; an available network hides the banner.
                            Observable.just(Boolean.FALSE)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe((visible) -> animateTips(view, visible));
                        }

                        @Override
                        public void onLost(Network network) {
                            super.onLost(network);
                            // A lost network shows the banner.
                            Observable.just(Boolean.TRUE)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe((visible) -> animateTips(view, visible));
                        }
                    };
                    // The callback instance is held so the same one can be unregistered when the
                    // view detaches.
                    connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), callback);
                    // The callback is released once the view leaves its window, as when its screen
                    // closes, so it no longer holds the view or animates it.
                    view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            // The listener removes itself first, so a later detach of the same
                            // view does not unregister the callback a second time.
                            v.removeOnAttachStateChangeListener(this);
                            connectivityManager.unregisterNetworkCallback(callback);
                        }
                    });
                }
            } else {
                // Before Lollipop no callback is registered; the view is kept for
                // onConnectionChanged.
                tipsView = view;
            }
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            // The finally block runs on every path, including after a caught exception, and sets
            // the initial state: disconnected shows the banner, connected hides it.
            Observable.just(!NetworkUtils.isConnected(context))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((visible) -> animateTips(view, visible));
        }
    }
}
