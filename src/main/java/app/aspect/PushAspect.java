/*
 * Replaces and extends a push utility's entry points with a unified push client. After
 * PushUtil.init it tags the device's ROM in the extras and, on Android 8 and later, sets up
 * notification channels: either one fixed local channel or a server-supplied list, depending on
 * the ROM. It then initialises UnifiedPush with a config built from those extras. Register and
 * unregister go through the same client after the matching PushUtil calls, the token getter is
 * replaced outright, and third-party token reports are logged.
 */
package app.aspect;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.notification.V5NotificationHelper;
import com.drarezo.push.core.PushConfig;
import com.drarezo.push.core.UnifiedPush;
import com.drarezo.rest.PushRestClient;
import com.drarezo.rest.result.ChannelListBean;
import com.drarezo.rest.result.NotificationChannelBean;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.LocaleHelper;
import com.drarezo.util.RomUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class PushAspect {
    public static PushAspect instance = null;
    public static Throwable initError;
    static {
        // A failed construction is stored, so getInstance can include it as the cause.
        try {
            createInstance();
        } catch (Throwable throwable) {
            initError = throwable;
        }
    }
    public static void createInstance() {
        instance = new PushAspect();
    }
    public static PushAspect getInstance() {
        if (instance == null) {
            throw new NoAspectBoundException("com.drarezo.aop.PushAspect",initError);
        }
        return instance;
    }
    public static boolean hasInstance() {
        return instance != null;
    }
    /**
     * 获取Rom名称
     */
    private String getRomName() {
        // Checks run in order and the first match wins, so a device that passes both the
        // manufacturer test and a later ROM test gets the first tag. If nothing matches, the tag
        // stays an empty string.
        String deviceId = "";
        if (Build.MANUFACTURER.equalsIgnoreCase("honor")) {
            deviceId = "HONOR";
        } else if (RomUtils.isEmuiRom()) {
            deviceId = "EMUI";
        } else if (RomUtils.isXiaomi()) {
            deviceId = "MIUI";
        } else if (RomUtils.isVivoRom()) {
            deviceId = "VIVO";
        } else if (RomUtils.isOppoRom()) {
            deviceId = "OPPO";
        } else if (RomUtils.isMeizu() || RomUtils.isFlyme()) {
            deviceId = "MEIZU";
        }
        return deviceId;
    }

    /**
     * Notification channels exist only from Android 8 (O), hence the API requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannels(Context context, String channelGroup) {
        // Requests the channel list for this app key, with the ROM tag as channel group, off the
        // main thread, and handles the reply on the main thread.
        PushRestClient.RestClientFactory.createClient(context).getChannel(BuildConfigHelper.appKey(), channelGroup, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ChannelListBean>() {
                    @Override
                    public void accept(ChannelListBean result) throws Exception {
                        MLog.i("NotificationChannelBean List=" + result.toString());
                        int code = result.getStatus();
                        // Only a status of 200 with a non-null data list is applied; any other
                        // reply is logged and then ignored.
                        if (code == 200 && result.getData() != null) {
                            List<NotificationChannelBean> channels = result.getData();
                            for (NotificationChannelBean channel : channels) {
                                // Entries with a null value, an empty id or an empty name are
                                // skipped. Each valid entry is registered as a server push channel
                                // id and created locally under its name.
                                if (channel != null && !TextUtils.isEmpty(channel.getChannel_id()) && !TextUtils.isEmpty(channel.getChannel_name())) {
                                    //注册服务端推送用的渠道ID
                                    V5NotificationHelper.addNotificationChannelId(channel.getChannel_id());
                                    //创建渠道
                                    V5NotificationHelper
                                            .getInstance(context)
                                            .createNotificationChannel(
                                                    channel.getChannel_id(),
                                                    channel.getChannel_name());
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Failures are only logged, leaving any channels that already exist
                        // untouched.
                        MLog.i("e=" + e.getMessage());
                    }
                });
    }

    @Around("execution(* com.drarezo.util.PushUtil.getHuaWeiToken(..))")
    public String aroundGetHuaWeiToken(JoinPoint joinPoint) {
        // The original method is never called; callers get the unified push client's token
        // instead.
        return UnifiedPush.getInstance().getToken();
    }

    @After("execution(* com.drarezo.util.PushUtil.init(..))")
    public void afterPushInit(JoinPoint joinPoint) {
        // PushUtil.init's first argument must be a Context.
        Context context = (Context) joinPoint.getArgs()[0];
        Map<String, String> extras = new HashMap<>();
        String romDeviceId = getRomName();
        // With no ROM tag, no deviceId extra is sent and no channels are created, but push is
        // still initialised below.
        if (!TextUtils.isEmpty(romDeviceId)) {
            extras.put("deviceId", romDeviceId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //注册私有渠道通知ID
                if (RomUtils.isOppoRom()) {
                    // For this ROM type a fixed private channel id is registered and created
                    // locally, without asking the server.
                    String id_private = "com.drarezo.notification.msgId.private";
                    V5NotificationHelper.addNotificationChannelId(id_private);
                    V5NotificationHelper
                            .getInstance(context)
                            .createNotificationChannel(
                                    id_private,
                                    "服务消息通知");
                } else if (!RomUtils.isXiaomi() && !RomUtils.isVivoRom()) {
                    //非小米、vivo设备
                    createNotificationChannels(context, romDeviceId);
                }

            }

        }
        // The config carries the push endpoint, the app credentials, the message channel id and
        // the ROM extras. Its HTTP client gets a Stetho network interceptor.
        PushConfig pushConfig = new PushConfig.Builder().
                setUrl(BuildConfigHelper.pushApi()).
                setSecret("YOUR_PUSH_SECRET").
                setAppKey("YOUR_PUSH_APP_KEY")
                .setChannelId(V5NotificationHelper.getMsgChannelId(context))
                .setExtras(extras)
                .setOkHttpClientBuilder(new OkHttpClient.Builder().addNetworkInterceptor(new StethoInterceptor()))
                .build();

        // The server channel fetch started above is asynchronous, so it may finish after this
        // initialisation.
        UnifiedPush.getInstance().initContext(context, pushConfig);
    }

    @After("execution(* com.drarezo.util.PushUtil.register(..))")
    public void afterPushRegister(JoinPoint joinPoint) {
        Context context = (Context) joinPoint.getArgs()[0];
        // Locale.toString joins language and country with an underscore, for example zh_CN for
        // Chinese in China.
        Locale locale = LocaleHelper.getLocale(context);
        UnifiedPush.getInstance().register(MucSdk.uid(), null, locale.toString());
    }

    @After("execution(* com.alibaba.sdk.android.push.register.ThirdPushManager.reportToken(..))")
    public void afterReportToken(JoinPoint joinPoint) {
        // Indices 1 to 3 are read, so the advised reportToken must take at least four arguments.
        Object thirdTokenKeyword = joinPoint.getArgs()[1];
        Object thirdToken = joinPoint.getArgs()[2];
        Object version = joinPoint.getArgs()[3];
        MLog.i("MLog thirdTokenKeyword=" + thirdTokenKeyword + ", ThirdToken: " + thirdToken + ", version: " + version);
    }

    @After("execution(* com.drarezo.util.PushUtil.unregister(..))")
    public void afterPushUnregister(JoinPoint joinPoint) {
        UnifiedPush.getInstance().unRegister();
    }

    @After("execution(* com.drarezo.util.PushUtil.destroy(..))")
    public void afterPushDestroy(JoinPoint joinPoint) {
    }

}
