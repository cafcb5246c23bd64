package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.branoro.stub.OfficialDocHandler;
import com.branoro.stub.StubServer;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A list of PDF pages: each page is downloaded from its url when it is shown, "next" moves on. */
@RunWith(RobolectricTestRunner.class)
public class PdfDisplayActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Waits until the screen's download task of url has finished and checks what it fetched. */
    private static void awaitDownload(PdfDisplayActivity screen, String url, byte[] content) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (screen.mTask == null || !url.equals(screen.mTask.getUrl())
                || screen.mTask.getStatus() != FileDownloadStatus.completed) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // FileDownloader hands its callbacks to the main thread at intervals (delayed messages)
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals(content.length, screen.mTask.getLargeFileTotalBytes());
    }

    @Test
    public void downloadsEachPageAsItIsShown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Android would bind FileDownloader's service (its own process): here the host binds it in this one
        FileDownloadService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        ComponentName name = new ComponentName(app, FileDownloadService.SeparateProcessService.class);
        Shadows.shadowOf((Application) app).setComponentNameAndServiceForBindService(name,
                service.onBind(new Intent().setComponent(name)));
        byte[] first = "%PDF-1.4 memo page one".getBytes(StandardCharsets.UTF_8);
        byte[] second = "%PDF-1.4 memo page two".getBytes(StandardCharsets.UTF_8);
        OfficialDocHandler.publish("memo-doc", "memo", "Memo", true, "en-US", List.of(first, second));
        String files = System.getProperty(StubServer.PROPERTY) + "/mas/files/memo/";
        String json = "[{\"url\":\"" + files + "0.pdf\",\"title\":\"Memo 1\"},{\"url\":\"" + files + "1.pdf\",\"title\":\"Memo 2\"}]";

        Intent intent = new Intent(app, PdfDisplayActivity.class).putExtra(PdfDisplayActivity.PDFS_JSON, json);
        PdfDisplayActivity screen = Robolectric.buildActivity(PdfDisplayActivity.class, intent).setup().get();
        assertEquals("2", screen.tv_amount.getText().toString());
        awaitDownload(screen, files + "0.pdf", first);

        screen.bt_next.performClick();
        assertEquals("2", screen.tv_pageno.getText().toString());
        awaitDownload(screen, files + "1.pdf", second);
    }
}
