package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.branoro.start.ScreenWalker;
import com.branoro.stub.StubServer;
import com.drarezo.im.ShadowMMKV;
import com.drarezo.muc.api.MucSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A login on the login screen is tracked through the AppLog facade: the user_login event, with the
 * account's user id as the unique id of every later event.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsLoginTest {

    private final List<String> events = new CopyOnWriteArrayList<>();
    private final EventSink sink = new EventSink() {
        @Override
        public void onEvent(String event, JSONObject data) {
            events.add(event);
        }

        @Override
        public void onEventDetailed(String nick, String className, String label, long duration, long extraVal, String tag) {
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
        ShadowMMKV.resetStores();
        MucSdk.INSTANCE = null;
    }

    @After
    public void clear() {
        System.clearProperty("login");
        AppLog.removeEventSink(sink);
    }

    @Test
    public void aLoginIsTrackedWithTheUserId() throws Exception {
        AppLog.addEventSink(sink);
        System.setProperty("login", "demo:demo1234");
        new ScreenWalker(null).walk(8);

        assertNotNull(MucSdk.uid());
        assertEquals(true, events.contains("user_login"));
        assertEquals(MucSdk.uid(), AppLog.getHeader().getString("user_unique_id"));
    }
}
