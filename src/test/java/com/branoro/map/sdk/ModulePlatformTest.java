package com.branoro.map.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.database.dao.CategoryDao;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.stub.PlatformHandler;
import com.branoro.stub.StubServer;
import com.drarezo.mam.MamSdk;

import com.branoro.map.sdk.event.MdEvent;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The module platform against the server stand-in: the module list is fetched and stored, newer versions are seen. */
@RunWith(RobolectricTestRunner.class)
public class ModulePlatformTest {
    private Context app;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void init() {
        PlatformHandler.reset();
        app = RuntimeEnvironment.getApplication();
        MapSDK.mapRestClient = null;
        ModuleBean.INSTANCE = null;
        MamSdk.builder().context(app).appKey("connect-test-key").mamApi("").init();
        MamSdk.refresh("emp1", null, "alice", null);
    }

    @After
    public void close() {
        MamOpenHelper.getByEmpId(app, "emp1").close();
        ModuleBean.INSTANCE = null;
    }

    @Test
    public void moduleListIsFetchedAndStored() throws Exception {
        PlatformHandler.publish("Office", "com.test.mail", "Mail", "1.0.0", "10");
        PlatformHandler.publish("Tools", "com.test.scan", "Scan", "2.1.0", "7");

        ModuleBean.getInstance(app).getWidgets();

        ModuleInfo mail = await(() -> ModuleDao.getInstance(app).queryForIdentifier("com.test.mail"));
        assertEquals("Mail", mail.getName());
        assertEquals("1.0.0", mail.getVersion());
        assertEquals("Office", mail.getCategoryName());
        assertEquals(2, ModuleDao.getInstance(app).queryAll().size());
        assertEquals(2, CategoryDao.getInstance(app).queryAll().size());
        assertTrue(mail.getBundle().endsWith("/mam/download/com.test.mail-1.0.0.zip"));
    }

    @Test
    public void newerVersionOfAnInstalledModuleIsAnUpdate() throws Exception {
        PlatformHandler.publish("Office", "com.test.mail", "Mail", "1.0.0", "10");
        ModuleBean.getInstance(app).getWidgets();
        ModuleInfo first = await(() -> ModuleDao.getInstance(app).queryForIdentifier("com.test.mail"));
        // installing makes the offered version the installed one
        ModuleDao.getInstance(app).convertVersion(first);
        assertFalse(installed(app, "1.0.0").isUpdatable());

        PlatformHandler.publish("Office", "com.test.mail", "Mail", "1.10.0", "11");
        ModuleBean.getInstance(app).getWidgets();

        ModuleInfo updated = await(() -> {
            ModuleInfo m = ModuleDao.getInstance(app).queryForIdentifier("com.test.mail");
            return "1.10.0".equals(m.getVersion()) ? m : null;
        });
        assertEquals("1.0.0", updated.getOldVersion());
        assertTrue(updated.isUpdatable());
    }

    @Test
    public void clearAuthDropsTheSecretKeyAndAppAccess() {
        MapSDK.setSecretKey("secret-alice");
        MapSDK.setAppAccess("access-alice");
        MamSdk.clearAuth();
        assertEquals("", MapSDK.getSecretKey());
        assertEquals("", MapSDK.getAppAccess());
    }

    @Test
    public void removedCommonModuleIsAnnounced() throws Exception {
        PlatformHandler.publish("Office", "com.test.mail", "Mail", "1.0.0", "10");
        MamSdk.restClient().addFavorite(new String[]{"com.test.mail"}).blockingFirst();
        ModuleBean.getInstance(app).getWidgets();
        ModuleInfo mail = await(() -> ModuleDao.getInstance(app).queryForIdentifier("com.test.mail"));
        assertTrue(mail.isFavorite());
        DeleteListener listener = new DeleteListener();
        EventBus.getDefault().register(listener);
        try {
            ModuleBean.getInstance(app).removeFavorite(Collections.singletonList(mail), false);

            MdEvent.ModuleDeleteEvent event = await(() -> listener.event);
            assertTrue(event.isSuccess());
            assertFalse(ModuleDao.getInstance(app).queryForIdentifier("com.test.mail").isFavorite());
            assertEquals(0, ModuleDao.getInstance(app).queryForFavorite().size());
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    public static class DeleteListener {
        volatile MdEvent.ModuleDeleteEvent event;

        @Subscribe
        public void onEvent(MdEvent.ModuleDeleteEvent e) {
            event = e;
        }
    }

    private static ModuleInfo installed(Context app, String version) throws Exception {
        ModuleInfo m = ModuleDao.getInstance(app).queryForIdentifier("com.test.mail");
        return m != null && version.equals(m.getOldVersion()) ? m : null;
    }

    /** Runs the main looper until the check gives a value (the fetch runs on Rx's io threads). */
    private static <T> T await(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            if (value != null) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
