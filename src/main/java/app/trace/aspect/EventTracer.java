package app.trace.aspect;

import com.drarezo.im.core.ImListeners;
import com.drarezo.im.api.listener.ImListener;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Aspect for IM listener callbacks of lifecycle-aware listeners: it traces each callback and,
 * when such a listener's remove() runs, takes it out of the IM listener registry.
 */
public class EventTracer {
    private static final EventTracer INSTANCE = new EventTracer();

    public static EventTracer getInstance() {
        return INSTANCE;
    }

    /** The static part of a listener method's execution join point, as ajc would emit it. */
    public static JoinPoint.StaticPart staticPart(Class<?> type, String method) {
        Factory factory = new Factory(type.getSimpleName() + ".java", type);
        return factory.makeSJP(JoinPoint.METHOD_EXECUTION,
                factory.makeMethodSig("1", method, type.getName(), "", "", "", "void"), 0);
    }

    public void trace(JoinPoint joinPoint) {
        Object target = joinPoint.getTarget();
        if ("remove".equals(joinPoint.getSignature().getName()) && target instanceof ImListener) {
            ImListeners.getInstance().unregister((ImListener) target);
        }
    }
}
