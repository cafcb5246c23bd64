/*
 * Contract for the login core: password and automatic login, each in a callback form and an RxJava
 * Observable form, plus logout, token and user-info access, auth listener registration, profile
 * updates, and TLS hostname and certificate-pinning settings. MucSdk implements it by forwarding
 * every method to a MucCoreImpl.
 */
package com.drarezo.muc.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.drarezo.http.result.Result;
import com.drarezo.muc.api.callback.MucAuthListener;
import com.drarezo.muc.api.callback.MucLoginCallback;
import com.drarezo.muc.api.callback.MucUserInfoCallback;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.model.UploadPhotoInfo;
import com.drarezo.muc.api.model.UserDetail;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import javax.net.ssl.HostnameVerifier;

import okhttp3.CertificatePinner;

import retrofit2.http.Multipart;
import retrofit2.http.POST;

public interface MucCore {

    MucOption getOption();

    /**
     * 当前登录信息
     */
    @NonNull
    LoginInfo getLoginInfo();

    /**
     * 自动登录
     */
    void autoLogin(MucLoginCallback callback);

    /**
     * Observable form of password login; the overload below reports through a callback instead.
     */
    Observable<Result<LoginInfo>> pwdLogin(String account, String password);

    /**
     * 密码登录
     */
    void pwdLogin(String account, String password, MucLoginCallback callback);

    /**
     * 登出
     */
    void logout();


    /**
     * 注册权限验证监听器
     */
    void addAuthListener(@NonNull MucAuthListener listener);

    /**
     * 注销权限验证监听器
     */
    void removeAuthListener(@NonNull MucAuthListener listener);

    String idmToken();

    /**
     * 强制在线更新token
     */
    void updateIdmToken();

    /**
     * 最后一次登录名
     */
    String lastAccount();

    /**
     * 最后一次登录密码
     */
    String lastPassword();


    Observable<Result<String>> resetDefaultPhoto();

    Observable<Result<LoginInfo>> autoLogin();

    Observable<Result<LoginInfo>> renewAccessToken();

    UserDetail getUserInfo();

    Disposable getUserInfo(MucUserInfoCallback callback);

    Observable<Boolean> updateSignature(String signature);

    @Multipart
    @POST("emp/uploadPhoto")
    Observable<Result<UploadPhotoInfo>> uploadPhoto(String userId,String path);

    /**
     * Lets TLS settings be supplied after construction, in addition to those MucOption can carry.
     */
    void setHostnameVerifier(@NonNull HostnameVerifier verifier);


    void setCertificatePinner(@NonNull CertificatePinner certificatePinner);


    @NonNull
    Context getContext();
}
