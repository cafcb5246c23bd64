package com.branoro.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.branoro.events.UpdateTabUnreadEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

/** A web page's plug-in call goes through WebAidlManger's binder pool to WebService's implementation. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    public final List<UpdateTabUnreadEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(UpdateTabUnreadEvent event) {
        events.add(event);
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(this);
        WebAidlManger.service = null;
        WebAidlManger.connected = false;
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static Application connect() {
        Application app = RuntimeEnvironment.getApplication();
        WebService service = Robolectric.setupService(WebService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WebService.class), service.onBind(new Intent(app, WebService.class)));
        WebAidlManger.bindService(app);
        ShadowLooper.idleMainLooper();
        assertTrue(WebAidlManger.isConnected());
        return app;
    }

    @Test
    public void pluginCallReachesItsImplementationThroughWebService() throws Exception {
        connect();
        EventBus.getDefault().register(this);

        IPlugin plugin = WebAidlManger.getInterface().getIPlugin();
        plugin.updateTabUnread(2, "com.test.todo");

        assertEquals(1, events.size());
        assertEquals(2, events.get(0).index);
        assertEquals("com.test.todo", events.get(0).identifier);
        // a name the pool does not serve gets no binder
        assertNull(WebAidlManger.getInterface().getCustom("com.test.Unknown"));
    }

    @Test
    public void attachmentIsDownloadedWithThePageCookieAndKnownByItsId() throws Exception {
        Application app = connect();
        IAttachment attachment = WebAidlManger.getInterface().getIAttachment();

        attachment.downloadFile("http://127.0.0.1/files/report.pdf", "sid=42", "attachment; filename=\"report.pdf\"");

        ShadowDownloadManager downloads = Shadows.shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        long id = -1;
        for (long i = 0; i < 10 && id < 0; i++) {
            if (downloads.getRequest(i) != null) {
                id = i;
            }
        }
        ShadowDownloadManager.ShadowRequest request = Shadows.shadowOf(downloads.getRequest(id));
        assertEquals("sid=42", request.getRequestHeaders().get(0).second);
        assertTrue(attachment.isValidDownloadId(id));
        // a download the page did not start is not its attachment
        assertFalse(attachment.isValidDownloadId(id + 1));
    }
}
