/*
 * Gives IOrgContext's granted check its default: it traces the call through EventTracer when the
 * context is a LifecycleAwareListener, then returns true.
 */
package app.sdk;

import com.branoro.IOrgContext;

import app.aspect.core.EventTracer;
import app.aspect.core.LifecycleAwareListener;

public final class OrgContextDefaults {
    public static boolean $default$granted(IOrgContext context) {
        if (context instanceof LifecycleAwareListener) {
            EventTracer.aspectOf().trace(org.aspectj.runtime.reflect.Factory.makeJP(IOrgContext.ajc$tjp_0, context, context));
        }
        return true;
    }
}
