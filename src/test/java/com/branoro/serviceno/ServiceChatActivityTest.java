package com.branoro.serviceno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.branoro.ConnectApplication;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.dao.ServicePushDao;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.stub.LoginHandler;
import com.branoro.stub.ServiceNoHandler;
import com.branoro.stub.StubServer;
import com.branoro.stub.im.ImStubServer;
import com.bumptech.glide.Glide;
import com.drarezo.favorites.Favorites;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.muc.api.MucOption;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.fragment.V5SessionFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * A service account tapped in the service list opens its chat: the pushes the server holds, its menu
 * (a click button sends its key and the answer comes back), and a message's long-press offering
 * favorite and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceChatActivityTest {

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

    /** The last window added that is not an activity's (the popup menu). */
    private static View lastPopup() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> list = (List<?>) views.get(global);
        return (View) list.get(list.size() - 1);
    }

    private static Context login() {
        Context app = RuntimeEnvironment.getApplication();
        ServiceNoHandler.reset();
        MucSdk.INSTANCE = null;
        MucOption option = new MucOption();
        option.host = LoginHandler.baseUrl();
        option.appKey = "connect-test-key";
        MucSdk.init(app, option);
        assertTrue(MucSdk.getInstance().pwdLogin("sam", "secret123").blockingFirst().isSuccess());
        ServiceBean.instance = null;
        ServiceBean.doLogout();
        return app;
    }

    @Test
    public void tapOpensPushesMenuAndMessageActions() throws Exception {
        Context app = login();
        Favorites.getInstance(app);

        ServiceGroupActivity list = Robolectric.buildActivity(ServiceGroupActivity.class,
                new Intent(app, ServiceGroupActivity.class)).setup().visible().get();
        View listRoot = list.getWindow().getDecorView();
        await(listRoot, () -> find(listRoot, "IT Helpdesk") != null);
        View row = find(listRoot, "IT Helpdesk");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ServiceChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("sid", 0));

        ServiceChatActivity chat = Robolectric.buildActivity(ServiceChatActivity.class, open).setup().visible().get();
        View root = chat.getWindow().getDecorView();
        await(root, () -> find(root, "The printers on floor 3 are back online.") != null
                && find(root, "Your ticket #1024 was closed.") != null && find(root, "My tickets") != null
                && root.findViewById(R.id.image) != null);

        // A click button sends its key: the scene works on the user's tickets and its answer shows.
        find(root, "My tickets").performClick();
        await(root, () -> find(root, "You have 0 open ticket(s). Latest: #1024 Printer jam (closed)") != null);

        // The picture's long-press offers favorite and delete.
        root.findViewById(R.id.image).performLongClick();
        View popup = lastPopup();
        assertNotNull(find(popup, "Delete"));
        find(popup, "Favorite").performClick();
        await(root, () -> {
            Dialog tips = ShadowDialog.getLatestDialog();
            return tips != null && find(tips.getWindow().getDecorView(), "Added to favorites") != null;
        });
        root.findViewById(R.id.image).performLongClick();
        find(lastPopup(), "Delete").performClick();
        await(root, () -> root.findViewById(R.id.image) == null);
        for (ServicePushInfo push : new ServicePushDao(app).queryPage(1, 0, 20)) {
            assertTrue(!ServicePushInfo.TYPE_IMG.equals(push.getPushType()));
        }
    }

    /** Whether the account's pushes kept on the phone hold one with this text. */
    private static boolean kept(Context app, String content) {
        try {
            return new ServicePushDao(app).queryPage(1, 0, 20).stream().anyMatch(p -> content.equals(p.getContent()));
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** IT Helpdesk's pushes over the IM: one shows in its open chat, one sent while it is closed when it opens again, in order. */
    @Test
    public void pushesOverTheImShowInTheChat() throws Exception {
        Context app = login();
        ((ConnectApplication) app).connectIM();
        try {
            Intent open = new Intent(app, ServiceChatActivity.class).putExtra("sid", 1);
            ActivityController<ServiceChatActivity> first = Robolectric.buildActivity(ServiceChatActivity.class, open).setup().visible();
            View root = first.get().getWindow().getDecorView();
            await(root, () -> find(root, "The printers on floor 3 are back online.") != null
                    && ImStubServer.onlineUsers().contains("sam") && MIMClient.getStatus() == StatusCode.LOGIN_SUCCESS);
            ServiceNoHandler.push(1, "text", "The VPN is back.");
            await(root, () -> find(root, "The VPN is back.") != null);
            first.pause().stop().destroy();

            ServiceNoHandler.push(1, "text", "Mail is slow this morning.");
            await(root, () -> kept(app, "Mail is slow this morning."));
            View again = Robolectric.buildActivity(ServiceChatActivity.class, open).setup().visible().get().getWindow().getDecorView();
            await(again, () -> find(again, "The VPN is back.") != null && find(again, "Mail is slow this morning.") != null);
            int[] earlier = new int[2], later = new int[2];
            find(again, "The VPN is back.").getLocationInWindow(earlier);
            find(again, "Mail is slow this morning.").getLocationInWindow(later);
            assertTrue(earlier[1] < later[1]);
        } finally {
            MIMClient.disconnect();
        }
    }

    /**
     * A push right after login shows on the session list under the account's title (REFRESH binds the row again once
     * getServiceNoName has it) and loads the account's icon.
     */
    @Test
    public void aPushShowsOnTheSessionListUnderItsAccount() throws Exception {
        Context app = login();
        ServiceBean.getServiceNameMap().clear();
        // the service list of an earlier test may have loaded the icon: it is asked for again
        Glide.get(app).clearMemory();
        Thread clear = new Thread(() -> Glide.get(app).clearDiskCache());
        clear.start();
        clear.join();
        Set<String> asked = ConcurrentHashMap.newKeySet();
        ServiceNoHandler files = new ServiceNoHandler();
        StubServer.route("/sn/img/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            files.handle(exchange);
        });
        ((ConnectApplication) app).connectIM();
        try {
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new V5SessionFragment()).commitNow();
            View root = host.getWindow().getDecorView();
            await(root, () -> ImStubServer.onlineUsers().contains("sam") && MIMClient.getStatus() == StatusCode.LOGIN_SUCCESS);
            ServiceNoHandler.push(1, "text", "Printer fixed");
            await(root, () -> find(root, "IT Helpdesk") != null && find(root, "Printer fixed") != null
                    && asked.contains("/sn/img/icon1.png"));
        } finally {
            MIMClient.disconnect();
        }
    }

    /** An account the server does not know closes the chat, telling a page that opened it why. */
    @Test
    public void unknownAccountClosesWithTheReason() throws Exception {
        Context app = login();
        Intent open = new Intent(app, ServiceChatActivity.class).putExtra("sid", 99);
        ServiceChatActivity chat = Robolectric.buildActivity(ServiceChatActivity.class, open).setup().get();
        await(chat.getWindow().getDecorView(), chat::isFinishing);
        assertEquals("no service account 99", shadowOf(chat).getResultIntent().getStringExtra("msg"));
    }
}
