package com.branoro.agent.monitor_http.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.branoro.agent.common.data.TYPE;
import com.branoro.agent.common.plugin.Plugin;
import com.branoro.agent.common.plugin.PluginListener;
import com.branoro.agent.common.report.Issue;
import com.branoro.agent.monitor_http.MonitorHttp;
import com.branoro.agent.monitor_http.NetWorkPlugin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpTraceDataTest {

    private final List<Issue> reported = new ArrayList<>();

    @After
    public void dropListener() {
        NetWorkPlugin.getInstance().pluginListener = null;
    }

    private void listen() {
        NetWorkPlugin.getInstance().pluginListener = new PluginListener() {
            @Override public void onInit(Plugin plugin) { }
            @Override public void onStart(Plugin plugin) { }
            @Override public void onStop(Plugin plugin) { }
            @Override public void onDestroy(Plugin plugin) { }
            @Override public void onReportIssue(Issue issue) { reported.add(issue); }
        };
    }

    @Test
    public void aFailedRequestIsReportedAsAnError() throws Exception {
        listen();

        HttpTraceData data = HttpTraceData.obtain();
        data.setError("java.net.ConnectException: refused");
        data.endRequest();

        assertEquals(1, reported.size());
        assertEquals(TYPE.app_http_error, reported.get(0).getType());
        assertEquals("java.net.ConnectException: refused", reported.get(0).getParams().getString("message"));
    }

    @Test
    public void recycledRequestsLeaveNoKeyBehindWhenThePoolIsFull() {
        listen();
        List<HttpTraceData> running = new ArrayList<>();
        for (int i = 0; i < HttpTraceData.MAX_SIZE + 3; i++) {
            running.add(MonitorHttp.startRequest("req" + i));
        }
        for (HttpTraceData data : running) {
            MonitorHttp.endRequest(data);
        }
        for (Issue issue : reported) {
            issue.recycle();
        }

        assertEquals(HttpTraceData.MAX_SIZE + 3, reported.size());
        for (int i = 0; i < HttpTraceData.MAX_SIZE + 3; i++) {
            assertNull(MonitorHttp.getHttpTraceData("req" + i));
        }
    }
}
