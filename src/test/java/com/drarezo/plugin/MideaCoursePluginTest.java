package com.drarezo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.branoro.activity.ModuleWebActivity;
import com.branoro.course.bean.DownloadBean;
import com.branoro.course.ui.DownloadActivity;
import com.branoro.start.PluginRunner;
import com.branoro.start.ScreenWalker;
import com.branoro.stub.LoginHandler;
import com.branoro.stub.StubServer;
import com.drarezo.muc.api.MucOption;
import com.drarezo.muc.api.MucSdk;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A course page's courseDownLoad opens the download screen, which downloads the course package
 * from the server and unpacks it; coursePlayerOnline then opens the downloaded course.
 */
@RunWith(RobolectricTestRunner.class)
public class MideaCoursePluginTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void downloadedCourseIsUnpackedAndPlayedFromTheDevice() throws Exception {
        MucOption option = new MucOption();
        option.host = LoginHandler.baseUrl();
        option.appKey = "connect-test-key";
        MucSdk.INSTANCE = null;
        MucSdk.init(RuntimeEnvironment.getApplication(), option);
        assertTrue(MucSdk.getInstance().pwdLogin("demo", "demo1234").blockingFirst().isSuccess());
        String server = System.getProperty("connect.server");
        ModuleWebActivity page = PluginRunner.openWebContainer(RuntimeEnvironment.getApplication(), server + "/");

        // the courses as the stand-in lists them (a course page hands one to the plug-in)
        String courses;
        try (java.io.InputStream in = new java.net.URL(server + "/course/list").openStream()) {
            courses = new String(in.readAllBytes(), "UTF-8");
        }
        PluginRunner.exec(page, "MideaCoursePlugin", "courseDownLoad", courses);
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), open.getComponent().getClassName());
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, open).setup().visible().get();

        DownloadBean bean = DownloadBean.getInstance(download);
        File entry = new File(bean.getDirPath("safety-1"), "index.html");
        for (int i = 0; i < 250 && !entry.exists(); i++) {
            ScreenWalker.settle();
            Thread.sleep(20);
        }
        assertTrue("the course package was not downloaded and unpacked", entry.exists());
        assertTrue(new String(Files.readAllBytes(entry.toPath()), "UTF-8").contains("Safety basics"));
        assertEquals(1, download.listAdapter.getGroupCount());
        // the row shows the finished download (its size), also when the list binds it again
        String done = download.getString(com.branoro.course.R.string.out_size,
                com.drarezo.util.FileUtils.byte2FitMemorySize(bean.getLocalFile("safety-1").length()));
        View root = download.getWindow().getDecorView();
        String shown = null;
        for (int i = 0; i < 50 && !done.equals(shown); i++) {
            ScreenWalker.settle();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            shown = ((TextView) download.listView.getChildAt(1).findViewById(com.branoro.course.R.id.progress)).getText().toString();
        }
        assertEquals(done, shown);

        PluginRunner.exec(page, "MideaCoursePlugin", "coursePlayerOnline",
                "[{\"fileID\":\"safety-1\",\"url\":\"" + server + "/course/remote\",\"type\":\"zip\",\"filename\":\"Lesson 1\"}]");
        Intent play = shadowOf(page).getNextStartedActivity();
        assertNotNull(play);
        assertEquals("file://" + entry.getPath(), play.getStringExtra("url"));
    }
}
