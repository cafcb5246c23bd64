package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.branoro.start.PluginRunner;
import com.branoro.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** A module page's plugin call on the running web container: its plugins come from web_cordova_config. */
@RunWith(RobolectricTestRunner.class)
public class ModuleWebPluginTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void registeredPluginAnswersThroughItsCallbackAndAnUnknownNameIsRefused() throws Exception {
        ModuleWebActivity page = PluginRunner.openWebContainer(RuntimeEnvironment.getApplication(),
                System.getProperty("connect.server") + "/");

        List<String> shown = PluginRunner.exec(page, "MCDocumentViewerPlugin", "previewWithFiles",
                "[{\"type\":\"pdf\",\"url\":\"ftp://host/a.pdf\",\"title\":\"a\"}]");
        assertEquals(1, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains(": ERROR keepCallback=false") && shown.get(0).contains("\"code\":1"));

        List<String> unknown = PluginRunner.exec(page, "NoSuchPlugin", "any", "[]");
        assertTrue(unknown.toString(), unknown.get(0).contains("CLASS_NOT_FOUND_EXCEPTION"));
    }

    @Test
    public void repeatedParametersOfThePageUrlSurviveTheUserFillIn() throws Exception {
        ModuleWebActivity page = PluginRunner.openWebContainer(RuntimeEnvironment.getApplication(),
                System.getProperty("connect.server") + "/?username=x&tag=a&tag=b");

        Uri loaded = Uri.parse(shadowOf(page.getWebView()).getLastLoadedUrl());
        assertEquals(Arrays.asList("a", "b"), loaded.getQueryParameters("tag"));
    }
}
