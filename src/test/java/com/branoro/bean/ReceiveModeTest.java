package com.branoro.bean;

import static org.junit.Assert.assertEquals;

import com.branoro.ConnectApplication;
import com.branoro.events.RecModeChangeEvent;
import com.branoro.serviceno.event.ServiceRecModeChangeEvent;
import com.branoro.serviceno.event.ServiceRecModeChangeRequestEvent;
import com.drarezo.session.ChatFixture;
import com.drarezo.session.bean.V5SessionBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receive modes, logged in to the IM stand-in: a service number's mode asked for as its detail screen
 * asks, and a group's mute as the group settings set it, are synced with the server; the server's
 * answer is what the app then reads, and the screens showing a mode are told.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveModeTest {

    public static class Screens {
        final AtomicInteger service = new AtomicInteger();
        final AtomicInteger group = new AtomicInteger();

        @Subscribe
        public void onEvent(ServiceRecModeChangeEvent event) {
            service.incrementAndGet();
        }

        @Subscribe
        public void onEvent(RecModeChangeEvent event) {
            group.incrementAndGet();
        }
    }

    @Test
    public void aModeAskedForIsSyncedAndTheScreensAreTold() throws Exception {
        Screens screens = new Screens();
        EventBus.getDefault().register(screens);
        try (ChatFixture chat = ChatFixture.login()) {
            // as after a login: the settings follow the IM, the session bean runs (MainActivity)
            SettingBean.getInstance().reloadClientCache();
            V5SessionBean.getInstance();

            EventBus.getDefault().post(new ServiceRecModeChangeRequestEvent(7, ServiceRecModeChangeRequestEvent.REC_MODE_AID));
            ChatFixture.await(() -> screens.service.get() > 0);
            assertEquals(SettingBean.REC_MODE_AID, ConnectApplication.getInstance().getServiceRecMode(7));

            int told = screens.group.get();
            SettingBean.getInstance().setTeamRecMode("team-1", SettingBean.REC_MODE_MUTE);
            ChatFixture.await(() -> screens.group.get() > told);
            assertEquals(SettingBean.REC_MODE_MUTE, SettingBean.getInstance().getRecMode("team-1"));
        } finally {
            EventBus.getDefault().unregister(screens);
        }
    }

    @Test
    public void twoModesSetOneAfterTheOtherAreBothKept() throws Exception {
        Screens screens = new Screens();
        EventBus.getDefault().register(screens);
        try (ChatFixture chat = ChatFixture.login()) {
            SettingBean.instance = null;
            SettingBean.getInstance().reloadClientCache();
            // the second is set before the server's answer to the first is read
            SettingBean.getInstance().setTeamRecMode("team-1", SettingBean.REC_MODE_MUTE);
            SettingBean.getInstance().setTeamRecMode("team-2", SettingBean.REC_MODE_MUTE);
            ChatFixture.await(() -> screens.group.get() >= 2);
            assertEquals(SettingBean.REC_MODE_MUTE, SettingBean.getInstance().getRecMode("team-1"));
            assertEquals(SettingBean.REC_MODE_MUTE, SettingBean.getInstance().getRecMode("team-2"));
        } finally {
            EventBus.getDefault().unregister(screens);
            SettingBean.instance = null;
        }
    }
}
