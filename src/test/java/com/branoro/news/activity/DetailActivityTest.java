package com.branoro.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.branoro.stub.NewsHandler;
import com.branoro.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The news detail page shows the article it is opened for; a notice id is looked up among notices. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        NewsHandler.publish(false, "n1", "Plant opens", "<p>body of n1</p>");
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static DetailActivity open(String fdId, String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("fdID", fdId).putExtra("flag", flag);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheArticleItIsOpenedFor() throws Exception {
        DetailActivity activity = open("n1", "0");
        waitUntil(() -> activity.titleView.getText().length() > 0);
        assertEquals("Plant opens", activity.titleView.getText().toString());
        assertEquals("<p>body of n1</p>", shadowOf(activity.webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aNoticeIdIsNotLookedUpAmongNews() throws Exception {
        DetailActivity activity = open("n1", "1");
        waitUntil(() -> activity.emptyView.getVisibility() == View.VISIBLE);
        assertEquals("no such article", activity.emptyView.getText().toString());
    }
}
