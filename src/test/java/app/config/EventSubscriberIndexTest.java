package app.config;

import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's default EventBus is built with the generated index, and every indexed handler is a
 * method its subscriber declares (EventBus fails a register() on an index entry that is not).
 */
@RunWith(RobolectricTestRunner.class)
public class EventSubscriberIndexTest {

    @Test
    public void theDefaultBusUsesTheIndexAndEveryEntryResolves() {
        assertTrue(EventBus.getDefault().toString(), EventBus.getDefault().toString().contains("indexCount=1"));
        for (SubscriberInfo info : EventSubscriberIndex.subscriberInfos.values()) {
            assertTrue(info.getSubscriberClass().getName(), info.getSubscriberMethods().length > 0);
        }
    }
}
