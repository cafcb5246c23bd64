/*
 * Wraps DeviceUtils.getAndroidID so that callers get a usable identifier. The real result is kept
 * unless it is null, empty or one of two fixed values; in those cases DeviceInfoBean's device hash
 * is returned instead. Any throwable produces a string built from the device model's hash code.
 */
package app.aspect;

import android.os.Build;
import android.text.TextUtils;

import com.drarezo.log.MLog;
import com.branoro.web.bean.DeviceInfoBean;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class DeviceUtilsAspect {

    @Pointcut("execution(* com.branoro.commonui.util.DeviceUtils.getAndroidID(..))")
    public void getAndroidIDPointcut() {

    }


    public static DeviceUtilsAspect instance = null;
    public static Throwable initError;
    /**
     * The real result is compared against both constants, and a match means the platform ID is
     * discarded in favour of the device hash.
     */
    public static final String KNOWN_FAKE_ANDROID_ID = "9774d56d682e549c";
    public static final String EMPTY_ANDROID_ID = "0000000000000000";

    static {
        try {
            createInstance();
        } catch (Throwable throwable) {
            initError = throwable;
        }
    }

    public static void createInstance() {
        instance = new DeviceUtilsAspect();
    }

    public static DeviceUtilsAspect getInstance() {
        if (instance == null) {
            throw new NoAspectBoundException("com.drarezo.aop.DeviceUtilsAspect", initError);
        }
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    @Around("getAndroidIDPointcut()")
    public Object aroundGetAndroidId(ProceedingJoinPoint joinPoint) {
        try {
            Object androidID = joinPoint.proceed();
            if (androidID == null) {
                androidID = DeviceInfoBean.INSTANCE.getDeviceHash();
            } else if (androidID instanceof String) {
                String stringAndroidID = (String) androidID;
                if (TextUtils.isEmpty(stringAndroidID)
                        || EMPTY_ANDROID_ID.equals(stringAndroidID)
                        || KNOWN_FAKE_ANDROID_ID.equals(stringAndroidID)) {
                    androidID = DeviceInfoBean.INSTANCE.getDeviceHash();
                }
            }
            return androidID;
        } catch (Throwable throwable) {
            MLog.e("" + throwable);
        }
        // Reached only when proceeding or the device-hash lookup throws. String.hashCode of the
        // model is returned as decimal text, which can carry a leading minus sign because hash
        // codes may be negative.
        return Build.MODEL.hashCode() + "";

    }
}
