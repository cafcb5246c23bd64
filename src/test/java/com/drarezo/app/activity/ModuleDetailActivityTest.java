package com.drarezo.app.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.stub.CommentHandler;
import com.branoro.stub.PlatformHandler;
import com.branoro.stub.StubServer;
import com.drarezo.mam.MamSdk;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A module's detail screen shows the module and its three newest comments. */
@RunWith(RobolectricTestRunner.class)
public class ModuleDetailActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void init() {
        PlatformHandler.reset();
        CommentHandler.reset();
        Context app = RuntimeEnvironment.getApplication();
        MapSDK.mapRestClient = null;
        MamSdk.builder().context(app).appKey("connect-test-key").mamApi("").init();
        MamSdk.refresh("emp1", null, "alice", null);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void showsModuleAndNewestComments() throws Exception {
        for (int i = 1; i <= 4; i++) {
            MamSdk.restClient().addComment("com.test.mail", false, "comment " + i).blockingFirst();
        }
        ModuleInfo module = new ModuleInfo();
        module.setIdentifier("com.test.mail");
        module.setName("Team Mail");
        module.setVersion("1.0.0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleDetailActivity.class)
                .putExtra(ModuleDetailActivity.MODULE_EXTRA, module);
        ModuleDetailActivity activity = Robolectric.buildActivity(ModuleDetailActivity.class, intent).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        boolean shown = false;
        long end = System.currentTimeMillis() + 20000;
        while (!shown && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            shown = shows(root, "comment 4") && shows(root, "comment 2");
            Thread.sleep(20);
        }
        assertTrue(shows(root, "Team Mail"));
        assertTrue(shown);
        assertFalse(shows(root, "comment 1"));
    }
}
