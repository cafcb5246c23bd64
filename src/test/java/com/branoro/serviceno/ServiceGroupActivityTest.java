package com.branoro.serviceno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.stub.LoginHandler;
import com.branoro.stub.ServiceNoHandler;
import com.branoro.stub.StubServer;
import com.drarezo.muc.api.MucOption;
import com.drarezo.muc.api.MucSdk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The service list shows the accounts the user is subscribed to on the server, and subscribing to
 * one on the add screen puts it in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceGroupActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        LoginHandler.addAccount("sam", "secret123", "Sam Li");
    }

    private static void await(View root, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The shown view (or a child of it) whose text contains text, null when none. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void listShowsSubscriptionsAndSubscribingAddsOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ServiceNoHandler.reset();
        MucSdk.INSTANCE = null;
        MucOption option = new MucOption();
        option.host = LoginHandler.baseUrl();
        option.appKey = "connect-test-key";
        MucSdk.init(app, option);
        assertTrue(MucSdk.getInstance().pwdLogin("sam", "secret123").blockingFirst().isSuccess());
        ServiceBean.instance = null;

        ServiceGroupActivity list = Robolectric.buildActivity(ServiceGroupActivity.class,
                new Intent(app, ServiceGroupActivity.class)).setup().visible().get();
        View listRoot = list.getWindow().getDecorView();
        // The demo server subscribes a new user to its two default accounts.
        await(listRoot, () -> find(listRoot, "2 service accounts") != null);
        assertTrue(find(listRoot, "IT Helpdesk") != null);
        assertTrue(find(listRoot, "Company News") != null);
        assertTrue(find(listRoot, "Travel Booking") == null);

        ServiceAddActivity add = Robolectric.buildActivity(ServiceAddActivity.class,
                new Intent(app, ServiceAddActivity.class)).setup().visible().get();
        View addRoot = add.getWindow().getDecorView();
        await(addRoot, () -> find(addRoot, "Travel Booking") != null);
        View row = find(addRoot, "Travel Booking");
        while (row.getParent() != add.recycleView) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.btn_subscribe).performClick();

        await(listRoot, () -> find(listRoot, "3 service accounts") != null);
        assertTrue(find(listRoot, "Travel Booking") != null);
        assertTrue(ServiceNoHandler.subscriptions("sam").contains(3));
        // Subscribing from the add screen goes on to the account's chat (the add screen hears of
        // the subscription on the main thread, the list off it: either may come first).
        await(addRoot, () -> shadowOf(add).peekNextStartedActivity() != null);
        Intent chat = shadowOf(add).getNextStartedActivity();
        assertEquals(ServiceChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(3, chat.getIntExtra("sid", 0));
        assertFalse(add.isFinishing());
    }

    @Test
    public void tappingASearchResultOpensItsDetail() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ServiceSearchActivity search = Robolectric.buildActivity(ServiceSearchActivity.class,
                new Intent(app, ServiceSearchActivity.class)).setup().visible().get();
        View root = search.getWindow().getDecorView();
        com.branoro.serviceno.info.ServiceInfo travel = new com.branoro.serviceno.info.ServiceInfo();
        travel.sid = 3;
        travel.title = "Travel Booking";
        search.adapter.setData(java.util.Collections.singletonList(travel));
        search.adapter.notifyDataSetChanged();
        await(root, () -> find(root, "Travel Booking") != null);
        shadowOf(search.listView).performItemClick(0);

        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ServiceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("sid", 0));
    }

    @Test
    public void clearingTheQueryClearsTheRows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ServiceSearchActivity search = Robolectric.buildActivity(ServiceSearchActivity.class,
                new Intent(app, ServiceSearchActivity.class)).setup().visible().get();
        View root = search.getWindow().getDecorView();
        com.branoro.serviceno.info.ServiceInfo travel = new com.branoro.serviceno.info.ServiceInfo();
        travel.sid = 3;
        travel.title = "Travel Booking";
        // as a search for it showed it
        search.adapter.setData(java.util.Collections.singletonList(travel));
        search.adapter.notifyDataSetChanged();
        await(root, () -> find(root, "Travel Booking") != null);
        search.search.setText("");
        await(root, () -> find(root, "Travel Booking") == null);
        assertEquals(View.VISIBLE, search.empty_layout.getVisibility());
    }
}
