package com.drarezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.branoro.events.BottomBarEvent;
import com.branoro.stub.LoginHandler;
import com.branoro.stub.StubServer;
import com.drarezo.ccs.fragment.CcsEngineerModuleWebFragment;
import com.drarezo.ccs.fragment.CcsHomeModuleFragment;
import com.drarezo.muc.api.MucSdk;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engineer main screen: its home page and the page the other tabs share, after a login. */
@RunWith(RobolectricTestRunner.class)
public class CcsMainScreenTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        LoginHandler.register();
    }

    @Test
    public void opensOnItsHomeTabAndSwitchesToTheOrderTab() {
        MucSdk.INSTANCE = null;
        ((ConnectApplication) RuntimeEnvironment.getApplication()).initMuc();
        assertTrue(MucSdk.getInstance().pwdLogin("demo", "demo1234").blockingFirst().isSuccess());

        CcsMainActivity main = Robolectric.buildActivity(CcsMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BottomNavigationView tabs = main.findViewById(R.id.ccs_bottom_navigation_view);
        ViewPager pager = main.findViewById(R.id.ccs_viewpager);
        assertEquals(4, tabs.getMenu().size());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof CcsHomeModuleFragment);

        EventBus.getDefault().post(new BottomBarEvent(true));
        assertEquals(View.VISIBLE, tabs.getVisibility());
        tabs.setSelectedItemId(R.id.tab_order);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().get(1) instanceof CcsEngineerModuleWebFragment);
    }
}
