/*
 * Gathers app-wide hooks around login state, location tracking and IM threading. Location tracking
 * is driven by one exact RTC_WAKEUP alarm that broadcasts to TrackReceiver.
 * startContinuousTracking and scheduleTrackingAlarm arm it only for a logged-in user whose roles
 * or app access need GPS, and the logout advice cancels the same PendingIntent and clears
 * session-related state. Another advice refreshes an unread count when a matching service chat
 * opens. Methods annotated with IMTransactionSingleThread run on the IM connection's single
 * executor while the caller waits.
 */
package app.aspect;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.drarezo.aop.track.TrackReceiver;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.im.core.ImConnect;
import com.drarezo.loctrace.LocationTrackHelper;
import com.drarezo.log.MLog;
import com.drarezo.notification.V5NotificationHelper;
import com.branoro.bean.MucServerListBean;
import com.branoro.bean.SettingBean;
import com.branoro.bean.UserAppAccess;
import com.branoro.commonui.CommonApplication;
import com.branoro.map.sdk.MapSDK;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.bridge.LocationCollector;
import app.config.tracking.TrackingConfig;
import app.im.manager.SessionManagerAccessor;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.CountDownLatch;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class MainAspect {
    public static MainAspect instance = null;
    public static Throwable initError;

    static {
        // A construction failure is saved, so getInstance can attach it to the
        // NoAspectBoundException it throws.
        try {
            createInstance();
        } catch (Throwable throwable) {
            initError = throwable;
        }
    }

    public static void createInstance() {
        instance = new MainAspect();
    }

    public static MainAspect getInstance() {
        if (instance == null) {
            throw new NoAspectBoundException("com.drarezo.aop.MainAspect", initError);
        }
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    @Pointcut("execution(* com.drarezo.aop.AOPPoint.loginSuccess(..))")
    public void loginSuccessPointcut() {
    }

    @Pointcut("execution(* com.drarezo.aop.AOPPoint.loginOut(..))")
    public void onLoginOut() {
    }


    @After("execution(*  com.branoro.ConnectApplication.onCreate(..))")
    public void onApplicationCreate(JoinPoint joinPoint) {

    }

    private static final String host = "https://api.example/";

    public static void startContinuousTracking() {
        long trackingInterval = LocationCollector.INSTANCE.getNormalIntervalMillis();
        MLog.i("持续定位:" + host);
        // With an empty host no alarm is set, and any existing one is left in place, because
        // cancelling happens only inside scheduleTrackingAlarm.
        if (TextUtils.isEmpty(host)) {
            return;
        }
        if (!needsGpsTracking()) {
            return;
        }
        // Passing the current time as the trigger makes the first broadcast fire right away.
        scheduleTrackingAlarm(trackingInterval, System.currentTimeMillis());
    }

    @McAspect
    public static boolean needsGpsTracking() {
        try {
            // Any one of the four roles is enough. An exception from the role lookup is logged,
            // and the check then falls back to login plus GPS access.
            boolean needGpsc = MapSDK.hasRole("supplier_shipper") || MapSDK.hasRole("supplier_driver") || MapSDK.hasRole("NEW_CSS_SHGCS") || MapSDK.hasRole("iRMS_064");
            if (needGpsc) {
                MLog.i("needGpsc true");
                return true;
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return CommonApplication.getApp().isLogin() && UserAppAccess.hasGpsC();
    }

    public static void scheduleTrackingAlarm(final long interval, long next) {
        // The action, target class and data URI, together with request code 0, must match those
        // built in onLogoutStopTracking. Both then obtain the same PendingIntent, so cancel
        // affects the alarm set here.
        Intent trackingIntent = new Intent("com.drarezo.tracking");
        trackingIntent.setClass(CommonApplication.getAppContext(), TrackReceiver.class);
        trackingIntent.setData(Uri.parse("content://tracking"));
        // FLAG_IMMUTABLE is added from Android 12 (S) onward, where a PendingIntent must declare
        // whether it is mutable.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent sender = PendingIntent.getBroadcast(CommonApplication.getAppContext(), 0, trackingIntent, flags);
        AlarmManager am = (AlarmManager) CommonApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // The old alarm is cancelled first. A call that then finds the user logged out, or
            // with no GPS need, leaves no alarm armed.
            am.cancel(sender);
        }
        if (CommonApplication.getApp().isLogin()) {
            boolean needsGpsTracking = needsGpsTracking();
            if (needsGpsTracking) {
                if (am != null) {
                    MLog.i("start alarm repeating");
                    // From Android 6 (M), the allow-while-idle variant lets the alarm fire during
                    // Doze. Exact alarms fire once, not repeatedly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, sender);
                    } else {
                        am.setExact(AlarmManager.RTC_WAKEUP, next, sender);
                    }
                }
            }
        }
    }

    @After("execution(* com.branoro.serviceno.ServiceChatActivity.init(..))")
    public void onServiceChatInit(JoinPoint joinPoint) {
        Activity chatActivity = (Activity) joinPoint.getTarget();
        // The sid extra defaults to 0, so an intent without it skips the refresh.
        int snaid = chatActivity.getIntent().getIntExtra("sid", 0);
        if (snaid > 0 && SettingBean.getInstance().inSNAid(snaid)) {
            // refreshAidUnreadCount(2, true) is invoked here on the calling thread. Only the
            // Callable it returns runs on the I/O scheduler, and its result is discarded.
            Observable.fromCallable(SessionManagerAccessor.getSessionManager().refreshAidUnreadCount(2, true))
                    .subscribeOn(Schedulers.io()).subscribe();
        }
    }

    /**
     * 退出登录时清空账号相关内容
     *
     * @param joinPoint join point
     */
    @After("onLoginOut()")
    public void onLogoutStopTracking(JoinPoint joinPoint) {
        MLog.i("解除持续定位");
        MucServerListBean.clearFileServerStore();
        // Built to match scheduleTrackingAlarm's PendingIntent, so this cancel removes that alarm.
        Intent trackingIntent = new Intent("com.drarezo.tracking");
        trackingIntent.setClass(CommonApplication.getAppContext(), TrackReceiver.class);
        trackingIntent.setData(Uri.parse("content://tracking"));
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent sender = PendingIntent.getBroadcast(CommonApplication.getAppContext(), 0, trackingIntent, flags);
        AlarmManager am = (AlarmManager) CommonApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.cancel(sender);
        }
        V5NotificationHelper.Companion.getInstance(CommonApplication.getAppContext()).cancelAll();
        MapSDK.setRolesTag("");
        TrackingConfig.setLoggedOut(true);
        TrackingConfig.setLoggedIn(false);

        LocationTrackHelper.Companion.getInstance(CommonApplication.getAppContext()).release();
    }

    @Around("execution(@com.drarezo.im.utils.IMTransactionSingleThread * *(..))")
    public Object runOnImThread(final ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        // Single-element arrays let the anonymous Runnable pass its result or throwable back,
        // because captured locals must be effectively final.
        final Object[] result = {null};
        final Throwable[] exception = {null};
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        ImConnect.getSingleExecutor().execute(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                try {
                    result[0] = proceedingJoinPoint.proceed();
                } catch (Throwable t) {
                    exception[0] = t;
                } finally {
                    // Counting down in finally releases the waiting caller whether proceed returns
                    // or throws.
                    countDownLatch.countDown();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }
        });
        try {
            // Blocks the calling thread until the IM executor has run the method. An interrupt is
            // only printed, after which the code uses whatever result or throwable has been stored
            // so far.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (exception[0] != null) {
            // A throwable from the advised method is rethrown on the caller's thread, so callers
            // see the same exception a direct call would raise.
            throw exception[0];
        } else {
            return result[0];
        }
    }
}
