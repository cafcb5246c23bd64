/*
 * Handles the confirm step of a scan-to-login flow for a code id passed as the uuid extra.
 * onCreate builds the REST client and at once requests a token for that uuid; the login and cancel
 * buttons then send uuid and token back to confirm or cancel. Each request shows a loading dialog
 * and runs on an IO thread, then hides the dialog and reports on the main thread. A failed token
 * request or any cancel closes the screen, while a failed confirm leaves it open so the user can
 * try again.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarezo.http.core.OkHttpClientFactory;
import com.drarezo.mam.interceptor.MamLanguageInterceptor;
import com.drarezo.util.ToastUtils;
import com.branoro.connect.R;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.rest.MasScanLoginClient;
import com.branoro.utils.BuildConfigHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.config.rest.client.RestClientBuilderHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/***
 * 扫码登录
 */
@NBSInstrumented
public class ScanLoginActivity extends McBaseActivity {

    /**
     * uuid comes from the intent. token is null until qrcodeRequest succeeds, and it is sent as is
     * with login and cancel.
     */
    public String uuid;
    public String token;
    public MasScanLoginClient masScanLoginClient;

    @Override
    public void onCreate(Bundle bundle) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_mas_scan_login);

        uuid = getIntent().getStringExtra("uuid");

        ButterKnife.bind(this);
        setToolbarTitle(R.string.scan_login_title);
        // The client must be built before the first request uses it.
        initClient();
        qrcodeRequest();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    /**
     * Builds a client from the shared OkHttp builder with two network interceptors. Its base URL
     * comes from URL.serverUrl with the mas/scan/ path and the MAS_SCAN_LOGIN_URL build setting,
     * and the MasScanLoginClient interface is created from it.
     */
    private void initClient() {
        OkHttpClient.Builder onlineClientBuilder = OkHttpClientFactory.createClientBuilder();
        onlineClientBuilder.addNetworkInterceptor(new MapRestInterceptor())
                .addNetworkInterceptor(new MamLanguageInterceptor());
        masScanLoginClient = new RestClientBuilderHolder.RestClientBuilder()
                .okHttpClient(onlineClientBuilder)
                .baseUrl(com.branoro.common.sdk.util.URL.serverUrl("mas/scan/", BuildConfigHelper.string("MAS_SCAN_LOGIN_URL")))
                .create(MasScanLoginClient.class);

    }

    private void qrcodeRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        showLoading();
        // doOnError does the user-facing handling. The empty error consumer in subscribe is still
        // needed, because RxJava passes an error with no consumer to its global error handler.
        masScanLoginClient.qrcodeRequest(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    hideTipsDialog();
                    ToastUtils.showShort(ScanLoginActivity.this, R.string.scan_login_request_failed);
                    finish();
                })
                .subscribe(result -> {
                    hideTipsDialog();
                    // A null or unsuccessful result shows the server message if there is one, or
                    // the generic failure text, and then closes the screen.
                    if (result != null && result.isSuccess()) {
                        token = result.getData().getToken();
                    } else {
                        ToastUtils.showShort(ScanLoginActivity.this, result != null ? result.getMsg() : getString(R.string.scan_login_request_failed));
                        finish();
                    }
                }, throwable -> {
                    // Already handled in doOnError.
                });
    }


    /**
     * Confirms the login. Success closes the screen; an error or an unsuccessful result only shows
     * a toast and leaves the screen open for another try.
     */
    @OnClick(R.id.btn_mas_scan_login)
    public void clickLogin() {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("token", token);
        showLoading();
        masScanLoginClient.qrcodeLogin(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    hideTipsDialog();
                    ToastUtils.showShort(ScanLoginActivity.this, R.string.scan_login_request_failed);
                })
                .subscribe(result -> {
                    hideTipsDialog();
                    if (result != null && result.isSuccess()) {
                        ToastUtils.showShort(ScanLoginActivity.this, R.string.scan_login_grant_success);
                        finish();
                    } else {
                        ToastUtils.showShort(ScanLoginActivity.this, result != null ? result.getMsg() : getString(R.string.scan_login_request_failed));
                    }

                }, throwable -> {
                    // Already handled in doOnError.
                });
    }


    /**
     * Cancels the pending login and closes the screen whatever the outcome, first showing a toast
     * if the cancel failed.
     */
    @OnClick(R.id.btn_mas_scan_login_cancel)
    public void clickLoginCancel() {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("token", token);
        showLoading();
        masScanLoginClient.qrcodeCancel(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    hideTipsDialog();
                    ToastUtils.showShort(ScanLoginActivity.this, R.string.scan_login_request_failed);
                    finish();
                })
                .subscribe(result -> {
                    hideTipsDialog();
                    if (result == null || !result.isSuccess()) {
                        ToastUtils.showShort(ScanLoginActivity.this, result != null ? result.getMsg() : getString(R.string.scan_login_request_failed));
                    }
                    finish();
                }, throwable -> {
                    // Already handled in doOnError.
                });
    }

    /**
     * These touch, key and lifecycle overrides only report to the instrumentation agent around the
     * superclass calls.
     */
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
