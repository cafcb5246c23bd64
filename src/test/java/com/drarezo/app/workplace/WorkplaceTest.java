package com.drarezo.app.workplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.branoro.ConnectApplication;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.adapter.holder.V5AppModuleHolder;
import com.branoro.connect.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.stub.PlatformHandler;
import com.branoro.stub.StubServer;
import com.drarezo.app.activity.V5AppStoreActivity;
import com.drarezo.app.adapter.V5AppGridAdapter;
import com.drarezo.main.HomeFragment;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.mam.MamSdk;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.activity.McLaunchActivity;

import com.branoro.common.sdk.util.URL;
import com.branoro.start.ScreenWalker;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import shortcut.DesktopShortcuts;

/** The workplace tab of the main screen, after a login with the stand-in's account demo / demo1234. */
@RunWith(RobolectricTestRunner.class)
public class WorkplaceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final java.util.List<ActivityController<?>> controllers = new java.util.ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void login() {
        PlatformHandler.reset();
        PlatformHandler.publishCard("Workplace", "com.drarezo.native.app", "Common apps", 1, true);
        PlatformHandler.publish("Office", "com.test.mail", "Team Mail", "1.0.0", "1");
        PlatformHandler.publish("Tools", "com.test.scan", "Scanner", "1.0.0", "1");
        ModuleBean.INSTANCE = null;
        MapSDK.mapRestClient = null;
        MucSdk.INSTANCE = null;
        ((ConnectApplication) app).initMuc();
        assertTrue(MucSdk.getInstance().pwdLogin("demo", "demo1234").blockingFirst().isSuccess());
        MamSdk.restClient().addFavorite(new String[]{"com.test.mail"}).blockingFirst();
    }

    /** Keeps the screen to destroy it after the test (the launcher finds no main screen alive then). */
    private <T extends android.app.Activity> T started(ActivityController<T> controller) {
        controllers.add(controller);
        return controller.get();
    }

    @After
    public void unbind() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
        // the module database is kept per person in a static: the next test's app opens its own
        MamOpenHelper.getByEmpId(app, MamSdk.empId()).close();
    }

    @Test
    public void showsTheCommonModulesAndATapDownloadsAndOpensOne() throws Exception {
        ScreenWalker.bindWebService((Application) app);
        MainActivity main = started(Robolectric.buildActivity(MainActivity.class).setup().visible());
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main);
        home.bottomNavigationView.setSelectedItemId(R.id.tab_apps);
        assertTrue(home.getCurrentFragment() instanceof WorkplaceFragmentV5);
        View tab = home.getCurrentFragment().requireView();

        View mail = await(() -> find(tab, "Team Mail"));
        assertNull(find(tab, "Scanner"));

        // the grid's cell is the text's parent's parent (the item layout)
        ((View) mail.getParent().getParent()).performClick();
        Intent opened = await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(ModuleWebActivity.class.getName(), opened.getComponent().getClassName());
        // the container downloads the module's package from the stand-in, unpacks it and loads its page
        ModuleWebActivity web = started(Robolectric.buildActivity(ModuleWebActivity.class, opened).setup().visible());
        String page = await(() -> web.webView == null ? null : web.webView.getUrl());
        assertEquals("file://" + URL.getModulePath("com.test.mail") + "index.html", page);
    }

    @Test
    public void addingACommonModuleInTheAppStoreShowsItOnTheTab() throws Exception {
        MainActivity main = started(Robolectric.buildActivity(MainActivity.class).setup().visible());
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main);
        home.bottomNavigationView.setSelectedItemId(R.id.tab_apps);
        View tab = home.getCurrentFragment().requireView();
        await(() -> find(tab, "Team Mail"));

        // the grid's last cell opens the app store
        ((View) find(tab, main.getString(R.string.p_app_grid_add)).getParent()).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(V5AppStoreActivity.class.getName(), intent.getComponent().getClassName());
        V5AppStoreActivity store = started(Robolectric.buildActivity(V5AppStoreActivity.class, intent).setup().visible());
        View all = store.findViewById(R.id.all_list);
        View scanner = await(() -> find(all, "Scanner"));
        ((View) scanner.getParent()).performClick();
        assertNotNull(await(() -> find(store.findViewById(R.id.fav_list), "Scanner")));
        store.findViewById(R.id.ok).performClick();
        await(() -> store.isFinishing() ? true : null);

        assertNotNull(await(() -> find(tab, "Scanner")));
        assertTrue(ModuleDao.getInstance(app).queryForIdentifier("com.test.scan").isFavorite());
    }

    @Test
    public void aModuleShortcutIsPinnedAndOpensItsModuleFromAColdStart() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        ModuleBean.getInstance(app).getWidgets();
        ModuleInfo mail = await(() -> ModuleDao.getInstance(app).queryForIdentifier("com.test.mail"));
        // "Add to home screen" of the module's menu pins a shortcut with the module's icon
        DesktopShortcuts.pinModuleShortcut(main.get(), mail);
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        ShortcutInfo pinned = await(() -> shortcuts.getPinnedShortcuts().isEmpty() ? null : shortcuts.getPinnedShortcuts().get(0));
        main.destroy(); // a cold start: no screen of the app is open when the shortcut is tapped
        shadowOf(app).clearNextStartedActivities();

        ActivityController<McLaunchActivity> launch = Robolectric.buildActivity(McLaunchActivity.class, pinned.getIntent()).setup();
        try {
            Intent opened = await(() -> shadowOf(app).getNextStartedActivity());
            assertEquals(ModuleWebActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("com.test.mail", opened.getStringExtra("identifier"));
        } finally {
            launch.destroy(); // it listens to logins until it is destroyed
        }
    }

    @Test
    public void oneEditTapOnAModuleShowingBothButtonsCallsTheListenerOnce() {
        V5AppGridAdapter grid = new V5AppGridAdapter(app, V5AppGridAdapter.FLAG_FAVORITE | V5AppGridAdapter.FLAG_DELETABLE, true);
        ModuleInfo scanner = new ModuleInfo(); // deletable, not yet a favourite
        scanner.setName("Scanner");
        grid.setModules(java.util.Collections.singletonList(scanner));
        java.util.List<Integer> taps = new java.util.ArrayList<>();
        grid.setItemClickListener((view, pos, module) -> taps.add(view.getId()));
        V5AppModuleHolder holder = (V5AppModuleHolder) grid.onCreateViewHolder(new android.widget.FrameLayout(app), V5AppGridAdapter.VIEW_TYPE_MODULE);
        grid.onBindViewHolder(holder, 0);

        holder.appLayoutView.performClick();
        assertEquals(java.util.Collections.singletonList(R.id.add_iv), taps);
    }

    static View find(View view, String text) {
        layout(view.getRootView());
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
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

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Runs the main looper until the check gives a value (requests run on Rx's io threads; FileDownloader
     * hands its callbacks to the main thread at intervals, so the clock moves).
     */
    public static <T> T await(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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
