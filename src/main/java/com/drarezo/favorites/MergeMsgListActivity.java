package com.drarezo.favorites;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.activity.McBaseActivity;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;

/**
 * A merged chat record (messages forwarded together as one): its messages in order, each with its
 * sender and time, titled with the chat it was opened from. A merged record inside it opens the
 * same way.
 */
public class MergeMsgListActivity extends McBaseActivity {
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_MESSAGE = "message";

    public static void start(Context context, String name, IMMessage message) {
        Intent intent = new Intent(context, MergeMsgListActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_MESSAGE, message);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        MergeMsgListAdapter adapter = new MergeMsgListAdapter();
        list.setAdapter(adapter);
        setContentView(list);
        String name = getIntent().getStringExtra(EXTRA_NAME);
        if (name != null) {
            setToolbarTitle(name);
        }
        IMMessage message = (IMMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        if (message != null && message.getElementMergeMsg() != null) {
            adapter.addMessages(message.getElementMergeMsg());
        }
        adapter.setOnItemClickListener(new MergeMsgListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull MergeMsgHolder holder, @NonNull IMMessage inner) {
                if (inner.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_MERGE) {
                    start(MergeMsgListActivity.this, name, inner);
                }
            }
        });
    }
}
