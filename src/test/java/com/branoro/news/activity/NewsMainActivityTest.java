package com.branoro.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.bean.ModuleUIHelper;
import com.branoro.stub.NewsHandler;
import com.branoro.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The news module opens NewsMainActivity with the server's news; an entry opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class NewsMainActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        NewsHandler.publish("n7", "Robots on the line", "<p>body of n7</p>", "IC", true);
    }

    private static void await(View root, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void newsModuleListsTheServersNewsAndAnEntryOpensItsDetail() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ModuleUIHelper.openNews(app);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsMainActivity.class.getName(), intent.getComponent().getClassName());
        NewsMainActivity news = Robolectric.buildActivity(NewsMainActivity.class, intent).setup().visible().get();
        View root = news.getWindow().getDecorView();
        await(root, () -> find(root, "Robots on the line") != null);

        View row = find(root, "Robots on the line");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent open = shadowOf(news).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("n7", open.getStringExtra("fdID"));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        await(detail.getWindow().getDecorView(), () -> detail.titleView.getText().length() > 0);
        assertEquals("Robots on the line", detail.titleView.getText().toString());
    }
}
