package com.drarezo.appbrand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.branoro.ConnectApplication;
import com.branoro.common.sdk.util.URL;
import com.branoro.connect.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.stub.PlatformHandler;
import com.drarezo.app.workplace.WorkplaceTest;
import com.drarezo.mam.MamSdk;
import com.drarezo.muc.api.MucSdk;
import com.branoro.start.ScreenWalker;
import com.branoro.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A mini-app page opened through AppBrandContentProvider's openWebview. */
@RunWith(RobolectricTestRunner.class)
public class AppBrandTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** The stand-in's person logs in and the published module is downloaded and installed, as the app does. */
    @Before
    public void installModule() throws Exception {
        PlatformHandler.reset();
        PlatformHandler.publish("Tools", "com.test.brand", "Brand", "1.0.0", "1");
        ModuleBean.INSTANCE = null;
        MapSDK.mapRestClient = null;
        MucSdk.INSTANCE = null;
        ((ConnectApplication) app).initMuc();
        assertTrue(MucSdk.getInstance().pwdLogin("demo", "demo1234").blockingFirst().isSuccess());
        ModuleBean.getInstance(app).getWidgets();
        ModuleInfo info = WorkplaceTest.await(() -> ModuleDao.getInstance(app).queryForIdentifier("com.test.brand"));
        File zip = new File(URL.getModuleZipPath(info.getIdentifier(), info.getVersion()));
        zip.getParentFile().mkdirs();
        try (InputStream in = new java.net.URL(info.getBundle()).openStream()) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ModuleBean.getInstance(app).install(info);
        WorkplaceTest.await(() -> ModuleBean.getInstance(app).isExits(info) ? true : null);
    }

    @After
    public void closeDatabase() {
        MamOpenHelper.getByEmpId(app, MamSdk.empId()).close();
        PlatformHandler.reset();
    }

    private Intent openWebview(String identifier) {
        Bundle extras = new Bundle();
        extras.putString("identifier", identifier);
        AppBrandContentProvider.Companion.callProvider(app, AppBrandContentProvider.METHOD_OPEN_WEBVIEW, null, extras);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openWebviewOpensAMiniAppPageAndASecondCallReusesIt() throws Exception {
        ScreenWalker.bindWebService(app);
        Intent intent = openWebview("com.test.brand");
        assertEquals(app.getPackageName() + ".AppBrandUI1", intent.getAction());
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(AppBrandUI1.class.getName(), target.activityInfo.name);

        ActivityController<AppBrandUI1> controller = Robolectric.buildActivity(AppBrandUI1.class, intent).setup().visible();
        AppBrandUI1 page = controller.get();
        for (int i = 0; i < 200 && page.getWebView() == null; i++) {
            ScreenWalker.settle();
        }
        assertNotNull(page.getWebView());
        assertEquals(View.VISIBLE, page.findViewById(R.id.p_appbrand_capsule).getVisibility());
        // the corner that keeps the page as a floating button is laid over it, and the first page tells of it
        WorkplaceTest.await(() -> page.getWindow().getDecorView().findViewById(R.id.p_appbrand_float_corner));
        ScreenWalker.settle();
        assertTrue(page.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AppBrandTechTipDialog));

        // the same module again goes to the running page's task; another one gets the next free page
        assertEquals(app.getPackageName() + ".AppBrandUI1", openWebview("com.test.brand").getAction());
        assertEquals(app.getPackageName() + ".AppBrandUI2", openWebview("com.test.other").getAction());
        controller.pause().stop().destroy();
    }
}
