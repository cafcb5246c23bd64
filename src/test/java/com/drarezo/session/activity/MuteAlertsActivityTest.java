package com.drarezo.session.activity;

import static org.junit.Assert.assertTrue;

import com.branoro.connect.R;
import com.drarezo.im.api.manager.SettingManager;
import com.drarezo.session.ChatFixture;
import com.drarezo.widget.SettingOptionView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The mute switch shown while the user's PC is online: turning "remind on the phone" off mutes
 * the alerts through the IM settings, turning it on again unmutes them.
 */
@RunWith(RobolectricTestRunner.class)
public class MuteAlertsActivityTest {
    private ChatFixture im;

    @Before
    public void login() throws Exception {
        im = ChatFixture.login();
    }

    @After
    public void logout() throws Exception {
        im.close();
    }

    @Test
    public void switchMutesAndUnmutes() throws Exception {
        SettingManager.get().setMuteAlerts(false);
        MuteAlertsActivity screen = Robolectric.buildActivity(MuteAlertsActivity.class).setup().get();
        SettingOptionView option = screen.findViewById(R.id.option_mute_alerts);
        assertTrue(option.isChecked());

        // the server's answer to each sync becomes the settings
        option.toggle();
        ChatFixture.await(() -> SettingManager.get().isMuteAlerts());

        option.toggle();
        ChatFixture.await(() -> !SettingManager.get().isMuteAlerts());
    }
}
