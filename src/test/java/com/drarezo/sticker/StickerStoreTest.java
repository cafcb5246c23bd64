package com.drarezo.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drarezo.sticker.core.StickerCore;
import com.drarezo.sticker.database.StickerRepository;
import com.drarezo.sticker.model.Sticker;
import com.drarezo.sticker.model.StickerPackage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.sticker.dao.PackageDao;
import app.sticker.dao.StickerDaoAccessor;

/**
 * The sticker store (the per-user Room database StickerCore opens): packages and stickers are
 * stored and read back, a package the user adds moves to the top, a new server list replaces the
 * old one, and new stickers go above the stickers already in their package.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest {
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() {
        io.shutdownNow();
    }

    private <T> T onIo(Callable<T> call) throws Exception {
        return io.submit(call).get(); // Room refuses queries on the main thread
    }

    private static StickerPackage pack(String id, int seq) {
        StickerPackage p = new StickerPackage();
        p.setId(id);
        p.setName("pack " + id);
        p.setSeq(seq);
        p.setLastUpdateTime("1700");
        return p;
    }

    private static Sticker sticker(String id) {
        Sticker s = new Sticker();
        s.setId(id);
        s.setPackageId("p1");
        s.setContent("c" + id);
        return s;
    }

    @Test
    public void packagesAndStickersAreStoredAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StickerCore.init(app, "http://127.0.0.1/", "appkey"); // no-op when the Application started it
        StickerCore.getInstance().setUserId("u1");
        PackageDao dao = StickerDaoAccessor.getStickerGroupDao(app);

        onIo(() -> {
            dao.insertPackages(Arrays.asList(pack("a", 3), pack("b", 7)));
            return dao.setUserAdded("a", true);
        });
        StickerPackage a = onIo(() -> dao.getPackageById("a"));
        assertTrue(a.isUserAdd());
        assertEquals("added package goes above the highest seq", 8, a.getSeq());
        assertEquals("pack a", a.getName());
        assertEquals("1700", a.getLastUpdateTime());

        List<StickerPackage> active = onIo(() -> {
            dao.markAllDeprecated();
            dao.insertPackages(Arrays.asList(pack("c", 1)));
            return dao.queryForAll();
        });
        assertEquals(1, active.size());
        assertEquals("c", active.get(0).getId());

        StickerRepository repository = StickerRepository.obtain(app);
        List<Sticker> stored = onIo(() -> {
            repository.saveStickers(Arrays.asList(sticker("s1")));
            repository.saveStickers(Arrays.asList(sticker("s2"), sticker("s3"), sticker("s4")));
            return StickerDaoAccessor.getStickerDao(app).getStickersAsc("p1");
        });
        assertEquals(4, stored.size());
        assertEquals("s1", stored.get(0).getId());
        assertEquals(1, stored.get(0).getSeq());
        assertEquals("s4", stored.get(1).getId());
        assertEquals(2, stored.get(1).getSeq());
        assertEquals("s2", stored.get(3).getId());
        assertEquals(4, stored.get(3).getSeq());
        assertEquals("cs2", stored.get(3).getContent());

        StickerCore.getInstance().destroy(); // closes the store and drops its repositories
    }
}
