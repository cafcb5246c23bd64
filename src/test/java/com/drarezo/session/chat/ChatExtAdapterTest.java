package com.drarezo.session.chat;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.branoro.connect.R;
import com.drarezo.session.ChatFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An extension entry of the chat's add grid, tapped. */
@RunWith(RobolectricTestRunner.class)
public class ChatExtAdapterTest {

    @Test
    public void aTappedEntryReachesItsListenerOnTheMainThread() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChatExtAdapter adapter = new ChatExtAdapter(new ChatExt(R.string.chat_activity_file, R.drawable.p_session_chat_ext_file_icon));
        List<Thread> threads = new CopyOnWriteArrayList<>();
        adapter.setOnItemClickListener(ext -> threads.add(Thread.currentThread()));
        ChatExtHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);

        holder.itemView.performClick();
        ChatFixture.await(() -> !threads.isEmpty());
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
    }
}
