package com.drarezo.main.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.branoro.map.sdk.MapSDK;
import com.branoro.stub.StubServer;
import com.branoro.stub.UpdateHandler;
import com.drarezo.mam.MamSdk;
import com.drarezo.mam.model.PatchInfo;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.McPreferences;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The hot-patch job: the patch check offers a patch for this app version, PatchDownloadWorker
 * downloads it, its MD5 matches and it goes to the hot-fix engine (Tinker).
 */
@RunWith(RobolectricTestRunner.class)
public class PatchDownloadWorkerTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void offeredPatchIsDownloadedForTinker() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Android would bind FileDownloader's service (its own process): here the host binds it in this one
        FileDownloadService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        ComponentName name = new ComponentName(app, FileDownloadService.SeparateProcessService.class);
        Shadows.shadowOf((Application) app).setComponentNameAndServiceForBindService(name,
                service.onBind(new Intent().setComponent(name)));
        assertTrue(MucSdk.getInstance().pwdLogin("demo", "demo1234").blockingFirst().isSuccess());
        MapSDK.mapRestClient = null;
        MamSdk.builder().context(app).appKey("connect-test-key").mamApi("").init();
        byte[] patch = "tinker patch 5.4.0.1".getBytes(StandardCharsets.UTF_8);
        UpdateHandler.publishPatch("5.4.0.250410001", "5.4.0.1", patch);

        UUID id = PatchDownloadWorker.enqueueDownload(app);

        WorkInfo info = null;
        long end = System.currentTimeMillis() + 20_000;
        while (info == null || !info.getState().isFinished()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // FileDownloader hands its callbacks to the main thread at intervals (delayed messages)
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            info = WorkManager.getInstance(app).getWorkInfoById(id).get();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        PatchInfo started = McPreferences.getDefault().getParcelable(PatchDownloadListener.PATCH_INFO_KEY, PatchInfo.class);
        assertEquals("5.4.0.1", started.getAppPatchVersion());
        // kept (its MD5 matched) and handed to Tinker
        File file = new File(FileDownloadUtils.getDefaultSaveFilePath(started.getDownloadUrl()));
        assertArrayEquals(patch, Files.readAllBytes(file.toPath()));
    }
}
