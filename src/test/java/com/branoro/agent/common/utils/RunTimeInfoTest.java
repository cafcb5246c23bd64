package com.branoro.agent.common.utils;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * CPU use read from this JVM's own stat file. Its own sandbox, so the stat file path is taken
 * after the pid below is set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.branoro.agent.common.utils")
public class RunTimeInfoTest {

    @Test
    public void cpuUsageIsTheCpuTimeUsedBetweenTwoReadsOverTheTimeBetweenThem() {
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        RunTimeInfo.getCpuUsage();

        // next read 3 s later on the clock, with hardly any cpu used in between
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        float idle = RunTimeInfo.getCpuUsage();
        assertTrue("idle " + idle, idle >= 0f && idle < 0.5f);

        // busy for half a second of real time before the next read
        long end = System.nanoTime() + 500_000_000L;
        long spin = 0;
        while (System.nanoTime() < end) {
            spin++;
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        float busy = RunTimeInfo.getCpuUsage();
        assertTrue("busy " + busy + " after " + spin, busy > idle);
    }
}
