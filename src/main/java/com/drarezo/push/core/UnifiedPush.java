/*
 * Acts as the single push client the app talks to, choosing among optional push implementations
 * loaded by class name and falling back to registering the token with a REST service itself.
 * initContext must run first: it keeps the context and config, restores the stored token, builds
 * the Retrofit client with a Basic Authorization interceptor, and loads up to three delegates
 * (mFcmPushClient, a general or ROM-specific client in mIPushClient, and mImPushClient in the main
 * process only). register then picks which delegate registers and records its name as the config
 * model, and unRegister mirrors that choice and clears the saved token. Tag and alias calls go
 * only to mIPushClient.
 */
package com.drarezo.push.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.drarezo.push.R;
import com.drarezo.rest.PushRestClient;
import com.drarezo.util.RomUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import app.logging.Logger2;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@NBSInstrumented
public final class UnifiedPush implements IPushClient {

    /**
     * Preferences file and key for the token: cacheToken writes it, initContext reads it back and
     * unRegister removes it.
     */
    public static final String PREF_NAME = "push_pref";
    public static final String PREF_TOKEN = "pushToken";

    public Context mContext;
    public PushConfig mConfig;
    public String mLang = null;
    public String mToken = null;
    public boolean mInitialized = false;

    public IPushClient mFcmPushClient;
    public IPushClient mImPushClient;
    public IPushClient mIPushClient;

    /**
     * Lazily created in getInstance with double-checked locking; volatile makes a fully built
     * instance visible to other threads. It holds only the application context, set in
     * initContext.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile UnifiedPush INSTANCE;

    public PushRestClient mPushRestClient;

    /**
     * Sends the token to the push server through mPushRestClient and reports the outcome through
     * UnifiedPushDispatcher with code 2028. When the server answers it reports 200 with the
     * response text; on a network failure it reports 400 with the error message. A null token is
     * sent as "", which is how unRegister's fallback clears the binding. A non-empty token is
     * cached first, so setCurToken carries the new value.
     */
    public static void bind(@Nullable final String token) {
        // Before initContext, mConfig and mPushRestClient are null, so the call is logged and
        // dropped.
        if (!getInstance().mInitialized) {
            Logger2.error("UnifiedPush", "bind before init");
            return;
        }
        if (!TextUtils.isEmpty(token)) {
            getInstance().cacheToken(token);
        }
        Call<PushResult> call = getInstance().mPushRestClient.bind(new PushBindRequest.BindRequestBuilder(
                getInstance().mConfig.getAccount(),
                token == null ? "" : token,
                getInstance().mConfig.getModel(),
                getInstance().mLang)
                .setIcon(getInstance().mConfig.getIcon())
                .setChannelId(getInstance().mConfig.getChannelId())
                .setCurToken(getInstance().getToken())
                .setExtras(getInstance().mConfig.getExtras())
                .build());
        call.enqueue(new Callback<PushResult>() {
            @Override
            public void onResponse(@NotNull Call<PushResult> call, @NotNull Response<PushResult> response) {
                Logger2.info("UnifiedPush", response.message());
                UnifiedPushDispatcher.dispatchCommandResult(UnifiedPush.INSTANCE.mContext, 2028, HttpURLConnection.HTTP_OK, token, response.toString(), null);
            }

            @Override
            public void onFailure(@NotNull Call<PushResult> call, @NotNull Throwable t) {
                Logger2.errorWithThrowable("UnifiedPush", "bind error", t);
                UnifiedPushDispatcher.dispatchCommandResult(UnifiedPush.INSTANCE.mContext, 2028, HttpURLConnection.HTTP_BAD_REQUEST, token, null, t.getMessage());
            }
        });
    }

    /**
     * Updates the in-memory token and persists it with apply, which writes asynchronously, so
     * getToken sees the new value at once.
     */
    private void cacheToken(@NotNull String token) {
        mToken = token;
        mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(PREF_TOKEN, token).apply();
    }

    public static UnifiedPush getInstance() {
        if (INSTANCE == null) {
            synchronized (UnifiedPush.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UnifiedPush();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void addTag(@NotNull String tag) {
        if (mIPushClient != null) {
            mIPushClient.addTag(tag);
        }
    }

    @Override
    public void bindAlias(@NotNull String account) {
        if (mIPushClient != null) {
            mIPushClient.bindAlias(account);
        }
    }

    @Override
    public void deleteTag(@NotNull String tag) {
        if (mIPushClient != null) {
            mIPushClient.deleteTag(tag);
        }
    }

    @Nullable
    @Override
    public String getAccount() {
        return mConfig.getAccount();
    }

    @Nullable
    @Override
    public String getToken() {
        return mToken;
    }

    @Override
    public void initContext(@NotNull Context context, @NotNull PushConfig pushConfig) {
        // The flag is set before anything else, so bind is allowed even if a delegate below fails
        // to load.
        mInitialized = true;
        mContext = context.getApplicationContext();
        mConfig = pushConfig;
        mToken = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_TOKEN, null);
        OkHttpClient.Builder builder = pushConfig.getOkHttpClientBuilder();
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        // Every request gets Basic auth built from appKey:secret, Base64-encoded without line
        // breaks. Both values are read from mConfig at request time, so a later config change
        // applies to the next call.
        builder.addInterceptor(new Interceptor() {
            @NotNull
            @Override
            public okhttp3.Response intercept(@NotNull Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();
                String appKey = UnifiedPush.this.mConfig.getAppKey();
                String secret = UnifiedPush.this.mConfig.getSecret();
                String authorization = appKey + ":" + secret;
                Request request = requestBuilder.addHeader("Authorization", "Basic " + Base64.encodeToString(authorization.getBytes(), Base64.NO_WRAP))
                        .addHeader("Content-Type", "application/json")
                        .build();
                return chain.proceed(request);
            }
        });
        // pushConfig.getUrl() becomes the base for the PushRestClient endpoints, and Gson converts
        // request and response bodies.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(pushConfig.getUrl())
                .client(builder instanceof OkHttpClient.Builder ? NBSOkHttp3Instrumentation.builderInit(builder) : builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mPushRestClient = retrofit.create(PushRestClient.class);

        // Delegate classes are looked up by name, so each one is optional. A missing class is only
        // logged and its field stays null, and register and unRegister check for that null.
        try {
            Class fcmClass = Class.forName("com.drarezo.push.fcm.FcmPushClient");
            mFcmPushClient = (IPushClient) fcmClass.newInstance();
            mFcmPushClient.initContext(mContext, pushConfig);
        } catch (ClassNotFoundException e) {
            Logger2.error("UnifiedPush", "com.drarezo.push.fcm.FcmPushClient not found");
        } catch (Throwable throwable) {
            Logger2.errorWithThrowable("UnifiedPush", "im push initContext error", throwable);
        }

        // mIPushClient is chosen in priority order. The first of the two general clients found
        // wins; only if neither exists does the ROM check pick a device-specific client. On other
        // devices, the default_oem_client string resource supplies the class name.
        Class mainClass = null;
        try {
            mainClass = Class.forName("com.drarezo.push.ali.AliPushClient");
        } catch (ClassNotFoundException e) {
            Logger2.error("UnifiedPush", "com.drarezo.push.ali.AliPushClient not found");
        }
        if (mainClass == null) {
            try {
                mainClass = Class.forName("com.drarezo.push.jpush.JPushClient");
            } catch (ClassNotFoundException e) {
                Logger2.error("UnifiedPush", "com.drarezo.push.jpush.JPushClient not found");
            }
        }
        if (mainClass == null) {
            try {
                if (RomUtils.isEmuiRom()) {
                    mainClass = Class.forName("com.drarezo.push.hms.HmsPushClient");
                } else if (RomUtils.isXiaomi()) {
                    mainClass = Class.forName("com.drarezo.push.xiaomi.XiaomiPushClient");
                } else if (RomUtils.isVivoRom()) {
                    mainClass = Class.forName("com.drarezo.push.vivo.VivoPushClient");
                } else if (RomUtils.isOppoRom()) {
                    mainClass = Class.forName("com.drarezo.push.oppo.OppoPushClient");
                } else if (RomUtils.isMeizu()) {
                    mainClass = Class.forName("com.drarezo.push.meizu.MeizuPushClient");
                } else {
                    // An empty resource value leaves mainClass null, so mIPushClient stays unset
                    // and register falls back to mFcmPushClient or to bind.
                    String callBackName = context.getString(R.string.default_oem_client);
                    if (!TextUtils.isEmpty(callBackName)) {
                        mainClass = Class.forName(callBackName);
                    }
                }
            } catch (ClassNotFoundException e) {
                Logger2.error("UnifiedPush", "oem push client not found");
            }
        }

        if (mainClass != null) {
            try {
                mIPushClient = (IPushClient) mainClass.newInstance();
                mIPushClient.initContext(mContext, pushConfig);
            } catch (Throwable e) {
                Logger2.errorWithThrowable("UnifiedPush", "im push initContext error", e);
            }
        }

        // The IM push client only runs in the main process
        if (mContext.getPackageName().equals(android.app.Application.getProcessName())) {
            // Outside the main process, whose name equals the package name, mImPushClient stays
            // null and is skipped by register and unRegister.
            try {
                Class imClass = Class.forName("com.drarezo.push.im.ImPushClient");
                mImPushClient = (IPushClient) imClass.newInstance();
                mImPushClient.initContext(mContext, pushConfig);
            } catch (Throwable throwable) {
                Logger2.error("UnifiedPush", "initContext error:" + throwable.getMessage());
            }
        }
    }

    /**
     * Stores the account, IM token and language in mConfig, then picks one delegate. A non-OEM
     * mIPushClient registers directly; an OEM one yields to mFcmPushClient when that client
     * reports support for the device. With no mIPushClient, mFcmPushClient is used, or else this
     * class's own bind. The chosen client's name goes into the config model that bind sends, for
     * example "OTHER" for the fallback. mImPushClient registers in addition whenever it was
     * loaded.
     */
    @Override
    public void register(@NotNull String account, @Nullable String token, @Nullable String lang) {
        mLang = lang;
        mConfig.setAccount(account);
        mConfig.setImToken(token);
        if (mIPushClient == null) {
            if (mFcmPushClient != null && mFcmPushClient.isSupport(mContext)) {
                mConfig.setModel(mFcmPushClient.getName());
                mFcmPushClient.register(account, token, lang);
            } else {
                mConfig.setModel(getName());
                bind(account);
            }
        } else {
            if (!mIPushClient.isOem()) {
                mConfig.setModel(mIPushClient.getName());
                mIPushClient.register(account, token, lang);
            } else {
                if (mFcmPushClient != null && mFcmPushClient.isSupport(mContext)) {
                    mConfig.setModel(mFcmPushClient.getName());
                    mFcmPushClient.register(account, token, lang);
                } else {
                    mConfig.setModel(mIPushClient.getName());
                    mIPushClient.register(account, token, lang);
                }
            }
        }
        if (mImPushClient != null) {
            mImPushClient.register(account, token, lang);
        }
    }

    @Override
    public void unBindAlias(@NotNull String account) {
        if (mIPushClient != null) {
            mIPushClient.unBindAlias(account);
        }
    }

    /**
     * Mirrors register's choice, except that a non-null mIPushClient unregisters itself even when
     * it is OEM. The fallback calls bind(null), which sends an empty token, and the saved token is
     * then removed from preferences.
     */
    @Override
    public void unRegister() {
        if (mIPushClient != null) {
            mIPushClient.unRegister();
        } else {
            if (mFcmPushClient != null && mFcmPushClient.isSupport(mContext)) {
                mFcmPushClient.unRegister();
            } else {
                bind(null);
            }
        }
        if (mImPushClient != null) {
            mImPushClient.unRegister();
        }
        mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().remove(PREF_TOKEN).apply();
    }

    /**
     * Name reported as the model when this class binds the token itself.
     */
    @Nullable
    @Override
    public String getName() {
        return "OTHER";
    }

    @Override
    public boolean isOem() {
        return false;
    }

    /**
     * Always true, since the fallback only needs the REST client.
     */
    @Override
    public boolean isSupport(@NotNull Context context) {
        return true;
    }
}
