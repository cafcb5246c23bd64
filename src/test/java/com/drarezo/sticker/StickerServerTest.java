package com.drarezo.sticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.branoro.common.sdk.util.URL;
import com.branoro.stub.StickerHandler;
import com.branoro.stub.StubServer;
import com.drarezo.sticker.core.StickerCore;
import com.drarezo.sticker.database.StickerRepository;
import com.drarezo.sticker.model.Sticker;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import io.reactivex.schedulers.Schedulers;

/**
 * A sticker package from the sticker server: the package list is fetched and stored, the package's
 * stickers come from the server once and then from the store while the package is unchanged, and
 * a sticker's picture is downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerServerTest {

    @Test
    public void packageStickersAreFetchedOnceAndPicturesDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.start();
        StickerHandler.reset();
        StickerHandler.publish("101", "Cats", 1700L, new String[]{"s1", "s2"},
                new String[]{"hi", "bye"}, new byte[][]{{1, 2, 3}, {4, 5}});
        StickerCore.instance = null; // the Application started it before the server was up
        StickerCore.init(app, URL.serverUrl("sticker/", ""), "appkey");
        StickerCore.getInstance().setUserId("u-server");

        CountDownLatch fetched = new CountDownLatch(1);
        StickerCore.getInstance().fetchPackageList(true, fetched::countDown);
        for (int i = 0; i < 500 && fetched.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(0, fetched.getCount());

        StickerRepository repository = StickerRepository.obtain(app);
        List<Sticker> stickers = repository.getStickerList("101").subscribeOn(Schedulers.io()).blockingFirst();
        assertEquals(2, stickers.size());
        assertEquals("s1", stickers.get(0).getId());
        assertEquals("hi", stickers.get(0).getContent());

        StickerHandler.reset(); // the package is unchanged: its stickers now come from the store
        List<Sticker> again = repository.getStickerList("101").subscribeOn(Schedulers.io()).blockingFirst();
        assertEquals(2, again.size());

        StickerHandler.publish("101", "Cats", 1700L, new String[]{"s1"}, new String[]{"hi"}, new byte[][]{{1, 2, 3}});
        Sticker first = stickers.get(0);
        first.setShowBigPic(true);
        try (InputStream in = first.getInputStream(app)) {
            assertArrayEquals(new byte[]{1, 2, 3}, IOUtils.toByteArray(in));
        }
        StickerCore.getInstance().destroy();
    }
}
