/*
 * Implements the MucCore login layer: it builds signed parameter maps for password, automatic and
 * IDM requests, sends them through a lazily built Retrofit client, keeps the resulting LoginInfo
 * in memory and in MucRepository, and passes start, result, failure and logout events to
 * registered MucAuthListener instances on the UI thread. Every login goes through the private
 * login(Map, boolean), which runs a blocking call on a one-thread executor, so overlapping logins
 * are processed one at a time. The Observable variants wrap that stream with setHandlerListener or
 * setPwdLoginHandlerListener to notify listeners, while the callback variants subscribe an
 * observer that reports to the caller. The listener list is guarded by a lock on the class object,
 * which all instances share.
 */
package com.drarezo.muc.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.drarezo.http.core.OkHttpClientFactory;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.interceptor.McLanguageInterceptor;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McFunction;
import com.drarezo.http.rx.McObserver;
import com.drarezo.log.MLog;
import com.drarezo.muc.R;
import com.drarezo.muc.api.MucCore;
import com.drarezo.muc.api.MucOption;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.callback.MucAuthListener;
import com.drarezo.muc.api.callback.MucLoginCallback;
import com.drarezo.muc.api.callback.MucUserInfoCallback;
import com.drarezo.muc.api.error.MucAuthException;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;
import com.drarezo.muc.api.model.IdmInfo;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.model.UploadPhotoInfo;
import com.drarezo.muc.api.model.UserDetail;
import com.drarezo.muc.api.rest.MucRestClient;
import com.drarezo.util.AlgorithmUtils;
import com.branoro.utils.AppUtils;
import com.branoro.commonui.util.DeviceUtils;
import com.drarezo.util.MainThreadUtils;

import app.config.rest.client.RestClientBuilderHolder;
import app.config.http.client.SignatureUtils;
import app.core.config.Analytics;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Response;

public class MucCoreImpl implements MucCore {
    public final Context mContext;
    public final List<MucAuthListener> mListeners = new ArrayList<>();
    public final MucOption mOption;
    public MucRestClient mucRestClient;
    /**
     * Read once in the constructor from the muc_logout_err_code integer array resource. A login
     * error whose code appears here makes setHandlerListener log the user out.
     */
    public final int[] mLogoutErrCode;//需要logout的响应码

    /**
     * 1000 * 60 * 60 * 7 = 25,200,000 ms, or 7 hours. updateIdmToken sends a new IDM request only
     * after this much time has passed since the last attempt.
     */
    public static final long IDM_TOKEN_TIMEOUT = 1000 * 60 * 60 * 7;
    /**
     * 10,000 ms. A renewal whose stored login is at most this old returns the cached LoginInfo
     * instead of calling the server.
     */
    public static final long RENEW_TOKEN_THRESHOLD = 10 * 1000L;

    /**
     * Time of the last IDM request attempt. It starts at 0, so the first updateIdmToken after
     * construction or logout always passes the timeout check.
     */
    public long idmUpdateTime = 0L;
    //自定义线程
    public final ThreadPoolExecutor mLoginExecutor = new ThreadPoolExecutor(1, 1,
            0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(), new ThreadFactory() {
        // With one core thread, one max thread and an unbounded queue, submitted login tasks run
        // strictly one after another on this named thread.
        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "muc-login-thread");
        }
    });

    public MucCoreImpl(Context context, MucOption option) {
        mContext = context;
        this.mOption = option;
        // Throws if the resource is missing, so construction fails early rather than at the first
        // login error.
        mLogoutErrCode = context.getResources().getIntArray(R.array.muc_logout_err_code);
    }

    private Response<Result<JsonObject>> getLoginResponse(Map<String, String> params) throws IOException {
        // execute() blocks the calling thread. It is only reached from inside login(Map, boolean),
        // which subscribes on mLoginExecutor.
        return provideMucRestClient(mContext).loginCall(params).execute();
    }

    /**
     * Applies function to every listener while holding the class-wide lock and returns inst
     * unchanged. This lets it sit inside map/doOnError without altering the stream item. The value
     * each function returns is ignored.
     */
    private <T> T handlerListener(T inst, BiFunction<T, MucAuthListener, MucAuthListener> function) throws Exception {
        synchronized (MucCoreImpl.class) {
            for (MucAuthListener l : this.mListeners) {
                function.apply(inst, l);
            }
            return inst;
        }
    }

    private void login(Map<String, String> params, MucLoginCallback callback) {
        McObserver<Result<LoginInfo>> observer = new McObserver<Result<LoginInfo>>(mContext) {
            @Override
            public void onFailed(@NonNull Throwable e) {
                if (callback != null) {
                    callback.error(e);
                }
            }

            @Override
            public void report(@NonNull Context context, @NonNull Throwable e) {
                MLog.e(e);
            }

            @Override
            public void onSuccess(@NonNull Result<LoginInfo> result) {
                if (callback != null) {
                    callback.success(result.getData());
                }
            }
        };
        // Both callback entry points use setPwdLoginHandlerListener, so the logout-on-error-code
        // branch of setHandlerListener is not applied here. Errors reach only the callback's
        // error().
        setPwdLoginHandlerListener(params, login(params, false)).subscribe(observer);
    }

    @NonNull
    private MucAuthListener onLoginError(Throwable throwable, MucAuthListener l) {
        // Posts the failure to the UI thread. A listener that throws is logged, which keeps it
        // from breaking the caller.
        MainThreadUtils.runOnUiThread(() -> {
            try {
                l.onLoginFail(throwable);
            } catch (Exception e) {
                MLog.e("onLoginError:" + e.getMessage());
            }
        });
        return l;
    }

    @NonNull
    final MucAuthListener onLoginResult(Result<LoginInfo> result, MucAuthListener l) {
        MainThreadUtils.runOnUiThread(() -> {
            try {
                if (result.isSuccess()) {
                    l.onLoginSuccess(result.getData());
                } else {
                    l.onLoginFail(new McHttpException(result.getCode(), result.getMsg()));
                }
            } catch (Throwable e) {
                MLog.e(e);
            }
        });
        return l;
    }

    @NonNull
    private MucAuthListener onLoginStart(Map<String, String> params, MucAuthListener l) {
        MainThreadUtils.runOnUiThread(() -> {
            try {
                // Any passwordType other than "0" yields true. Auto login sends "1", so
                // onStartLogin(true); password login sends "0", so onStartLogin(false).
                boolean isFirstLogin = !TextUtils.equals(params.get("passwordType"), "0");
                l.onStartLogin(isFirstLogin);
            } catch (Exception e) {
                MLog.e("onLoginStart:" + e.getMessage());
                e.printStackTrace();
            }
        });
        return l;
    }

    private Map<String, String> packAutoParams() {
        Analytics.logEvent("log_automatic", null);
        // Keys are kept in natural String order (case-sensitive), for example account, appKey,
        // appName, appVersion, createTokenPwd and so on. SignatureUtils.sign therefore sees them
        // in a fixed order.
        Map<String, String> params = new TreeMap<>(String::compareTo);
        params.put("account", MucRepository.lastAccount());
        // The stored value is sent as-is, which matches encrypt=false and passwordType=1 below.
        params.put("password", MucRepository.lastW());
        params.put("appName", DeviceUtils.getApplicationName(mContext));
        params.put("appKey", mOption.appKey);
        params.put("appVersion", AppUtils.getVersionName(mContext));
        params.put("platform", String.valueOf(2));
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("deviceId", DeviceUtils.getAndroidID(mContext));
        params.put("deviceName", Build.MODEL);
        params.put("passwordType", String.valueOf(1));
        params.put("encrypt", String.valueOf(false));
        params.put("createTokenPwd", String.valueOf(true));
        // Computed from the map before "sign" is inserted, so the signature never covers itself.
        // It must stay the last put.
        params.put("sign", SignatureUtils.sign(params));
        return params;
    }

    private Map<String, String> packIdmParams() {
        // Only four entries, account, password, appKey and sign, are sent for the IDM
        // single-sign-on request.
        Map<String, String> params = new TreeMap<>(String::compareTo);
        params.put("account", MucRepository.lastAccount());
        params.put("password", MucRepository.lastPassword());
        params.put("appKey", mOption.appKey);
        params.put("sign", SignatureUtils.sign(params));
        return params;
    }

    private Map<String, String> packLoginParams(String account, String password) {
        Map<String, String> params = new TreeMap<>(String::compareTo);
        params.put("account", account);
        // The plain password goes through the DES helper with appKey, and encrypt=true tells the
        // server it is encrypted.
        params.put("password", AlgorithmUtils.DES.encryptString(mOption.appKey, password));
        params.put("appName", DeviceUtils.getApplicationName(mContext));
        params.put("appKey", mOption.appKey);
        params.put("appVersion", AppUtils.getVersionName(mContext));
        params.put("platform", String.valueOf(2));
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("deviceId", DeviceUtils.getAndroidID(mContext));
        params.put("deviceName", Build.MODEL);
        params.put("passwordType", String.valueOf(0));
        params.put("encrypt", String.valueOf(true));
        params.put("createTokenPwd", String.valueOf(true));
        params.put("sign", SignatureUtils.sign(params));
        return params;
    }

    private MucRestClient provideMucRestClient(Context context) {
        // Built once, on first use, from the current mOption. Later changes made through
        // setCertificatePinner or setHostnameVerifier only take effect if they happen before this
        // first build.
        if (mucRestClient == null) {
            String host = mOption.host;
            OkHttpClient.Builder builder = OkHttpClientFactory.createClientBuilder();
            CertificatePinner certificatePinner = mOption.certificatePinner;
            if (certificatePinner != null) {
                builder.certificatePinner(certificatePinner);
            }
            List<Interceptor> interceptors = mOption.interceptors;
            if (interceptors != null) {
                for (Interceptor interceptor : interceptors) {
                    builder.addInterceptor(interceptor);
                }
            }
            HostnameVerifier hostnameVerifier = mOption.hostnameVerifier;
            if (hostnameVerifier != null) {
                builder.hostnameVerifier(hostnameVerifier);
            }
            // Network interceptors are added after the option's application interceptors, which
            // are added in list order.
            builder.addNetworkInterceptor(new MucRestInterceptor())
                    .addNetworkInterceptor(new McLanguageInterceptor(context));
            mucRestClient = new RestClientBuilderHolder.RestClientBuilder()
                    .client(builder)
                    .baseUrl(host)
                    .create(MucRestClient.class);
        }
        return mucRestClient;
    }

    private Observable<Result<LoginInfo>> setHandlerListener(Map<String, String> params, Observable<Pair<Result<LoginInfo>, Boolean>> upstream) {
        // Runs before the error reaches the subscriber. Each listener is notified, and a logout is
        // triggered when the error code is in mLogoutErrCode.
        return upstream.doOnError(throwable -> {
            // A one-element array lets the lambda record the decision, since captured locals must
            // be effectively final.
            boolean[] needLogout = {false};
            handlerListener(throwable, (it, l) -> {
                boolean hasErrCode = false;
                if (it instanceof McHttpException) {
                    int errorCode = ((McHttpException) it).getErrorCode();
                    // Linear scan over the resource codes. A non-McHttpException error never
                    // matches.
                    for (int code : mLogoutErrCode) {
                        if (code == errorCode) {
                            hasErrCode = true;
                            break;
                        }
                    }
                }
                // A matching error reaches listeners wrapped as MucAuthException. Other errors are
                // passed through unchanged.
                if (hasErrCode) {
                    MucAuthException e1 = new MucAuthException(((McHttpException) it));
                    onLoginError(e1, l);
                    needLogout[0] = true;
                } else {
                    onLoginError(it, l);
                }
                return l;
            });
            // The flag is set only inside the per-listener loop, so with no listeners registered
            // no logout happens. With several listeners, logout still runs only once.
            if (needLogout[0]) {
                logout();
            }
        }).doOnSubscribe(disposable -> handlerListener(params, this::onLoginStart)).map(new Function<Pair<Result<LoginInfo>, Boolean>, Result<LoginInfo>>() {
            @Override
            public Result<LoginInfo> apply(Pair<Result<LoginInfo>, Boolean> input) throws Exception {
                return handlerListener(input.first, new BiFunction<Result<LoginInfo>, MucAuthListener, MucAuthListener>() {
                    @Override
                    public MucAuthListener apply(Result<LoginInfo> it, MucAuthListener l) throws Exception {
                        // A TRUE second element marks the cached result from the 10-second
                        // shortcut in login(). In that case listeners get no onLoginResult, only
                        // onStartLogin.
                        return input.second == Boolean.TRUE ? l : onLoginResult(it, l);
                    }
                });
            }
        });
    }

    private Observable<Result<LoginInfo>> setPwdLoginHandlerListener(Map<String, String> params, Observable<Pair<Result<LoginInfo>, Boolean>> upstream) {
        // Unlike setHandlerListener this has no doOnError, so listeners are told about start and
        // result but not about stream errors.
        return upstream.doOnSubscribe(disposable -> handlerListener(params, this::onLoginStart))
                .map(input -> handlerListener(input.first, new BiFunction<Result<LoginInfo>, MucAuthListener, MucAuthListener>() {
                    @Override
                    public MucAuthListener apply(Result<LoginInfo> it, MucAuthListener l) throws Exception {
                        return onLoginResult(it, l);
                    }
                }));
    }

    @Override
    public void addAuthListener(@NonNull MucAuthListener listener) {
        synchronized (MucCoreImpl.class) {
            // ArrayList allows duplicates, so a listener added twice is notified twice.
            mListeners.add(listener);
        }
    }

    @Override
    public Observable<Result<LoginInfo>> autoLogin() {
        Map<String, String> params = packAutoParams();
        // Passes isAuto=false, so the 10-second cached shortcut is skipped and a real request is
        // always made.
        return setHandlerListener(params, login(params, false));
    }

    @Override
    @NonNull
    public Context getContext() {
        return mContext;
    }

    @Override
    @NonNull
    public LoginInfo getLoginInfo() {
        // After logout the field is null, so the stored copy is tried. If that is also cleared,
        // this throws.
        if (loginInfo == null)
            loginInfo = MucRepository.lastLoginInfo();
        if (loginInfo == null)
            throw new IllegalStateException("loginInfo == null");
        return loginInfo;
    }

    @Override
    public MucOption getOption() {
        return mOption;
    }

    @Override
    @Nullable
    public UserDetail getUserInfo() {
        return MucRepository.userInfo();
    }

    @Override
    public String idmToken() {
        IdmInfo info = MucRepository.lastIdmInfo();
        // Returns an empty string when no IDM info is stored.
        return info != null ? info.getSiamtgt() : "";
    }

    @Override
    public String lastAccount() {
        return MucRepository.lastAccount();
    }

    @Override
    public String lastPassword() {
        return MucRepository.lastPassword();
    }

    @Override
    public void logout() {
        // Clearing idmUpdateTime lets the next updateIdmToken request immediately instead of
        // waiting out the 7-hour window.
        loginInfo = null;
        idmUpdateTime = 0;
        MLog.i("onLogout");
        MucRepository.storeIdmInfo("");
        MucRepository.clearPW();
        MucRepository.clearLoginInfo();
        synchronized (MucCoreImpl.class) {
            // Notifications are posted to the UI thread. The loop there walks mListeners when it
            // runs, not under the lock taken here.
            MainThreadUtils.runOnUiThread(() -> {
                for (MucAuthListener l : mListeners) {
                    l.onLogout();
                }
            });
        }
    }

    @Override
    public Observable<Result<LoginInfo>> pwdLogin(String account, String password) {
        // Storing happens at subscription, inside map, so nothing is saved if the Observable is
        // never subscribed. A null account throws at toLowerCase and arrives as onError.
        return Observable.just(account).map(it -> {
            MucRepository.storeLastAccount(account);
            MucRepository.storePassword(password);
            // Only the request uses the lower-cased account. The stored last account keeps the
            // caller's casing.
            return packLoginParams(account.toLowerCase(), password);
        }).concatMap(params -> setPwdLoginHandlerListener(params, login(params, false)));
    }

    @Override
    public void removeAuthListener(@NonNull MucAuthListener listener) {
        synchronized (MucCoreImpl.class) {
            // Removes the first matching entry only. A listener added twice stays registered once.
            mListeners.remove(listener);
        }
    }

    @Override
    public Observable<Result<LoginInfo>> renewAccessToken() {

        MLog.i("invoke renewAccessToken");
        // This early check fails before any request is set up. login(params, true) checks again
        // when the stream is subscribed.
        if (loginInfo == null) {
            return Observable.error(new IllegalStateException("current state is logout"));
        }
        Map<String, String> params = packAutoParams();
        return setHandlerListener(params, login(params, true));
    }

    @Override
    public Observable<Result<String>> resetDefaultPhoto() {
        return provideMucRestClient(mContext).resetUserPhoto();
    }

    @Override
    public void setCertificatePinner(@NonNull CertificatePinner certificatePinner) {
        // Only mutates the option. See provideMucRestClient for when it takes effect.
        if (null != mOption) {
            mOption.certificatePinner = certificatePinner;
        }
    }

    @Override
    public void setHostnameVerifier(@NonNull HostnameVerifier hostnameVerifier) {
        if (null != mOption) {
            mOption.hostnameVerifier = hostnameVerifier;
        }
    }

    @Override
    public void updateIdmToken() {
        // Does nothing unless MucSdk.canLogin() allows it.
        if (MucSdk.canLogin()) {
            long now = System.currentTimeMillis();
            // Example: idmUpdateTime 0 passes at once. With a last attempt at 10:00, a call at
            // 16:59 (6 h 59 m) is skipped and one at 17:00 (7 h) proceeds.
            if (now - idmUpdateTime >= IDM_TOKEN_TIMEOUT) {
                // Recorded before the request is sent, so a failed request is also not retried
                // until the window passes or logout resets it.
                idmUpdateTime = now;
                update4AToken();

                // Fire-and-forget on the io scheduler, and the subscription is not kept.
                // Exceptions thrown inside doOnNext go to the observer's onFailed.
                provideMucRestClient(mContext).getIDMSingleSignOnInfo(packIdmParams()).doOnNext(result -> {
                    if (result.isSuccess()) {
                        IdmInfo idmInfo = result.getData();

                        // An empty token is neither stored nor set as a cookie.
                        if (!TextUtils.isEmpty(idmInfo.getSiamtgt())) {
                            MucRepository.storeIdmInfo(new Gson().toJson(idmInfo));
                            // Loads the class by name and calls its static setCookie(String,
                            // String) with the name "SIAMTGT" and the token. A missing class or
                            // method surfaces as a reflection exception in onFailed.
                            Class<?> cls = Class.forName("h.f0.d0.a");
                            Method method = cls.getMethod("setCookie", String.class, String.class);
                            method.invoke(null, "SIAMTGT", idmInfo.getSiamtgt());
                        }

                    } else {
                        // Turns an unsuccessful result into a stream error carrying the server
                        // code and message.
                        throw new McHttpException(result.getCode(), result.getMsg());
                    }
                }).subscribeOn(Schedulers.io()).subscribe(new McObserver<Result<IdmInfo>>(mContext) {
                    @Override
                    public void onFailed(@NonNull Throwable e) {

                    }

                    @Override
                    public void onSuccess(@NonNull Result<IdmInfo> idmInfo) throws Exception {

                    }
                });
            }

        }
    }

    @Override
    public Observable<Boolean> updateSignature(String signature) {

        Map<String, String> m = new HashMap<>(1);
        m.put("signature", signature);
        // An unsuccessful result maps to false instead of an error. Only transport or parsing
        // failures become onError.
        return provideMucRestClient(mContext).updateSignature(m).map(Result::isSuccess);
    }

    @Override
    public Observable<Result<UploadPhotoInfo>> uploadPhoto(String userId, String path) {
        File file = new File(path);
        // Sends the whole file as one multipart part named "file", using the file's own name.
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
        return provideMucRestClient(mContext).uploadPhoto(body);
    }

    @Override
    public void autoLogin(MucLoginCallback callback) {
        login(packAutoParams(), callback);
    }

    @Override
    public void pwdLogin(String account, String password, MucLoginCallback callback) {
        // Unlike the Observable variant, storing happens immediately, even if the login later
        // fails.
        MucRepository.storeLastAccount(account);
        MucRepository.storePassword(password);
        login(packLoginParams(account.toLowerCase(), password), callback);
    }

    @Override
    public Disposable getUserInfo(MucUserInfoCallback callback) {
        McObserver<Result<UserDetail>> observer = new McObserver<Result<UserDetail>>(mContext) {
            @Override
            public void onFailed(@NonNull Throwable e) {
                if (callback != null) {
                    callback.error(e);
                }
            }

            @Override
            public void onSuccess(@NonNull Result<UserDetail> result) {
                // The data is cached in MucRepository only when a callback was given and the
                // result has data.
                if (callback != null && result.getData() != null) {
                    MucRepository.storeUserInfo(result.getData());
                    callback.success(result.getData());
                }
            }
        };
        provideMucRestClient(mContext)
                .userInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        // Returning the observer lets the caller dispose the request.
        return observer;
    }


    /**
     * 保存最后一次的登录信息，用于重登和特殊场景判断
     */
    public volatile LoginInfo loginInfo = MucRepository.lastLoginInfo();

    @NonNull
    private Observable<Pair<Result<LoginInfo>, Boolean>> login(Map<String, String> params, boolean isAuto) {
        /*
         * 重登的时候需要判断是否已经登录，避免同时重登的多请求
         * 重登的情况下，以上次成功后的时间开始为准10秒内不再重登
         */
        return Observable.<Pair<Result<LoginInfo>, Boolean>>create(emitter -> {
            // Stays 0 for non-renewal logins and is only used in the log line below.
            long duration = 0;
            if (isAuto) {
                // Checked at subscription time on the login thread, because the field can be
                // cleared by logout between building and subscribing.
                if (loginInfo == null) {
                    emitter.onError(new IllegalStateException("current state is logout"));
                    return;
                } else {
                    // Example: a LoginInfo created 4,000 ms ago gives duration 4000 ≤ 10000, so
                    // the cached one is returned. At 12,000 ms a real request is sent.
                    duration = System.currentTimeMillis() - loginInfo.getLocalCreateDate();
                    if (duration <= RENEW_TOKEN_THRESHOLD) {
                        if (loginInfo != null) {
                            MLog.i("muc has already login");
                            Result<LoginInfo> result = new Result<>();
                            boolean invalidToken = loginInfo.isInvalidToken();
                            // Sets code 60004 when the cached token has been flagged invalid,
                            // otherwise 0, so the cached answer mirrors the token's state.
                            if (invalidToken) {
                                result.setCode(60004);
                            } else {
                                result.setCode(0);
                            }
                            result.setData(loginInfo);
                            // TRUE marks the cached answer so setHandlerListener skips
                            // onLoginResult.
                            emitter.onNext(new Pair<>(result, Boolean.TRUE));
                            emitter.onComplete();
                        } else
                            emitter.onError(new IllegalStateException("current state is logout"));
                        return;
                    }
                }
            }
            /*
             * 重登前先把本地token标记为失效
             */

            MLog.i("muc request login: " + !isAuto + " duration: " + duration);
            // Flagging the current token invalid first means that, if this renewal fails, a
            // renewal queued within 10 seconds gets code 60004 instead of a success.
            if (isAuto && loginInfo != null)
                loginInfo.setInvalidToken(true);
            // Blocks the login thread. Because the executor is single-threaded, a queued renewal
            // reads the loginInfo stored here.
            Response<Result<JsonObject>> response = getLoginResponse(params);
            // A non-2xx status becomes an HttpException below, without reading the body.
            if (response.isSuccessful()) {
                Result<JsonObject> rspResult = response.body();
                if (rspResult != null) {
                    MLog.i("muc result.isSuccess():" + rspResult.isSuccess() + "");
                    if (rspResult.isSuccess()) {
                        JsonObject loginData = rspResult.getData();
                        //create info use gson
                        LoginInfo loginInfo = new Gson().fromJson(loginData, LoginInfo.class);
                        // Checks run in order, and the first missing piece decides the message,
                        // for example a LoginInfo without userInfo reports "getUserInfo is null".
                        Exception ex = null;
                        if (loginInfo == null)
                            ex = new IllegalStateException("loginInfo is null");
                        else if (loginInfo.getUserInfo() == null)
                            ex = new IllegalStateException("getUserInfo is null");
                        else if (loginInfo.getUserInfo().getEmpId() == null)
                            ex = new IllegalStateException("empId is null");
                        else if (loginInfo.getAccessToken() == null)
                            ex = new IllegalStateException("accessToken is null");
                        if (ex != null) {
                            emitter.onError(ex);
                            return;
                        }
                        loginInfo.setSrcLoginInfo(loginData);
                        // The local variable shadows the field, so the new value is assigned
                        // explicitly through MucCoreImpl.this.
                        MucCoreImpl.this.loginInfo = loginInfo;
                    }
                    // Outside the block, loginInfo refers to the field again: the new info after a
                    // successful response, or the previous one otherwise.
                    if (rspResult.check(true)) {
                        //保存session信息
                        MucRepository.storeLoginInfo(loginInfo);
                        //结果通知
                        Result<LoginInfo> result = new Result<>();
                        result.setCode(rspResult.getCode());
                        result.setData(loginInfo);
                        // FALSE marks a server answer, so listeners receive onLoginResult.
                        emitter.onNext(new Pair<>(result, Boolean.FALSE));
                        emitter.onComplete();
                    }
                } else {
                    emitter.onError(new IllegalStateException("login response is null"));
                }
            } else {
                // The Retrofit response is wrapped so error handling can read its HTTP status.
                emitter.onError(new HttpException(response));
            }
        }).subscribeOn(Schedulers.from(mLoginExecutor)).concatMap(new McFunction(mContext));
    }

    private void update4AToken(){

    }
}
