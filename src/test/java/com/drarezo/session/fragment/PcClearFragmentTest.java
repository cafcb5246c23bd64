package com.drarezo.session.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.branoro.connect.R;
import com.drarezo.session.ChatFixture;
import com.drarezo.start.fragment.LanguageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.im.manager.MessageManagerAccessor;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The sheet that clears a chat's messages, alice with bob. */
@RunWith(RobolectricTestRunner.class)
public class PcClearFragmentTest {
    private ChatFixture im;

    @Before
    public void login() throws Exception {
        im = ChatFixture.login();
    }

    @After
    public void logout() throws Exception {
        im.close();
    }

    private static boolean chatIsEmpty() {
        return MessageManagerAccessor.getMessageManager().queryChatList(ChatFixture.chatSid(), 10, 0, false).isEmpty();
    }

    @Test
    public void theClearIsConfirmedThoughTheSheetClosedFirst() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PcClearFragment sheet = PcClearFragment.newInstance("bob", ChatFixture.chatSid());
        sheet.show(host);
        shadowOf(Looper.getMainLooper()).idle();
        // the delete is held until the sheet has gone, as it is on a device
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            sheet.getDialog().findViewById(R.id.clear).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            io.triggerActions();
        } finally {
            RxJavaPlugins.reset();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.getString(R.string.chat_setting_finish_delete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearAfterTheScreenIsRecreatedEmptiesTheChat() throws Exception {
        im.bobSays("see you at nine");
        ChatFixture.await(() -> !chatIsEmpty());
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        PcClearFragment.newInstance("bob", ChatFixture.chatSid()).show(host.get());
        shadowOf(Looper.getMainLooper()).idle();

        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        PcClearFragment sheet = (PcClearFragment) host.get().getSupportFragmentManager().findFragmentByTag(LanguageFragment.class.getName());
        sheet.getDialog().findViewById(R.id.clear).performClick();
        ChatFixture.await(PcClearFragmentTest::chatIsEmpty);
    }
}
