/*
 * Wraps every method marked AutoLoginAspect so that a password login with credentials kept in
 * config is tried before the method runs. The stored account and password are read off the main
 * thread. If either is empty, the method runs at once. Otherwise pwdLogin is called, and on
 * success or error alike the stored credentials are cleared before the method runs. On each of
 * these paths the marked method is proceeded once on the main thread, after the advice itself has
 * already returned. A single instance is created in the static initializer and handed out by
 * getAspect.
 */
package com.drarezo.start.bean;

import android.text.TextUtils;

import com.drarezo.http.result.Result;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.util.AlgorithmUtils;
import com.branoro.bean.ConfigBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.concurrent.Callable;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class PwCompat4Aspect {

    /**
     * Holds whatever the static initializer threw while creating the instance; getAspect wraps it
     * in NoAspectBoundException.
     */
    public static Throwable triggerError;
    public static PwCompat4Aspect instance = null;

    public static PwCompat4Aspect getAspect() {
        if (instance == null) {
            throw new NoAspectBoundException("com.drarezo.start.bean.PwCompat4Aspect", triggerError);
        }
        return instance;
    }

    public static boolean hasAspect() {
        return instance != null;
    }

    @Around("@annotation(com.drarezo.start.bean.PwCompat4Aspect.AutoLoginAspect)")
    public void aroundAutoLogin(final ProceedingJoinPoint joinPoint) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ConfigBean.getInstance().migratedToMcPreferences();
                return isCredentialMissing();
            }
        })
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean hasNoLogin) throws Exception {
                        // With no stored login the method proceeds from here on the main thread,
                        // as on the other paths, and the chain stops because the filter then
                        // returns false.
                        if (hasNoLogin) {
                            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                                try {
                                    joinPoint.proceed();
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            });
                        }
                        return !hasNoLogin;
                    }
                })
                .concatMap(new Function<Boolean, ObservableSource<Result<LoginInfo>>>() {
                    @Override
                    public ObservableSource<Result<LoginInfo>> apply(Boolean aBoolean) throws Exception {
                        String account = ConfigBean.getInstance().getCompat("sys_last_login_uid", "", false);
                        String password = ConfigBean.getInstance().getCompat("user_password", "", true);
                        // The decrypted value replaces the stored password only when it is
                        // non-empty; otherwise the stored string is sent unchanged.
                        String decrypted = AlgorithmUtils.MdCipher.decryptString(password);
                        if (!TextUtils.isEmpty(decrypted)) {
                            password = decrypted;
                        }
                        return MucSdk.getInstance().pwdLogin(account, password);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //清除上次失败的登录信息
                        clearLoginCache();
                        try {
                            joinPoint.proceed();
                        } catch (Throwable tr) {
                            tr.printStackTrace();
                        }
                    }
                })
                .subscribe(new Consumer<Result<LoginInfo>>() {
                    @Override
                    public void accept(Result<LoginInfo> ret) throws Exception {
                        // Credentials are cleared after every completed login attempt, whatever
                        // the Result holds. The next call through this advice therefore finds them
                        // missing and proceeds without logging in.
                        clearLoginCache();
                        try {
                            joinPoint.proceed();
                        } catch (Throwable tr) {
                            tr.printStackTrace();
                        }
                    }
                }, throwable -> { });

    }

    /**
     * Returns true when either the last login uid or the password is empty. This also covers a
     * value that was never stored, since both reads default to "".
     */
    private boolean isCredentialMissing() {
        return TextUtils.isEmpty(ConfigBean.getInstance().getCompat("sys_last_login_uid", "", false)) || TextUtils.isEmpty(ConfigBean.getInstance().getCompat("user_password", "", true));
    }

    private void clearLoginCache() {
        ConfigBean.getInstance().clear("sys_last_login_uid", "user_password");
    }

    /**
     * Marks the methods this advice wraps. The pointcut on aroundAutoLogin matches it by its fully
     * qualified name, so renaming or moving it needs the same change there.
     */
    @Target({ElementType.METHOD})
    public @interface AutoLoginAspect {
    }

    static {
        // A failure to create the instance is caught rather than thrown, so the class still loads
        // and the failure surfaces later through getAspect.
        try {
            ajc$postClinit();
        } catch (Throwable initFailure) {
            triggerError = initFailure;
        }
    }

    /**
     * Static wrappers that let callers holding an instance reach the private credential methods.
     */
    public static boolean hasNoStoredLogin(PwCompat4Aspect aspect) {
        return aspect.isCredentialMissing();
    }

    public static void clearLoginCache(PwCompat4Aspect aspect) {
        aspect.clearLoginCache();
    }

    public static void ajc$postClinit() {
        instance = new PwCompat4Aspect();
    }
}
