package com.drarezo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.andrognito.patternlockview.PatternLockView;
import com.branoro.ConnectApplication;
import com.branoro.bean.SettingBean;
import com.branoro.connect.R;
import com.branoro.stub.StubServer;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.start.activity.LockActivity;
import com.drarezo.start.fragment.PatternLockAuthFragment;
import com.drarezo.start.fragment.PatternLockFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A pattern lock is offered after login and set (drawn twice), then asked for: a wrong pattern is
 * refused with the attempts left, the set one unlocks.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** The lock belongs to the logged-in user (demo of the login stand-in). */
    @Before
    public void loggedIn() {
        MucSdk.INSTANCE = null;
        ((ConnectApplication) RuntimeEnvironment.getApplication()).initMuc();
        MucSdk.getInstance().pwdLogin("demo", "demo1234").blockingFirst();
    }

    /** Drags across the dots (index = row * 3 + column) of a 3x3 lock view. */
    private static void draw(PatternLockView view, int... dots) {
        float cw = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float ch = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = view.getPaddingLeft() + (dots[i] % 3) * cw + cw / 2;
            float y = view.getPaddingTop() + (dots[i] / 3) * ch + ch / 2;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i, action, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPatternIsSetThenAskedFor() {
        Application app = RuntimeEnvironment.getApplication();
        // offered after login: "create" opens the set screen
        LockActivity tip = Robolectric.buildActivity(LockActivity.class,
                LockActivity.intent(app).setMode(LockActivity.TIP).intent).setup().get();
        tip.findViewById(R.id.lock_tip_create).performClick();
        Intent setIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.SET, setIntent.getIntExtra(LockActivity.EXTRA_MODE, -1));

        LockActivity set = Robolectric.buildActivity(LockActivity.class, setIntent).setup().get();
        PatternLockFragment setting = (PatternLockFragment) set.getSupportFragmentManager().findFragmentById(R.id.pattern_lock_layout);
        draw(setting.mPatternLockView, 0, 1, 2, 5);
        draw(setting.mPatternLockView, 0, 1, 2, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(SettingBean.getInstance().isLockPatternSet());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // asked for on the way back in: a wrong pattern is refused, the set one unlocks
        LockActivity auth = Robolectric.buildActivity(LockActivity.class,
                LockActivity.intent(app).setMode(LockActivity.AUTH).intent).setup().get();
        PatternLockAuthFragment asked = (PatternLockAuthFragment) auth.getSupportFragmentManager().findFragmentById(R.id.pattern_lock_layout);
        draw(asked.lockView, 0, 3, 6, 7);
        assertFalse(auth.isFinishing());
        assertEquals(app.getString(R.string.p_start_pattern_login_failed, 4), asked.tipTV.getText().toString());
        draw(asked.lockView, 0, 1, 2, 5);
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
    }
}
