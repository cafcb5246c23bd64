package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarezo.rest.result.LocationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The queue of tracking records ConnectAspect fills (saveTrackingData) and uploads when due.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationCollectorTest {

    private final LocationCollector collector = LocationCollector.INSTANCE;

    @Before
    public void clear() {
        collector.getLocationCache().clear();
        collector.setLastSwitchTime(0);
        collector.setNormalIntervalSeconds(60);
        collector.setNormalIntervalMillis(180000);
    }

    private static LocationInfo record(long collectTime) {
        LocationInfo info = new LocationInfo();
        info.setCollectTime(collectTime);
        return info;
    }

    @Test
    public void aRecordOfTheSameMomentIsDroppedAndTheAutoTimeKept() {
        collector.addLocationData(record(1000L), false);
        long autoTime = collector.getLastAutoLocationTime();

        collector.setLastAutoLocationTime(0);
        collector.addLocationData(record(1000L), false);
        assertEquals(1, collector.getLocationCache().size());
        assertEquals(0, collector.getLastAutoLocationTime());

        collector.addLocationData(record(2000L), true);
        assertEquals(2, collector.getLocationCache().size());
        assertTrue(collector.getLastManualLocationTime() > 0);
        assertTrue(autoTime > 0);
    }

    @Test
    public void uploadIsDueHalfAnIntervalEarly() {
        // normal interval 180 s, moved 30 s earlier (half of the 60 s interval setting)
        collector.setLastUploadTime(System.currentTimeMillis() - 149_000L);
        assertFalse(collector.shouldUploadNow());
        collector.setLastUploadTime(System.currentTimeMillis() - 151_000L);
        assertTrue(collector.shouldUploadNow());

        collector.addLocationData(record(3000L), false);
        collector.resetLocationData();
        assertEquals(0, collector.getLocationCache().size());
        assertFalse(collector.shouldUploadNow());
    }

    @Test
    public void aBoostInForceShortensTheInterval() {
        collector.setBoostIntervalSeconds(10);
        collector.setBoostIntervalMillis(20_000L);
        collector.setLastSwitchTime(System.currentTimeMillis() + 60_000L);
        // boost interval 20 s, moved 5 s earlier
        collector.setLastUploadTime(System.currentTimeMillis() - 16_000L);
        assertTrue(collector.shouldUploadNow());
        assertEquals(10, collector.getCurrentIntervalSeconds());
    }
}
