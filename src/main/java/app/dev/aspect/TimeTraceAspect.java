/*
 * Times every method that carries the TimeTrace annotation, using AspectJ around advice, and
 * either hands the duration to TimeTraceUtil's collector or logs it. A single instance is built
 * when the class loads. aspectOf returns that instance, or, if construction failed, throws with
 * the stored cause. hasAspect reports whether the instance exists.
 */
package app.dev.aspect;

import com.drarezo.log.MLog;
import com.drarezo.util.TimeTrace;
import com.drarezo.util.TimeTraceUtil;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

import java.lang.reflect.Method;

@Aspect
public class TimeTraceAspect {
    /**
     * This initializer must stay above the static block: Java runs static initializers in text
     * order, so placing it later would reset the instance to null.
     */
    public static TimeTraceAspect INSTANCE = null;

    static {
        Throwable throwable = null;
        try {
            createInstance();
        } catch (Throwable t) {
            throwable = t;
        }
        initError = throwable;
    }

    /**
     * Has no initializer, so the value set by the static block above is kept; it stays null when
     * construction succeeded.
     */
    public static Throwable initError;

    public static void createInstance() {
        INSTANCE = new TimeTraceAspect();
    }

    public static TimeTraceAspect aspectOf() {
        if (INSTANCE == null) {
            throw new NoAspectBoundException("com.drarezo.dev.TimeTraceAspect", initError);
        }
        return INSTANCE;
    }

    public static boolean hasAspect() {
        return INSTANCE != null;
    }

    @Around("execution(@com.drarezo.util.TimeTrace * *(..))")
    public Object traceExecution(ProceedingJoinPoint joinPoint) throws Throwable {
        Signature signature = joinPoint.getSignature();
        MethodSignature methodSignature = (MethodSignature) signature;
        Method method = methodSignature.getMethod();
        TimeTrace timeTrace = method.getAnnotation(TimeTrace.class);
        String signText = timeTrace.value();
        boolean collect = timeTrace.isCollectMode();
        // Wall-clock milliseconds; if proceed throws, nothing is recorded and the exception
        // reaches the caller.
        long startTime = System.currentTimeMillis();
        Object value = joinPoint.proceed();
        long duration = System.currentTimeMillis() - startTime;
        if (collect) {
            TimeTraceUtil.addCollect(methodSignature.getMethod(), duration);
        } else {
            // With the value "load" and a 35 ms call, this logs "load", the name from
            // getMethodName, then "cost 35ms".
            StringBuilder builder = new StringBuilder()
                    .append(signText)
                    .append(" ").append(TimeTraceUtil.getMethodName(methodSignature.getMethod()))
                    .append(" cost ")
                    .append(duration)
                    .append("ms");

            MLog.d(builder.toString());
        }
        return value;
    }

}
