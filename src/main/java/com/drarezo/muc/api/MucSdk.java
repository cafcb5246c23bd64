/*
 * Process-wide entry point for the login core. init creates one MucSdk wrapping a MucCoreImpl
 * bound to the application context, runs MucRepository.migrateToKvStore, and then notifies
 * listeners that registered before init. Static helpers read tokens, ids and login state from that
 * instance, and some of them turn failures into empty or false results. The instance methods
 * forward each MucCore call to the wrapped implementation, and getInstance and most helpers need
 * init to have run first.
 */
package com.drarezo.muc.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.drarezo.muc.api.callback.MucAuthListener;
import com.drarezo.muc.api.callback.MucLoginCallback;
import com.drarezo.muc.api.callback.MucPwdInvalidListener;
import com.drarezo.muc.api.callback.MucUserInfoCallback;
import com.drarezo.muc.api.callback.SdkInitListener;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.model.UploadPhotoInfo;
import com.drarezo.muc.api.model.UserDetail;
import com.drarezo.muc.api.model.UserInfo;
import com.drarezo.muc.core.MucCoreImpl;
import com.drarezo.muc.core.MucRepository;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.LinkedList;

import javax.net.ssl.HostnameVerifier;

import okhttp3.CertificatePinner;

public class MucSdk implements MucCore {
    /**
     * volatile so the double-checked locking in init publishes a fully constructed instance to
     * other threads.
     */
    public static volatile MucSdk INSTANCE;

    /**
     * Holds listeners registered before init; init calls each one once and then clears the list.
     */
    public static final LinkedList<SdkInitListener> mInitListeners = new LinkedList<>();
    public final MucCore mMucCoreImpl;

    /**
     * Passes getApplicationContext, so the core receives the application context rather than an
     * Activity or Service given here.
     */
    public MucSdk(Context context, MucOption option) {
        this.mMucCoreImpl = new MucCoreImpl(context.getApplicationContext(), option);
    }

    /**
     * Only the first call has any effect; later calls return without change, even if they pass a
     * different option.
     */
    public static void init(@NonNull Context context, @NonNull MucOption option) {
        if (INSTANCE == null) {
            synchronized (MucSdk.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MucSdk(context, option);
                    // Runs once, after the instance is set and before the waiting init listeners
                    // are called.
                    MucRepository.migrateToKvStore(context);
                    for (SdkInitListener initListener : mInitListeners) {
                        initListener.onInitialized();
                    }
                    mInitListeners.clear();
                }
            }
        }
    }

    public static boolean isSdkInitialized() {
        return INSTANCE != null;
    }

    /**
     * If init has already run, the listener is called at once on the caller's thread; otherwise it
     * waits in mInitListeners until init.
     */
    public static void regSdkInitListener(SdkInitListener initListener) {
        if (isSdkInitialized()) {
            initListener.onInitialized();
        } else {
            mInitListeners.add(initListener);
        }
    }

    /**
     * Throws IllegalStateException before init; the static helpers below that call it throw too
     * unless they catch.
     */
    public static MucSdk getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("must invoke init first");
        }
        return INSTANCE;
    }

    /**
     * @return 当前 access token，取不到时为空字符串
     */
    @NonNull
    public static String accessToken() {
        // Any exception, including the one getInstance throws before init, yields "", and so does
        // a null or empty token.
        try {
            String token = getInstance().getLoginInfo().getAccessToken();
            if (!TextUtils.isEmpty(token)) {
                return token;
            }
        } catch (Exception e) {
            //ignore
        }
        return "";
    }

    public static String appKey() {
        return getInstance().getOption().appKey;
    }

    /**
     * True only when a last password is stored and getLoginInfo returns without throwing; before
     * init, getInstance throws and the catch returns false.
     */
    public static boolean canLogin() {
        try {
            if (TextUtils.isEmpty(getInstance().lastPassword())) {
                return false;
            }
            getInstance().getLoginInfo();
            return true;
        } catch (Exception e) {
            //ignore
        }
        return false;
    }

    public static void clearLoginInfo() {
        MucRepository.clearLoginInfo();
    }

    public static UserInfo curUserInfo() {
        return getInstance().getLoginInfo().getUserInfo();
    }

    /**
     * Prefers the last emp id stored in the repository; only when that is null or empty does it
     * fall back to the current login info, which needs init.
     */
    public static String empId() {
        String empId = MucRepository.lastEmpId();
        if (!TextUtils.isEmpty(empId)) {
            return empId;
        }
        return getInstance().getLoginInfo().getUserInfo().getEmpId();
    }

    public static boolean isLogin() {
        try {
            getInstance().getLoginInfo();
            return true;
        } catch (Exception e) {
            //ignore
        }
        return false;
    }

    /**
     * Adding the listener as a lifecycle observer ties its annotated lifecycle methods to the
     * owner's events; the listener is registered with the core whether or not a lifecycle is
     * given.
     */
    public static void regAuthCallback(@NonNull final MucAuthListener listener, @Nullable Lifecycle lifecycle) {
        if (lifecycle != null) {
            lifecycle.addObserver(listener);
        }
        getInstance().addAuthListener(listener);
    }

    /**
     * 注册密码过期回调
     */
    public static void regPwdInvalid(final MucPwdInvalidListener pwdInvalidListener, Lifecycle lifecycle) {
        // Anonymous listener that reacts only to login failures; the other events do nothing or
        // defer to the interface defaults.
        MucAuthListener pwdInvalidAuthListener = new MucAuthListener() {
            @Override
            public void onStartLogin(boolean isLoginAuto) {
                MucAuthListener.super.onStartLogin(isLoginAuto);
            }

            @Override
            public void onLoginSuccess(LoginInfo loginInfo) {

            }

            @Override
            public void onLoginFail(Throwable error) {
                // Only McHttpException failures are examined, and a null pwdInvalidListener makes
                // this listener do nothing.
                if (pwdInvalidListener != null && error instanceof McHttpException) {
                    McHttpException exception = (McHttpException) error;
                    // 61018: 密码已失效
                    if (exception.getErrorCode() == 61018) {
                        // Passes the code as a string, for example "61018", together with the
                        // exception's localized message.
                        pwdInvalidListener.onResult(String.valueOf(exception.getErrorCode()), exception.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onLogout() {
            }

            // This override exists to carry @OnLifecycleEvent, so ON_DESTROY of the given
            // lifecycle calls the interface's default remove.
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            @Override
            public void remove() {
                MucAuthListener.super.remove();
            }
        };
        if (lifecycle != null) {
            lifecycle.addObserver(pwdInvalidAuthListener);
        }
        getInstance().addAuthListener(pwdInvalidAuthListener);
    }

    /**
     * Same fallback order as empId: the stored last uid first, then the current login info.
     */
    public static String uid() {
        String uid = MucRepository.lastUid();
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        return getInstance().getLoginInfo().getUserInfo().getUid();
    }


    @Override
    public void addAuthListener(@NonNull MucAuthListener listener) {
        mMucCoreImpl.addAuthListener(listener);
    }

    @Override
    public void autoLogin(MucLoginCallback callback) {
        mMucCoreImpl.autoLogin(callback);
    }

    @NonNull
    @Override
    public Context getContext() {
        return mMucCoreImpl.getContext();
    }

    @NonNull
    @Override
    public LoginInfo getLoginInfo() {
        return mMucCoreImpl.getLoginInfo();
    }

    @Override
    public MucOption getOption() {
        return mMucCoreImpl.getOption();
    }

    @Override
    public Disposable getUserInfo(MucUserInfoCallback callback) {
        return mMucCoreImpl.getUserInfo(callback);
    }

    @Override
    public String idmToken() {
        return mMucCoreImpl.idmToken();
    }

    @Override
    public String lastAccount() {
        return mMucCoreImpl.lastAccount();
    }

    @Override
    public String lastPassword() {
        return mMucCoreImpl.lastPassword();
    }

    @Override
    public void logout() {
        mMucCoreImpl.logout();
    }


    /**
     * The value named verificationCode is passed on as the second argument, the password in the
     * MucCore declaration.
     */
    @Override
    public void pwdLogin(String account, String verificationCode, MucLoginCallback callback) {
        mMucCoreImpl.pwdLogin(account, verificationCode, callback);
    }

    @Override
    public void removeAuthListener(@NonNull MucAuthListener listener) {
        mMucCoreImpl.removeAuthListener(listener);
    }

    @Override
    public Observable<Result<LoginInfo>> renewAccessToken() {
        return mMucCoreImpl.renewAccessToken();
    }

    @Override
    public Observable<Result<String>> resetDefaultPhoto() {
        return mMucCoreImpl.resetDefaultPhoto();
    }

    @Override
    public void setCertificatePinner(@NonNull CertificatePinner certificatePinner) {
        mMucCoreImpl.setCertificatePinner(certificatePinner);
    }

    @Override
    public void setHostnameVerifier(@NonNull HostnameVerifier hostnameVerifier) {
        mMucCoreImpl.setHostnameVerifier(hostnameVerifier);
    }

    @Override
    public void updateIdmToken() {
        mMucCoreImpl.updateIdmToken();
    }

    @Override
    public Observable<Boolean> updateSignature(String signature) {
        return mMucCoreImpl.updateSignature(signature);
    }

    /**
     * Arguments are forwarded in the same order; MucCore declares them as userId and path.
     */
    @Override
    public Observable<Result<UploadPhotoInfo>> uploadPhoto(String filePath, String mediaType) {
        return mMucCoreImpl.uploadPhoto(filePath, mediaType);
    }


    @Override
    public Observable<Result<LoginInfo>> autoLogin() {
        return mMucCoreImpl.autoLogin();
    }

    @Override
    public UserDetail getUserInfo() {
        return mMucCoreImpl.getUserInfo();
    }

    @Override
    public Observable<Result<LoginInfo>> pwdLogin(String account, String verificationCode) {
        return mMucCoreImpl.pwdLogin(account, verificationCode);
    }
}
