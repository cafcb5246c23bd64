package com.drarezo.session.roaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.connect.R;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.session.ChatFixture;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.im.manager.MessageManagerAccessor;

/** Browsing a chat's history by file: the files sent in it are listed; a search keeps the matching ones. */
@RunWith(RobolectricTestRunner.class)
public class RoamingFileActivityTest {
    private ChatFixture im;

    @Before
    public void login() throws Exception {
        im = ChatFixture.login();
    }

    @After
    public void logout() throws Exception {
        im.close();
    }

    private void bobSendsFile(String name) throws Exception {
        JsonObject file = new JsonObject();
        file.addProperty("fName", name);
        file.addProperty("fSize", 2048);
        file.addProperty("taskId", "task-" + name);
        im.bob.send(ChatFixture.chatSid(), "alice", MessageType.MESSAGE_CHAT.getTypeValue(),
                MessageType.SubType.MESSAGE_CHAT_FILE.getValue(), file);
    }

    @Test
    public void filesOfTheChatAreListedAndSearched() throws Exception {
        bobSendsFile("report.pdf");
        bobSendsFile("photos.zip");
        ChatFixture.await(() -> {
            try {
                return MessageManagerAccessor.getMessageManager().query("SELECT * FROM Message WHERE sid = ?", ChatFixture.chatSid()).size() == 2;
            } catch (Exception e) {
                return false;
            }
        });

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoamingFileActivity.class).putExtra("sid", ChatFixture.chatSid());
        RoamingFileActivity screen = Robolectric.buildActivity(RoamingFileActivity.class, intent).setup().get();
        ChatFixture.await(() -> screen.mAdapter.getItemCount() == 2);
        RecyclerView list = screen.findViewById(R.id.list);
        assertSame(screen.mAdapter, list.getAdapter());

        TextView search = screen.searchView.getEditText();
        search.setText("report");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ChatFixture.await(() -> screen.searchAdapter.getItemCount() == 1);
        assertSame(screen.searchAdapter, list.getAdapter());
        RoamingFileListAdapter.ItemViewHolder row = screen.searchAdapter.onCreateViewHolder(list, 0);
        screen.searchAdapter.onBindViewHolder(row, 0);
        assertEquals("report.pdf", row.name.getText().toString());
    }

    @Test
    public void fileDeletedFromTheSearchLeavesTheFullList() throws Exception {
        bobSendsFile("report.pdf");
        bobSendsFile("photos.zip");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoamingFileActivity.class).putExtra("sid", ChatFixture.chatSid());
        RoamingFileActivity screen = Robolectric.buildActivity(RoamingFileActivity.class, intent).setup().get();
        ChatFixture.await(() -> screen.mAdapter.getItemCount() == 2);
        TextView search = screen.searchView.getEditText();
        search.setText("report");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ChatFixture.await(() -> screen.searchAdapter.getItemCount() == 1);
        RecyclerView list = screen.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RoamingFileListAdapter.ItemViewHolder row = (RoamingFileListAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(0);
        row.deleteBtn.performClick();
        row.deleteBtn.performClick();
        ChatFixture.await(() -> screen.searchAdapter.getItemCount() == 0);
        assertEquals(2, screen.mAdapter.getItemCount());
    }
}
