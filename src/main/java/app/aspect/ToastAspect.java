/*
 * Sends the three-argument toast call to ToastHelper, passing context, text and a boxed int in
 * that order, so the original showByMainThread body is skipped. Calls with any other argument
 * count run the original unchanged. The instance is created at class load, and any error is kept
 * for getInstance.
 */
package app.aspect;

import android.content.Context;

import app.network.signal.ToastHelper;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class ToastAspect {
    public static ToastAspect instance = null;
    public static Throwable initError;

    static {
        try {
            createInstance();
        } catch (Throwable t) {
            initError = t;
        }
    }

    public static void createInstance() {
        instance = new ToastAspect();
    }

    public static ToastAspect getInstance() {
        if (instance == null) {
            throw new NoAspectBoundException("com.drarezo.aop.ToastAspect", initError);
        }
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    @Around("execution(* com.drarezo.util.ToastUtils.showByMainThread(..))")
    public void showToast(ProceedingJoinPoint point) {
        if (point.getArgs().length == 3) {
            ToastHelper.show((Context) point.getArgs()[0], (CharSequence) point.getArgs()[1], (Integer) point.getArgs()[2]);
        } else {
            try {
                // Failures from the original method are printed and not rethrown, so the caller
                // sees a normal return.
                point.proceed();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
