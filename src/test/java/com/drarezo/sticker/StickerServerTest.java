package com.drarezo.sticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;

import com.branoro.common.sdk.util.URL;
import com.branoro.stub.StickerHandler;
import com.branoro.stub.StubServer;
import com.drarezo.sticker.core.StickerCore;
import com.drarezo.sticker.database.StickerRepository;
import com.drarezo.sticker.model.Sticker;
import com.drarezo.sticker.model.StickerPackage;

import org.apache.commons.io.IOUtils;

import app.sticker.listener.StickerListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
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

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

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

        StickerRepository repository = StickerRepository.obtain(app);
        // the first request may be the user's own stickers (the custom page), before any package list
        assertEquals(true, repository.fetchCustomStickers().subscribeOn(Schedulers.io()).blockingFirst().isSuccess());

        CountDownLatch fetched = new CountDownLatch(1);
        StickerCore.getInstance().fetchPackageList(true, fetched::countDown);
        for (int i = 0; i < 500 && fetched.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(0, fetched.getCount());

        List<Sticker> stickers = repository.getStickerList("101").subscribeOn(Schedulers.io()).blockingFirst();
        assertEquals(2, stickers.size());
        assertEquals("s1", stickers.get(0).getId());
        assertEquals("hi", stickers.get(0).getContent());

        StickerHandler.reset(); // the package is unchanged: its stickers now come from the store
        List<Sticker> again = repository.getStickerList("101").subscribeOn(Schedulers.io()).blockingFirst();
        assertEquals(2, again.size());

        StickerHandler.publish("101", "Cats", 1700L, new String[]{"s1"}, new String[]{"hi"}, new byte[][]{png(12, 7)});
        Sticker first = stickers.get(0);
        first.setShowBigPic(true);
        try (InputStream in = first.getInputStream(app)) {
            assertArrayEquals(png(12, 7), IOUtils.toByteArray(in));
        }
        // the chat shows it through Glide (StickerCore.render): the sticker module's loader
        java.util.concurrent.Future<Bitmap> target = Glide.with(app).asBitmap().load(first).submit();
        java.util.concurrent.Future<Bitmap> loaded = java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> target.get(20, TimeUnit.SECONDS));
        for (int i = 0; i < 2000 && !loaded.isDone(); i++) {
            ShadowLooper.idleMainLooper(); // Glide delivers on the main thread
            Thread.sleep(10);
        }
        Bitmap bitmap = loaded.get();
        assertEquals(12, bitmap.getWidth());
        assertEquals(7, bitmap.getHeight());
        StickerCore.getInstance().destroy();
    }

    @Test
    public void stickersOfAPackageNotYetStoredComeFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.start();
        StickerHandler.reset();
        StickerHandler.publish("202", "Dogs", 1800L, new String[]{"d1"}, new String[]{"woof"}, new byte[][]{{1}});
        StickerCore.instance = null;
        StickerCore.init(app, URL.serverUrl("sticker/", ""), "appkey");
        StickerCore.getInstance().setUserId("u-unstored");

        // the package list was never fetched, so the store has no row for the package
        List<Sticker> stickers = StickerRepository.obtain(app).getStickerList("202").subscribeOn(Schedulers.io()).blockingFirst();
        assertEquals(1, stickers.size());
        assertEquals("woof", stickers.get(0).getContent());
        StickerCore.getInstance().destroy();
    }

    @Test
    public void pinnedStickersReachTheListenerAsUpdatedAndRemovedOnesAsRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.start();
        StickerHandler.reset();
        StickerHandler.publish("303", "Birds", 1900L, new String[]{"b1", "b2"}, new String[]{"tweet", "coo"}, new byte[][]{{1}, {2}});
        StickerCore.instance = null;
        StickerCore.init(app, URL.serverUrl("sticker/", ""), "appkey");
        StickerCore.getInstance().setUserId("u-sort");
        List<Sticker> own = new java.util.ArrayList<>();
        for (String id : new String[]{"b1", "b2"}) {
            own.add(StickerCore.getInstance().addCustomEmoticon(id).subscribeOn(Schedulers.io()).blockingFirst().getData());
        }
        List<String> told = new java.util.ArrayList<>();
        StickerCore.getInstance().setCallback(new StickerListener() {
            public void onStickersLoaded(List<Sticker> stickers) { told.add("loaded"); }
            public void onStickersUpdated(List<Sticker> stickers) { told.add("updated " + stickers.get(0).getId()); }
            public void onStickersRemoved(List<Sticker> stickers) { told.add("removed " + stickers.get(0).getId()); }
            public void onPackagesLoaded(List<StickerPackage> packages) { }
            public void onPackagesUpdated(List<StickerPackage> packages) { }
            public void onPackagesRemoved(List<StickerPackage> packages) { }
        });

        StickerCore.getInstance().topCustomEmoticon(own.subList(1, 2)).subscribeOn(Schedulers.io()).blockingFirst();
        StickerCore.getInstance().removeCustomEmoticon(own.subList(0, 1)).subscribeOn(Schedulers.io()).blockingFirst();
        assertEquals(java.util.Arrays.asList("updated b2", "removed b1"), told);
        StickerCore.getInstance().destroy();
    }

    @Test
    public void aPackageAddedToTheUserReachesTheListenerAsUpdated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.start();
        StickerHandler.reset();
        StickerHandler.publish("404", "Fish", 2000L, new String[]{"f1"}, new String[]{"blub"}, new byte[][]{{1}});
        StickerCore.instance = null;
        StickerCore.init(app, URL.serverUrl("sticker/", ""), "appkey");
        StickerCore.getInstance().setUserId("u-fav");
        List<String> told = new java.util.ArrayList<>();
        StickerCore.getInstance().setCallback(new StickerListener() {
            public void onStickersLoaded(List<Sticker> stickers) { }
            public void onStickersUpdated(List<Sticker> stickers) { }
            public void onStickersRemoved(List<Sticker> stickers) { }
            public void onPackagesLoaded(List<StickerPackage> packages) { told.add("loaded " + packages.get(0).getId()); }
            public void onPackagesUpdated(List<StickerPackage> packages) { told.add("updated " + packages.get(0).getId()); }
            public void onPackagesRemoved(List<StickerPackage> packages) { told.add("removed " + packages.get(0).getId()); }
        });

        StickerPackage fish = new StickerPackage();
        fish.setId("404");
        StickerCore.getInstance().addEmoticonPackageToUser(fish).subscribeOn(Schedulers.io()).blockingFirst();
        assertEquals(java.util.Arrays.asList("updated 404"), told);
        StickerCore.getInstance().destroy();
    }
}
