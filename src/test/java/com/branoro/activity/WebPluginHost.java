package com.branoro.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.start.PluginRunner;

import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A module page in the web container (ModuleWebActivity, opened as the plugin runner opens it): its calls
 * to cordova.exec are passed to the container's PluginManager as the bridge passes them, and the
 * results the plug-ins send back are read from the container's message queue, in Cordova's encoded form.
 */
public final class WebPluginHost {
    public final ModuleWebActivity activity;
    private final NativeToJsMessageQueue queue;
    private final List<String> received = new ArrayList<>();
    private int callbacks;

    private WebPluginHost(ModuleWebActivity activity, NativeToJsMessageQueue queue) {
        this.activity = activity;
        this.queue = queue;
    }

    /** Opens a page in the web container as the app does (README's plugin runner). */
    public static WebPluginHost open() throws Exception {
        ModuleWebActivity activity = PluginRunner.openWebContainer(RuntimeEnvironment.getApplication(),
                System.getProperty("connect.server") + "/");
        Field field = org.apache.cordova.CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
        field.setAccessible(true);
        NativeToJsMessageQueue queue = (NativeToJsMessageQueue) field.get(activity.appView);
        // the page's bridge collects its messages itself (no-op mode): they wait in the queue
        queue.setBridgeMode(0);
        return new WebPluginHost(activity, queue);
    }

    public PluginManager plugins() {
        return activity.appView.getPluginManager();
    }

    /** cordova.exec(service, action, args): returns the call's callback id. */
    public String exec(String service, String action, String rawArgs) {
        String callbackId = service + (++callbacks);
        plugins().exec(service, action, callbackId, rawArgs);
        return callbackId;
    }

    /** The first result for the callback ("S01 id payload": success or failure, keep-callback flag, status): waits (up to 20 s) until a plug-in sends it. */
    public String result(String callbackId) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String popped = queue.popAndEncode(false);
            // each message comes as its length, a space and the message
            for (int i = 0; popped != null && i < popped.length(); ) {
                int space = popped.indexOf(' ', i);
                int length = Integer.parseInt(popped.substring(i, space));
                received.add(popped.substring(space + 1, space + 1 + length));
                i = space + 1 + length;
            }
            for (String message : received) {
                String[] parts = message.split(" ", 3);
                if (parts.length > 1 && parts[1].equals(callbackId)) {
                    received.remove(message);
                    return message;
                }
            }
            if (popped == null) {
                Thread.sleep(20);
            }
        }
        throw new AssertionError("no result for " + callbackId + "; received: " + received);
    }
}
