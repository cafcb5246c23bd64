package com.branoro.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.branoro.agent.monitor_crash.CrashPlugin;
import com.branoro.start.ScreenWalker;
import com.branoro.stub.ApmHandler;
import com.branoro.stub.StubServer;
import com.drarezo.im.ShadowMMKV;
import com.drarezo.muc.api.MucSdk;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The monitoring agent as the app starts it (ConnectApplication.onCreate): the collector stand-in
 * gets its signed param request and a report; a crash on the main thread is caught by the crash
 * plugin and its log reaches the collector. Its own sandbox, since the agent keeps its first start
 * for the process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.branoro.agent")
public class ApmAgentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
        ShadowMMKV.resetStores();
        MucSdk.INSTANCE = null;
    }

    /** Lets time pass on the (simulated) clock, one second a step, until the state holds. */
    private static void awaitOnClock(BooleanSupplier state, int maxSeconds) throws InterruptedException {
        for (int i = 0; i < maxSeconds && !state.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (int j = 0; j < 20 && !state.getAsBoolean(); j++) {
                Thread.sleep(10);
            }
        }
        assertTrue(state.getAsBoolean());
    }

    private static boolean reported(String smallType) {
        for (JsonObject report : ApmHandler.reports()) {
            for (JsonElement data : report.getAsJsonArray("data")) {
                if (smallType.equals(data.getAsJsonObject().get("smalltype").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theStartSendsTheParamRequestAndTheDiskReport() throws Exception {
        new ScreenWalker(null).walk(8);

        awaitOnClock(() -> !ApmHandler.params().isEmpty(), 30);
        assertEquals("connect-android", ApmHandler.params().get(0).get("appKey").getAsString());
        awaitOnClock(() -> reported("app_disk_use"), 200);
    }

    @Test
    public void aMainThreadCrashIsCaughtAndItsLogReachesTheCollector() throws Exception {
        new ScreenWalker(null).walk(8);
        // the crash plugin sets its handlers up a while after the start
        awaitOnClock(() -> CrashPlugin.getInstance().isPluginStarted(), 30);

        new Handler(Looper.getMainLooper()).post(() -> {
            throw new IllegalStateException("apm test crash");
        });
        RuntimeException crash = null;
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            crash = e;
        }
        // what Android's runtime does with an exception the main looper lets through
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), crash);

        awaitOnClock(() -> ApmHandler.files().keySet().stream().anyMatch(n -> n.endsWith("_java.txt")), 30);
        String log = ApmHandler.files().entrySet().stream().filter(e -> e.getKey().endsWith("_java.txt"))
                .findFirst().get().getValue();
        assertTrue(log.contains("java stacktrace:"));
        assertTrue(log.contains("apm test crash"));
        awaitOnClock(() -> reported("app_usual_crash"), 200);
    }
}
