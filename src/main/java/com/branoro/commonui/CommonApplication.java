/*
 * Abstract application base that exposes the running instance as a CommonApplication and declares
 * the user, session, image-loading and configuration hooks a concrete app must supply. Callers
 * reach it through getAppContext, which casts the BaseApplication singleton, so the process's
 * application object has to be a subclass. A few methods carry empty or constant defaults (no-op
 * profile loaders, a null preload, a false access flag, a zero token time) that subclasses may
 * override.
 */
package com.branoro.commonui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import com.drarezo.base.BaseApplication;
import com.branoro.commonui.model.UserInfo;

import com.bumptech.glide.request.RequestListener;

import io.reactivex.Observable;

import java.util.List;

public abstract class CommonApplication extends BaseApplication {

    @Deprecated
    public static CommonApplication getApp() {
        // Alias that returns the same instance as getAppContext.
        return getAppContext();
    }

    public static CommonApplication getAppContext() {
        // Throws ClassCastException if the registered application instance is not a
        // CommonApplication.
        return (CommonApplication) BaseApplication.getInstance();
    }

    @Deprecated
    public void loadHeadImage(ImageView view, String uid, String nickname) {
        // Delegates to the abstract three-argument loadProfilePicture with no listener; nickname
        // is ignored.
        loadProfilePicture(view, uid, null);
    }

    /**
     * @param uid 用户id
     */
    public void loadProfilePicture(ImageView view, String uid, boolean circle, @Nullable RequestListener<Drawable> callback) {

    }

    /**
     * @param userId  用户id
     * @param groupId 群id
     */
    public abstract String getNickName(String userId, String groupId);

    /**
     * @param userId 用户ID
     */
    public abstract UserInfo getUserByUid(String userId);

    public abstract Object regLinkBean(FragmentActivity v);

    public abstract void unRegLinkBean(Object obj);

    public abstract String getNickName(String userId);

    public abstract String getLanguage();

    @Deprecated
    @NonNull
    public abstract String getAccessToken();

    public abstract String getLastUid();

    public abstract String getLastName();

    public abstract boolean isLogin();

    public abstract Observable<String> logout();

    public abstract void reportError(Exception e);
    /**
     * @param groupId 群id
     */
    public abstract List<UserInfo> getMembersById(String groupId);

    public abstract int getServiceRecMode(int devRecMode);

    @NonNull
    public abstract String getBaseAppKey();

    public abstract String getServerPackageName();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public abstract void glidePause(Context c);

    public abstract void glideResume(Context c);

    public abstract void loadUrlImage(ImageView iv, String url, int placeholder);

    public abstract void createH5Extra(Object extra);

    public abstract String getHost();

    /**
     * @param userId 用户id
     */
    public void loadProfile(TextView view, String name, String userId, String height) {

    }

    public abstract void loadProfilePicture(ImageView view, String uid, @Nullable RequestListener<Drawable> callback);

    /**
     * 预加载用户信息
     */
    @Nullable
    @WorkerThread
    public Observable preLoadUsers(String... uid) {
        // The default returns null, so callers must handle an absent Observable, as the Nullable
        // annotation states.
        return null;
    }

    public boolean hasVideoConferenceDdnAccess() {
        // Defaults to no access unless a subclass overrides it.
        return false;
    }

    public long getAccessTokenUpdateTime() {
        // Zero by default when a subclass does not record the update time.
        return 0;
    }
}
