/*
 * A Handler that forwards each message to a MessageCallback held only through a WeakReference, so
 * queued messages do not keep the callback reachable. Once the callback is collected, incoming
 * messages are dropped.
 */
package app.calteren.detect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

@NBSInstrumented
public final class WeakCallbackHandler
        extends Handler {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public final WeakReference<MessageCallback> callbackRef;
    
    public WeakCallbackHandler(WeakReference<MessageCallback> noLeakCallBack, Looper looper) {
        super(looper);
        Intrinsics.checkNotNullParameter(noLeakCallBack, "noLeakCallBack");
        Intrinsics.checkNotNullParameter(looper, "looper");
        this.callbackRef = noLeakCallBack;
    }
    
    /**
     * Bit 2 of mask marks the looper as omitted: mask 2 ignores the passed looper, and mask 0
     * keeps it.
     */
    public /* synthetic */ WeakCallbackHandler(WeakReference weakReference, Looper looper, int mask, DefaultConstructorMarker marker) {
        // 未指定 looper 时使用主线程 Looper
        this(weakReference, (mask & 2) != 0 ? Looper.getMainLooper() : looper);
    }
    
    @Override
    public void handleMessage(@NotNull Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        Intrinsics.checkNotNullParameter(msg, "msg");
        MessageCallback messageCallback = this.callbackRef.get();
        // A null referent means the callback is gone; the message is ignored, but the post hook
        // still runs.
        if (messageCallback != null) {
            messageCallback.handleMessage(msg);
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
