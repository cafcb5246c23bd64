/*
 * Gates logging startup on privacy consent: the around advice always initialises McPreferences
 * with the application first, then runs the original MLog.init only once the privacy policy has
 * been accepted. The static block builds the single instance at class load and keeps any
 * construction error for getInstance to report.
 */
package app.aspect;

import com.drarezo.util.McPreferences;
import com.branoro.ConnectApplication;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class MLogAspect {
    public static MLogAspect instance = null;
    public static Throwable initError;

    static {
        try {
            createInstance();
        } catch (Throwable t) {
            initError = t;
        }
    }

    public static void createInstance() {
        instance = new MLogAspect();
    }

    public static MLogAspect getInstance() {
        if (instance == null) {
            throw new NoAspectBoundException("com.drarezo.aop.SDKAspect", initError);
        }
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    @Around("execution(* com.drarezo.log.MLog.init(android.content.Context,boolean))")
    public void aroundInit(ProceedingJoinPoint point){
        McPreferences.Companion.init(ConnectApplication.getInstance());
        // 同意隐私政策后才初始化日志
        if(com.branoro.ConnectApplication.getInstance().isAgressPrivacyPolicy()) {
            try {
                // Any Throwable from the original init is discarded, so a failing init never
                // reaches the caller; without consent the original body does not run at all.
                point.proceed();
            } catch (Throwable throwable) {
            }
        }
    }
}
