/*
 * Hosts a Cordova-backed McWebView in a lazily loaded fragment, creating the view only on the
 * first loadUrl call made while the fragment is prepared and visible. Until then the url is
 * stored, and fetchData replays it. The inflated FrameLayout holds the progress bar added in
 * doOnViewCreated and the web view inserted beneath it; the chrome client drives the bar from load
 * progress and hands the view to an optional title listener. Back presses walk web history, and
 * teardown goes through the engine in onDestroyView.
 */
package com.drarezo.webcore;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.drarezo.base.LazyFragment;
import com.drarezo.util.SizeUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;

@NBSInstrumented
public class WebFragment extends LazyFragment {
    public String url;
    public ViewGroup webContainer;
    public McWebView mWebView;
    public ProgressBar progressBar;
    // 2 selects the horizontal progress bar, anything else the round one
    public int progressStyle = 2;
    public OnReceivedTitleListener mOnReceivedTitleListener;

    public static WebFragment newInstance() {
        return new WebFragment();
    }

    @Nullable
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Activity activity = getActivity();
        // The flag applies to the whole host activity window, not only this fragment's views.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // The cast requires the layout root to be a FrameLayout, which the later
        // FrameLayout.LayoutParams rely on.
        webContainer = (FrameLayout) inflater.inflate(R.layout.fragment_web, container, false);
        return webContainer;
    }

    @Override
    public void doOnViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // This runs before any web view exists, so the bar is already in the container when
        // loadUrl later inserts the view.
        createProgressBar();
    }

    @Override
    public void fetchData() {
        loadUrl(url);
    }


    public McWebView createWebView() {
        // The view's clients read its Cordova engine, which CordovaWebViewImpl.init sets up
        CordovaWebViewImpl appView = new CordovaWebViewImpl(new McWebViewEngine(getContext(), new CordovaPreferences()));
        appView.init(new CordovaInterfaceImpl((AppCompatActivity) getActivity()));
        // The cast requires the engine's view to be an McWebView.
        McWebView mWebView = (McWebView) appView.getView();
        mWebView.setWebViewClient(getWebViewClient(mWebView.getParentEngine()));
        mWebView.setWebChromeClient(getWebChromeClient(mWebView.getParentEngine()));
        return mWebView;
    }

    public void loadUrl(@NonNull String url) {
        // Both checks must hold; e.g. a call while the fragment is hidden only stores the url.
        if (isPrepared() && isFragmentVisible()) {
            if (this.mWebView == null) {
                this.mWebView = createWebView();
                // Index 0 places the web view behind the progress bar, so the bar is drawn on top
                // of the page.
                webContainer.addView(mWebView, 0, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
            }
            NBSWebLoadInstrument.loadUrl(mWebView,url);
        } else {
            // Not ready yet: keep the url so fetchData() can load it later
            this.url=url;
        }
    }

    @NonNull
    public WebViewClient getWebViewClient(McWebViewEngine engine) {
        return new McWebViewClient(engine) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same view; returning true tells the WebView this
                // client has handled the navigation.
                NBSWebLoadInstrument.loadUrl(view, url);
                return true;
            }
        };
    }

    @NonNull
    public WebChromeClient getWebChromeClient(McWebViewEngine engine) {
        return new McWebViewChromeClient(engine) {

            @CallSuper
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // E.g. 40 shows the bar at 40, while 100 hides it, so the bar only appears during
                // a load.
                if (progress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mOnReceivedTitleListener != null) {
                    // The listener gets the fragment's web view rather than the title argument and
                    // must read the title from the view.
                    mOnReceivedTitleListener.onReceivedTitle(mWebView);
                }
            }
        };
    }

    private void createProgressBar() {
        // Style 2 gives a full-width bar 6 pixels tall; any other value gives a 55 dp square
        // spinner.
        if (progressStyle == 2) {
            progressBar = new ProgressBar(
                    getContext(), null,
                    R.style.Widget_AppCompat_ProgressBar_Horizontal);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 6);
            progressBar.setLayoutParams(params);
        } else {
            progressBar = new ProgressBar(getContext());
            int wh = SizeUtils.dp2px(getContext(), 55);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(wh, wh);
            progressBar.setLayoutParams(params);
        }
        // The same progress drawable is applied to both styles.
        Drawable res = ContextCompat.getDrawable(getContext(), R.drawable.color_progressbar);
        progressBar.setProgressDrawable(res);
        // Hidden until the chrome client reports progress below 100.
        progressBar.setVisibility(View.GONE);
        webContainer.addView(progressBar);
    }

    public void setOnReceivedTitleListener(OnReceivedTitleListener onReceivedTitleListener) {
        mOnReceivedTitleListener = onReceivedTitleListener;
    }

    public void setProgressStyle(int progressStyle) {
        if (this.progressStyle != progressStyle && progressBar != null) {
            webContainer.removeView(progressBar);
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean result = false;
        // Returns true only when the view stepped back a page; false leaves the back press to the
        // caller.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            result = true;
        }
        return result;
    }

    public void evaluateJavascript(String script, final JsValueCallback callback){
        // With no web view or below KitKat the script is not run and the callback is never called.
        if (mWebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // The callback must be non-null; WebView delivers the script's result as a
                    // JSON-encoded string.
                    callback.onReceiveValue(value);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            if (webContainer != null) {
                webContainer.removeView(mWebView);
            }
            // Destroys the view and drops the receiver its engine registered
            mWebView.getParentEngine().destroy();
            // Clearing the field makes the next visible loadUrl build and attach a fresh view.
            mWebView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (webContainer != null) {
            webContainer.removeAllViews();
        }
        // This is usually null already, since onDestroyView clears it first when the fragment had
        // a view.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Invoked from onReceivedTitle with the fragment's current web view.
     */
    public interface OnReceivedTitleListener {
        void onReceivedTitle(McWebView mWebView);
    }

    public interface JsValueCallback {
        void onReceiveValue(String value);
    }

}
