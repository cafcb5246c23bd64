package com.drarezo.session.utils;

import android.app.Application;

import com.drarezo.im.api.model.IMSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Set;

import core.common.session.payload.SessionPayloadHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The session list's diff: a session is the same row while its sid stays, and a new unread
 * count or a new last message rebinds only those parts of the row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class V5SessionItemCallbackTest {
    private final V5SessionItemCallback callback = new V5SessionItemCallback();

    private static IMSession session(String sid, int unread, long last) {
        return IMSession.builder().sid(sid).name("Team " + sid).uid(sid).unread(unread).last(last).build();
    }

    @Test
    public void aNewUnreadCountRebindsTheSameRowsBadge() {
        IMSession before = session("g1", 0, 100L);
        IMSession after = session("g1", 3, 100L);

        assertTrue(callback.areItemsTheSame(before, after));
        assertFalse(callback.areContentsTheSame(before, after));
        @SuppressWarnings("unchecked")
        Set<String> payload = (Set<String>) callback.getChangePayload(before, after);
        assertEquals(1, payload.size());
        assertTrue(payload.contains(SessionPayloadHelper.UNREAD));
    }

    @Test
    public void aNewMessageInAnotherSessionIsAnotherRow() {
        IMSession first = session("g1", 0, 100L);
        IMSession other = session("g2", 0, 200L);

        assertFalse(callback.areItemsTheSame(first, other));
        @SuppressWarnings("unchecked")
        Set<String> payload = (Set<String>) callback.getChangePayload(session("g1", 0, 100L), session("g1", 0, 200L));
        assertTrue(payload.contains(SessionPayloadHelper.MESSAGE));
        assertFalse(payload.contains(SessionPayloadHelper.UNREAD));
    }
}
