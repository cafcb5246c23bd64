package com.drarezo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.map.sdk.MapSDK;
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

import java.util.function.BooleanSupplier;

/** A comment written on a module's mark screen shows in the module's comment list, with the count. */
@RunWith(RobolectricTestRunner.class)
public class AppCommentActivityTest {
    private static final String MODULE = "com.test.mail";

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

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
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
    public void submittedCommentIsListed() throws Exception {
        Intent mark = new Intent(RuntimeEnvironment.getApplication(), AppMarkActivity.class)
                .putExtra(AppMarkActivity.IDENTIFIER_EXTRA, MODULE);
        AppMarkActivity marking = Robolectric.buildActivity(AppMarkActivity.class, mark).setup().get();
        marking.mAppScoreBar.setRating(4);
        marking.mCommentArea.setText("Works offline too");
        marking.mSubmit.performClick();
        await(marking::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(marking).getResultCode());

        Intent list = new Intent(RuntimeEnvironment.getApplication(), AppCommentActivity.class)
                .putExtra(AppCommentActivity.IDENTIFIER_EXTRA, MODULE);
        AppCommentActivity comments = Robolectric.buildActivity(AppCommentActivity.class, list).setup().visible().get();
        View root = comments.getWindow().getDecorView();
        await(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return shows(root, "Works offline too");
        });
        assertEquals(1, comments.total);
    }
}
