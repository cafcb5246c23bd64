package com.drarezo.session.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.branoro.stub.StubServer;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.session.ChatFixture;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.im.manager.MessageManagerAccessor;

/** A file bob sent: Download fetches it from the file service, then the button opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChatFileActivityTest {
    private ChatFixture im;

    @Before
    public void login() throws Exception {
        im = ChatFixture.login();
    }

    @After
    public void logout() throws Exception {
        im.close();
    }

    @Test
    public void receivedFileDownloadsAndOpens() throws Exception {
        // bob's client uploads minutes.txt to his bucket, then sends its key
        byte[] bytes = "minutes of the meeting".getBytes(StandardCharsets.UTF_8);
        HttpURLConnection upload = (HttpURLConnection) new URL(System.getProperty(StubServer.PROPERTY)
                + "/file/upload?bucket=im-bob&name=minutes.txt").openConnection();
        upload.setRequestMethod("POST");
        upload.setDoOutput(true);
        upload.getOutputStream().write(bytes);
        String key = new JsonParser().parse(new String(upload.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data").get("fileKey").getAsString();
        JsonObject file = new JsonObject();
        file.addProperty("fName", "minutes.txt");
        file.addProperty("fSize", bytes.length);
        file.addProperty("fileKey", key);
        file.addProperty("bucketId", "im-bob");
        String mid = im.bob.send(ChatFixture.chatSid(), "alice", MessageType.MESSAGE_CHAT.getTypeValue(),
                MessageType.SubType.MESSAGE_CHAT_FILE.getValue(), file).get("mid").getAsString();
        ChatFixture.await(() -> MessageManagerAccessor.getMessageManager().queryByMid(mid) != null);
        IMMessage message = MessageManagerAccessor.getMessageManager().queryByMid(mid);

        // as the chat opens a file cell
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatFileActivity.class).putExtra("message", message);
        ChatFileActivity screen = Robolectric.buildActivity(ChatFileActivity.class, intent).setup().get();
        assertEquals("Download", screen.actionButton.getText().toString());
        screen.actionButton.performClick();
        ChatFixture.await(() -> screen.actionButton.getText().toString().equals("View"));

        screen.actionButton.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(FileEntryActivity.class.getName(), open.getComponent().getClassName());
        File saved = new File(open.getStringExtra(FileEntryActivity.EXTRA_PATH));
        assertTrue(saved.isFile());
        assertEquals("minutes of the meeting", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }
}
