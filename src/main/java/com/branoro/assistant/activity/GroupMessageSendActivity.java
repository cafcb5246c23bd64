package com.branoro.assistant.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.branoro.activity.McBaseActivity;
import com.branoro.assistant.event.GroupAssistantEvent;
import com.branoro.connect.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Writes one group send of the message assistant: the receivers chosen in the contact chooser
 * (the "uids" extra, a JSON list) get the same text, each in their own chat. Sending posts a
 * GroupAssistantEvent: ChatBean sends the messages and the assistant screen keeps the send in
 * its history. Empty text is not sent.
 */
public class GroupMessageSendActivity extends McBaseActivity {
    public String uids;
    public String names;
    public TextView receiversView;
    public EditText contentEdit;
    public Button sendButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_assistant_activity_group_message_send);
        uids = getIntent().getStringExtra("uids");
        names = TextUtils.join(",", receiverNames(uids));
        receiversView = findViewById(R.id.assistant_send_receivers);
        contentEdit = findViewById(R.id.assistant_send_content);
        sendButton = findViewById(R.id.assistant_send_button);
        receiversView.setText(names);
        setToolbarTitle(R.string.create_group_send);
        sendButton.setOnClickListener(v -> send());
    }

    void send() {
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content.trim())) {
            return;
        }
        String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
        EventBus.getDefault().post(new GroupAssistantEvent(createTime, content, uids, names));
        finish();
    }

    /** The receivers' names, or their accounts where the list carries no name. */
    static List<String> receiverNames(String uidsJson) {
        List<String> result = new ArrayList<>();
        if (TextUtils.isEmpty(uidsJson)) {
            return result;
        }
        JsonArray array = JsonParser.parseString(uidsJson).getAsJsonArray();
        for (JsonElement element : array) {
            if (element.isJsonObject()) {
                JsonObject item = element.getAsJsonObject();
                JsonElement name = item.has("name") ? item.get("name") : item.get("account");
                result.add(name == null || name.isJsonNull() ? "" : name.getAsString());
            } else if (!element.isJsonNull()) {
                result.add(element.getAsString());
            }
        }
        return result;
    }
}
