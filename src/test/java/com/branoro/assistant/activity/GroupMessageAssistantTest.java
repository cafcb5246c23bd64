package com.branoro.assistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.assistant.event.GroupAssistantEvent;
import com.branoro.connect.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The group message assistant: a text written for several receivers is posted as a
 * GroupAssistantEvent, and the assistant screen keeps it in its history list; blank text is
 * not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMessageAssistantTest {
    private static final String RECEIVERS = "[{\"account\":\"bob\",\"name\":\"Bob\"},{\"account\":\"carol\"}]";

    private static GroupMessageSendActivity openSend() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMessageSendActivity.class).putExtra("uids", RECEIVERS);
        return Robolectric.buildActivity(GroupMessageSendActivity.class, intent).setup().get();
    }

    @Test
    public void sentTextShowsInTheAssistantHistory() throws Exception {
        GroupMessageAssistantActivity assistant = Robolectric.buildActivity(GroupMessageAssistantActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) assistant.findViewById(R.id.pull_to_refresh)).getRefreshableView();

        GroupMessageSendActivity send = openSend();
        assertEquals("Bob,carol", ((TextView) send.findViewById(R.id.assistant_send_receivers)).getText().toString());
        ((EditText) send.findViewById(R.id.assistant_send_content)).setText("meeting at 3");
        ((Button) send.findViewById(R.id.assistant_send_button)).performClick();
        assertTrue(send.isFinishing());

        long end = System.currentTimeMillis() + 10000;
        while (countMessages(list) == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(1, countMessages(list));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("meeting at 3", ((TextView) row.findViewById(R.id.assistant_message_content)).getText().toString());
        assertEquals("Bob,carol", ((TextView) row.findViewById(R.id.assistant_message_names)).getText().toString());
    }

    private static int countMessages(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    public static class Recorder {
        final List<GroupAssistantEvent> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(GroupAssistantEvent event) {
            events.add(event);
        }
    }

    @Test
    public void blankTextIsNotSent() {
        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        try {
            GroupMessageSendActivity send = openSend();
            ((EditText) send.findViewById(R.id.assistant_send_content)).setText("   ");
            ((Button) send.findViewById(R.id.assistant_send_button)).performClick();
            assertFalse(send.isFinishing());
            assertTrue(recorder.events.isEmpty());
        } finally {
            EventBus.getDefault().unregister(recorder);
        }
    }
}
