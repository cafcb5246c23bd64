/*
 * Opens a page in a WebView with JavaScript enabled, taking its title and address from intent
 * extras, and covers it with a loading dialog until the page reports full progress or the activity
 * pauses. Link clicks are intercepted, and only addresses starting with http are loaded into the
 * same view. Showing and hiding the dialog are both posted to a main-thread handler, so they run
 * in the order they were called and mDialog is only touched on the main thread. The remaining
 * overrides wrap lifecycle and input calls with instrumentation hooks.
 */
package com.branoro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.util.DialogUtil;
import com.branoro.connect.R;
import com.branoro.widget.SimpleConfirmDialog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

@NBSInstrumented
public class WebActivity extends Activity{

    public String title;
    public String url;

    public static final String TITLE_EXTRA = "title";
    public static final String URL_EXTRA = "url";

    @BindView(R.id.web_view)
    public WebView web_view;
    /**
     * Created in onCreate before the first showLoading call; both dialog methods post through it
     * and cannot run before it exists.
     */
    public Handler mainHandler;
    /**
     * The loading dialog currently shown, or null; it is only read and written inside runnables
     * posted to mainHandler.
     */
    public Dialog mDialog;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        ButterKnife.bind(this);

        injectExtras();
        // This must come before showLoading(true) below, which posts to this handler.
        mainHandler = new Handler(Looper.getMainLooper());
        // The first dialog is cancelable, so the user can close it with back or an outside touch.
        showLoading(true);
        web_view.getSettings().setJavaScriptEnabled(true);
        // Only http(s) links are followed inside this view; everything else is swallowed
        NBSWebViewClient webViewClient = new NBSWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the load was handled here, so the manual load
                // below is the only one; the prefix test also accepts https.
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    if (!(view instanceof View)) {
                        view.loadUrl(url);
                    } else {
                        // A WebView is always a View, so this instrumented loader is the branch
                        // that runs.
                        NBSWebLoadInstrument.loadUrl((View) view, url);
                    }
                }
                return true;
            }
        };
        if (!(web_view instanceof WebView)) {
            web_view.setWebViewClient(webViewClient);
        } else {
            // web_view is declared as a WebView, so this branch runs and the client is installed
            // through the instrumentation helper.
            NBSWebLoadInstrument.setWebViewClient(web_view, webViewClient);
        }

        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only progress 100 counts as loaded; every earlier value leaves the dialog up.
                if(newProgress == 100){
                    hideLoading();
                }
            }
        });
        WebView webView = web_view;
        String pageUrl = url;
        // As with link loads, the instrumented loader runs because a WebView is a View.
        if (!(webView instanceof View)) {
            webView.loadUrl(pageUrl);
        } else {
            NBSWebLoadInstrument.loadUrl((View) webView, pageUrl);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the dialog when the screen goes to the background, even if the page is still
        // loading.
        hideLoading();
    }

    private void injectExtras(){
        // Either extra may be missing, and the matching field then stays null.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            if(extras.containsKey(TITLE_EXTRA)){
                title = extras.getString(TITLE_EXTRA);
            }
            if(extras.containsKey(URL_EXTRA)){
                url = extras.getString(URL_EXTRA);
            }
        }
    }

    /**
     * Convenience overload that lets the user close the dialog.
     */
    public void showLoading() {
        showLoading(true);
    }

    public void hideLoading() {
        // Posted rather than run directly, so it runs after any showLoading runnable posted
        // earlier.
        mainHandler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    public void showLoading(final boolean allowClose) {
        mainHandler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // No dialog is shown once the activity is finishing.
                if(isFinishing()){
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }

                // A dialog already on screen is dismissed, so each call shows a fresh one with the
                // new cancel settings.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }

                if (mDialog == null) {
                    // The null check below guards against this helper returning no dialog.
                    mDialog = DialogUtil.showDialog(WebActivity.this);
                }
                if (mDialog != null && !mDialog.isShowing()) {
                    if (mDialog instanceof SimpleConfirmDialog) {
                        SimpleConfirmDialog dialog = (SimpleConfirmDialog) mDialog;
                        // If the helper returns a SimpleConfirmDialog, its view switcher is reset
                        // to the first child before showing.
                        if (dialog.getmViewSwitcher().getDisplayedChild() != 0) {
                            dialog.getmViewSwitcher().setDisplayedChild(0);
                        }
                    }
                    // allowClose controls both cancelling with the back button and cancelling with
                    // a touch outside the dialog.
                    mDialog.setCancelable(allowClose);
                    mDialog.setCanceledOnTouchOutside(allowClose);
                    mDialog.show();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSAppInstrumentation.activityStop(this);
        super.onStop();
    }

}
