/*
 * Static facade that holds the module's session state: application context, app key, tokens,
 * secret key, role tag and current user. Several of these are mirrored into the private map_pref
 * SharedPreferences, so the getters can restore them after a restart. attach must run first,
 * because every preference access reads the stored context and throws while it is null; init then
 * sets the base URL and has ModuleBean unzip its app. The class also builds the Retrofit clients
 * on a shared OkHttp builder, signs parameter maps, posts download progress through EventBus, and
 * wipes credentials in clearAuth.
 */
package com.branoro.map.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.drarezo.filedownloader.http.Md5Interceptor;
import com.drarezo.http.core.OkHttpClientFactory;
import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.mam.interceptor.MamLanguageInterceptor;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.AlgorithmUtils;
import com.drarezo.util.LocaleHelper;
import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.rest.ExecuteCallBack;
import com.branoro.map.sdk.rest.MapRestClient;
import com.branoro.map.sdk.rest.SysRestClient;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.map.sdk.rest.result.PwdLogin;

import app.config.rest.client.RestClientBuilderHolder;
import app.filedownloader.AbstractDownloadListener;
import app.filedownloader.FileDownloaderManager;

import com.liulishuo.filedownloader.BaseDownloadTask;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class MapSDK {

    /**
     * These are keys in the map_pref file. clearAuth removes the token, secret, app access, uid
     * and user info keys, but leaves the token time and base URL in place.
     */
    public static final String PREF_UID = "pref_uid"; //用户标识
    public static final String PREF_NAME = "map_pref";
    public static final String PREF_ACCESS_TOKEN_TIME = "pref_access_token_update_time";
    public static final String PREF_ACCESS_TOKEN = "pref_access_token";
    public static final String PREF_SECRET_KEY = "pref_secret_key";
    public static final String PREF_APP_ACCESS = "pref_app_access";
    public static final String PREF_BASE_URL = "pref_base_url";
    public static final String PREF_USER_INFO = "pref_user_info";
    /**
     * Describes the execution join point of releaseModuleBean. It is built once in the static
     * initializer, so it is set before any release.
     */
    public static JoinPoint.StaticPart ajc$tjp_0;
    /**
     * Application context stored by attach; it is null until attach runs.
     */
    public static Context context = null;

    public static String uid = null;
    public static String baseAppKey = null; //应用标识
    public static String password = null; //登录密码
    public static String secretKey = null;
    public static String appAccess = null;
    /**
     * These fields are in-memory caches. When a cached value is null or empty, the matching getter
     * reloads it from preferences.
     */
    public static String accessToken = null;
    public static boolean isDebug = false;
    public static SysRestClient sysRestClient;
    public static MapRestClient mapRestClient;
    public static String default_mam_url;
    public static String ssoToken;
    public static boolean withCardInfo;
    public static boolean auto_update_all;

    /** 应用属性，即角色信息 */
    public static String rolesTag;
    public static MapUserInfo currentUser = null;
    /**
     * Kept only in memory; it is 0 until setLastUpdateTime runs.
     */
    public static long lastUpdateTime;

    static {
        ajc$preClinit();
    }

    public static void ajc$preClinit() {
        Factory factory = new Factory("MapSDK.java", MapSDK.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("a", "releaseModuleBean", "com.branoro.map.sdk.MapSDK", "", "", "", "void"), 307);
    }


    /**
     * 初始化SDK
     *
     * @param context 上下文
     * @param appKey  资源应用标识
     * @param isDebug 是否开启SDK Debug
     */
    public static void attach(Context context, String appKey, boolean isDebug) {
        // Passes ssl as true, so this overload always initialises URL with SSL.
        attach(context, appKey, true, isDebug);
    }

    /**
     * 初始化SDK 默认关闭Debug
     *
     * @param context 上下文
     * @param appKey  资源应用标识
     */
    public static void attach(Context context, String appKey) {
        // Goes through the three-argument overload, so debug ends up off and ssl ends up true.
        attach(context, appKey, false);
    }

    /**
     * 初始化SDK
     *
     * @param context 上下文
     * @param appKey  资源应用标识
     * @param isDebug 是否开启SDK Debug
     */
    public static void attach(Context context, String appKey, boolean ssl, boolean isDebug) {
        // Keeps the application context, so the static field does not hold on to an Activity
        // passed by the caller.
        MapSDK.context = context.getApplicationContext();
        MapSDK.baseAppKey = appKey;
        MapSDK.isDebug = isDebug;
        URL.init( context, ssl);
    }

    /**
     * A non-empty baseUrl is saved and given to URL.initUrl. An empty one falls back to the
     * previously saved URL, which is "" if none was saved. If anything in the block throws, the
     * saved URL is used instead. In every case ModuleBean then unzips its app, which needs the
     * context from attach.
     */
    public static void init(String baseUrl) {
        try {
            HttpUrl.parse(baseUrl);
            setBaseUrl(baseUrl);
            if (TextUtils.isEmpty(baseUrl)) {
                URL.initUrl(getBaseUrl());
            } else {
                URL.initUrl(baseUrl);
            }
        } catch (Exception e) {
            URL.initUrl(getBaseUrl());
        }
        ModuleBean.getInstance(MapSDK.context).unzipApp();
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setUid(String uid) {
        // An empty uid is ignored, and the previous value stays both in memory and in preferences.
        if (!TextUtils.isEmpty(uid)) {
            MapSDK.uid = uid;
            getConfig(context).edit().putString(PREF_UID, MapSDK.uid).apply();
        }
    }

    @Deprecated
    public static String getUid() {
        // Reads from MucSdk, not from the uid field that setUid writes.
        return MucSdk.uid();
    }

    public static String getBaseAppKey() {
        return baseAppKey;
    }

    public static Context getContext() {
        return context;
    }

    public static String getSecretKey() {
        // Reloads from preferences when the cache is empty and caches the result. After clearAuth
        // this returns "" rather than null.
        if (TextUtils.isEmpty(secretKey)) {
            secretKey = getConfig(context).getString(PREF_SECRET_KEY, "");
        }
        return secretKey;
    }

    public static void setSecretKey(String secretKey) {
        MapSDK.secretKey = secretKey;
        // An empty value resets the cache but leaves the stored preference in place. For example,
        // setSecretKey("") followed by getSecretKey() returns the last saved key.
        if (!TextUtils.isEmpty(secretKey)) {
            getConfig(context).edit().putString(PREF_SECRET_KEY, secretKey).apply();
        }
    }

    public static String getAppAccess() {
        // Unlike getSecretKey, the stored value is returned without being cached, so each call
        // with an empty cache reads preferences again.
        if (TextUtils.isEmpty(appAccess)) {
            return getConfig(context).getString(PREF_APP_ACCESS, "");
        }
        return appAccess;
    }

    public static void setAppAccess(String appAccess) {
        MapSDK.appAccess = appAccess;
        if (!TextUtils.isEmpty(appAccess)) {
            getConfig(context).edit().putString(PREF_APP_ACCESS, appAccess).apply();
        }
    }

    public static String getAccessToken() {
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = getConfig(context).getString(PREF_ACCESS_TOKEN, "");
        }
        return accessToken;
    }

    public static void setAccessToken(String accessToken) {
        MapSDK.accessToken = accessToken;
        if (!TextUtils.isEmpty(accessToken)) {
            getConfig(context).edit().putString(PREF_ACCESS_TOKEN, accessToken).apply();
            // Records the save time in milliseconds next to the token; an empty token skips both
            // writes.
            getConfig(context).edit().putLong(PREF_ACCESS_TOKEN_TIME, System.currentTimeMillis()).apply();
        }
    }

    public static long getAccessTokenUpdateTime() {
        // Checks the in-memory field, not preferences, so it returns 0 after a restart until
        // getAccessToken has loaded the cache, even when a time is stored.
        return !TextUtils.isEmpty(accessToken) ? getConfig(context).getLong(PREF_ACCESS_TOKEN_TIME, 0) : 0;
    }

    public static void setPassword(String password) {
        // The password is kept only in memory and is never written to preferences.
        MapSDK.password = password;
    }

    public static String getPassword() {
        return password;
    }

    public static String getBaseUrl() {
        // Returns "" when no base URL has been saved.
        return getConfig(context).getString(PREF_BASE_URL, "");
    }

    public static void setBaseUrl(String baseUrl) {
        if (!TextUtils.isEmpty(baseUrl)) {
            getConfig(context).edit().putString(PREF_BASE_URL, baseUrl).apply();
        }
    }

    public static SharedPreferences getConfig(Context context) {
        // Every preference read and write goes through this one private file.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static Locale getLocale() {
        return LocaleHelper.getLocale(context);
    }

    public static void login(Context context, String appKey, String secret) {
        ModuleBean.getInstance(context).pwdLogin(appKey, secret);
    }

    public static void clearAuth() {
        // Runs in order: the user is cleared in memory and preferences, the current employee's
        // database is closed if an id exists, the ModuleBean release is routed through the aspect,
        // and finally the cached credentials are nulled. The app key and role tag are left
        // untouched.
        setCurrentUser(null);
        if (!TextUtils.isEmpty(MamSdk.empId())) {
            MamOpenHelper.getByEmpId(context, MamSdk.empId()).close();
        }
        releaseModuleBean();
        uid = null;
        password = null;
        ssoToken = null;
        accessToken = null;
        secretKey = null;
        appAccess = null;
        // Putting null into SharedPreferences removes each key, so later getters fall back to
        // their defaults ("" or null).
        getConfig(context).edit().putString(MapSDK.PREF_ACCESS_TOKEN, null).putString(PREF_SECRET_KEY, null).putString(PREF_APP_ACCESS, null).putString(PREF_UID, null).putString(PREF_USER_INFO, null).apply();

    }

    @Deprecated
    @WorkerThread
    public static void compact(final ExecuteCallBack callBack) {
        // Runs callBack once. On AccessTokenExpiredException it logs in again on the io scheduler
        // and reruns callBack from the success consumer. That retry is asynchronous, so this
        // method returns before it finishes. A failure inside the retry reaches the error consumer
        // and is only logged, while other exceptions from the first run propagate to the caller.
        try {
            callBack.doExecute();
        } catch (AccessTokenExpiredException e) {
            ModuleBean.getInstance(context).getAutoLoginObservable()
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<Result<PwdLogin>>() {
                        @Override
                        public void accept(Result<PwdLogin> loginResult) throws Exception {
                            callBack.doExecute();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    });
        }
    }

    @Deprecated
    public static String getSsoToken() {
        return ssoToken;
    }

    public static void setSsoToken(String ssoToken) {
        MapSDK.ssoToken = ssoToken;
    }

    @Deprecated
    public static void getUserInfo(String userId, List<String> forceFetchInfo) {
        ModuleBean.getInstance(context).getUserInfo(userId, forceFetchInfo);
    }


    /**
     * 退出登录时释放ModuleBean，经由切面执行
     */
    public static void releaseModuleBean() {
        // Wraps the release in a closure and hands it to ConnectAspect.skipReleaseModuleBean as a
        // ProceedingJoinPoint. ModuleBean.release runs only if that advice proceeds.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, null, null);
        Object[] state = {point};
        org.aspectj.lang.ProceedingJoinPoint joinPoint = new MapSDK$AjcClosure1(state).linkClosureAndJoinPoint(65536);
        app.aspect.ConnectAspect.getInstance().skipReleaseModuleBean(joinPoint);
    }

    /**
     * This is the body the closure runs when the advice proceeds. It reads the stored context, so
     * attach must already have run.
     */
    public static final void releaseModuleBean_aroundBody0(JoinPoint point) {
        ModuleBean.getInstance(getContext()).release();
    }


    public static MapRestClient provideMapRestClient(Context context) {
        // The client is built once and cached. URL.ROOT_URL wins when it is set; otherwise the
        // saved base URL is used. Changing either later does not rebuild an existing client.
        if (mapRestClient == null) {
            String rootUrl = TextUtils.isEmpty(URL.ROOT_URL) ? getBaseUrl() : URL.ROOT_URL;
            mapRestClient = new RestClientBuilderHolder.RestClientBuilder().clientBuilder(getMamHttpBuilder(context))
                    .strictMode(false)
                    .baseUrl(rootUrl)
                    .create(MapRestClient.class);
        }
        return mapRestClient;
    }

    public static SysRestClient provideSysRestClient(Context context) {
        if (sysRestClient == null) {
            String rootUrl = TextUtils.isEmpty(URL.ROOT_URL) ? getBaseUrl() : URL.ROOT_URL;
            // Built like provideMapRestClient but without strictMode(false), so it keeps the
            // builder's default for that option.
            sysRestClient = new RestClientBuilderHolder.RestClientBuilder().clientBuilder(getMamHttpBuilder(context))
                    .baseUrl(rootUrl)
                    .create(SysRestClient.class);
        }
        return sysRestClient;
    }

    /**
     * Builds "k=v&" for each entry with a non-empty value, in the map's iteration order, appends
     * the fixed key part, and returns the MD5 of the whole string. For example, {a=1, b=, c=3}
     * hashes "a=1&c=3&key=" followed by the key. A HashMap gives no fixed order, so equal maps can
     * sign differently unless an ordered map is passed.
     */
    public static String sign(Map<String, String> data) {
        StringBuilder res = new StringBuilder();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (entry.getValue() != null && !TextUtils.isEmpty(entry.getValue())) {
                res.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
        }
        // Logged before the key part is appended, so the log shows only the parameters.
        MLog.d(res.toString());
        res.append("key=").append("<sign-key>");
        return AlgorithmUtils.MD5.toMD5(res.toString());
    }

    public static String getRolesTag() {
        return rolesTag;
    }

    public static void setRolesTag(String rolesTag) {
        MapSDK.rolesTag = rolesTag;
    }

    /**
     * First parses rolesTag as a JSON array and compares each element exactly. If that fails or
     * finds no match, it strips the first and last characters, splits on commas and compares each
     * piece. For example, ["admin","user"] with "user" matches at index 1 in the first pass. A
     * null tag gives false. A tag shorter than two characters makes substring throw, which is
     * caught, so the result is false.
     */
    public static boolean hasRole(@NonNull String roles) {
        try {
            if (getRolesTag() != null) {
                JSONArray jsonArray = new JSONArray(getRolesTag());
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (TextUtils.equals(jsonArray.optString(i), roles)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            if (getRolesTag() != null) {
                String _rolesTag = getRolesTag().substring(1, getRolesTag().length() - 1);
                String[] array = _rolesTag.split(",");
                for (int i = 0; i < array.length; i++) {
                    if (TextUtils.equals(array[i], roles)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * 反馈
     */
    public static Observable<Result> addFeedback(String title, List<String> imgList) {
        // Sends the title as a multipart/form-data body and each image path as a part named file0,
        // file1 and so on, in list order. A null or empty list uses the title-only endpoint. File
        // contents are read when the request body is written, not here.
        RequestBody requestBodyTitle = RequestBody.create(MediaType.parse("multipart/form-data"), title);
        if (imgList != null && !imgList.isEmpty()) {
            MultipartBody.Part[] parts = new MultipartBody.Part[imgList.size()];
            for (int i = 0; i < imgList.size(); i++) {
                File file = new File(imgList.get(i));
                // 创建RequestBody，用于封装构建RequestBody
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                MultipartBody.Part part = MultipartBody.Part.createFormData("file" + i, file.getName(), requestFile);
                parts[i] = part;
            }
            return provideMapRestClient(getContext()).addFeedback(requestBodyTitle, parts);
        } else {
            return provideMapRestClient(getContext()).addFeedback(requestBodyTitle);
        }
    }

    public static boolean isLogin() {
        // True when a user is cached or stored as JSON in preferences.
        return getCurrentUser() != null;
    }

    public static MapUserInfo getCurrentUser() {
        // Restores the user lazily from the JSON saved by setCurrentUser and caches it. Later
        // edits to the preference are not seen while the cache is non-null.
        if (null == currentUser) {
            String userJson = getConfig(context).getString(PREF_USER_INFO, null);
            if (!TextUtils.isEmpty(userJson)) {
                currentUser = new Gson().fromJson(userJson, MapUserInfo.class);
            }
        }
        return currentUser;
    }

    public static void setCurrentUser(MapUserInfo user) {
        // Writes preferences before the field; a null user removes the stored JSON.
        getConfig(context).edit().putString(PREF_USER_INFO, null != user ? new Gson().toJson(user) : null).apply();
        MapSDK.currentUser = user;
    }

    public static OkHttpClient.Builder getMamHttpBuilder(Context context) {
        // Each call returns a fresh builder with MapRestInterceptor added before
        // MamLanguageInterceptor, which is the order the two run in.
        OkHttpClient.Builder builder = OkHttpClientFactory.createClientBuilder();
        builder
                .addInterceptor(new MapRestInterceptor())
                .addInterceptor(new MamLanguageInterceptor());
        return builder;
    }

    /**
     * 获取最新更新时间
     */
    public static long getLastUpdateTime() {
        return MapSDK.lastUpdateTime;
    }

    public static void setLastUpdateTime(long lastUpdateTime) {
        MapSDK.lastUpdateTime = lastUpdateTime;
    }

    public static boolean isAuto_update_all() {
        return auto_update_all;
    }

    public static void setAuto_update_all(boolean auto_update_all) {
        MapSDK.auto_update_all = auto_update_all;
    }

    /**
     * @param baseAppKey 在attach(context, baseAppKey)中已初始化
     */
    public static void setBaseAppKey(String baseAppKey) {
        MapSDK.baseAppKey = baseAppKey;
    }

    public static void setDefault_mam_url(String default_mam_url) {
        MapSDK.default_mam_url = default_mam_url;
    }

    /**
     * 下载更新包
     */
    public static BaseDownloadTask getUpdateAppTask(String url, String path, String name) {
        // Creates a forced re-download to path/name whose progress, completion and errors are
        // posted as RefreshAppUpdateProgressEvent on the default EventBus.
        return FileDownloaderManager.getInstance().createTask(url, TextUtils.concat(path, File.separator, name).toString(), new AbstractDownloadListener() {
            // Returns the X-Md5 header held by the shared Md5Interceptor, or "" when none is
            // installed; every progress and completion event carries it.
            private String getXMd5() {
                Md5Interceptor interceptor = FileDownloaderManager.getMd5Interceptor();
                if (null != interceptor) {
                    return interceptor.getHeader("X-Md5");
                }
                return "";
            }

            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                try {
                    // When isInvalidBytes rejects the reported counts, the manager's content
                    // length is used as the total. Percent is computed in long to avoid int
                    // overflow. For example, 30,000,000 bytes times 100 is 3,000,000,000, which
                    // would overflow int; divided by a 60,000,000 total it gives 50.
                    if (isInvalidBytes(soFarBytes, totalBytes)) {
                        // Set only while still -1, and only with a non-zero length not below the
                        // bytes so far, so the first usable length is kept for later calls.
                        if (realTotalBytes == -1) {
                            long contentLength = FileDownloaderManager.getInstance().getContentLength();
                            if (contentLength != 0 && contentLength >= soFarBytes) {
                                realTotalBytes = contentLength;
                            }
                        }
                        // If no usable total was found, realTotalBytes is below soFarBytes and -1
                        // is posted. A zero total divides by zero, and the catch below posts -1
                        // instead.
                        if (realTotalBytes >= soFarBytes) {
                            EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent((int) (soFarBytes * 100L / realTotalBytes), task.getPath(), getXMd5()));
                        } else {
                            //下载大小异常则设置成-1
                            EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(-1, task.getPath(), getXMd5()));
                        }
                    } else {
                        EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent((int) (soFarBytes * 100L / totalBytes), task.getPath(), getXMd5()));
                    }
                } catch (Exception e) {
                    MLog.e(e);
                    //这里做下异常try，防止下载进度计算有异常导致业务中断
                    EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(-1, task.getPath(), getXMd5()));
                }
            }

            @Override
            public void completed(BaseDownloadTask task) {
                super.completed(task);
                // Integer.MAX_VALUE marks completion, keeping it apart from the 0 to 100
                // percentages and the -1 error value.
                EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(Integer.MAX_VALUE, task.getPath(), getXMd5()));
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                // Errors post an event built from the throwable alone, with no path or MD5.
                EventBus.getDefault().post(new MdEvent.RefreshAppUpdateProgressEvent(e));
            }
        }).setForceReDownload(true);
    }

    public static void pauseDownloadTask() {
        // Pausing takes the queued tasks out of the manager; resumeDownloadTask restores the
        // pending ones.
        FileDownloaderManager.getInstance().takeQueuedTasks();
    }

    public static void resumeDownloadTask() {
        FileDownloaderManager.getInstance().restorePending();
    }

    public static boolean hasDownloadTask() {
        // True when the manager reports either queued tasks or tasks.
        return FileDownloaderManager.getInstance().hasQueuedTasks() || FileDownloaderManager.getInstance().hasTasks();
    }

    public static void clearDownloadTask() {
        FileDownloaderManager.getInstance().clearTasks();
    }
}
