package com.branoro.assistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branoro.connect.R;
import com.branoro.assistant.rest.result.AssistantMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the group-send history: receivers' names, the text and the send time of each stored
 * group send, newest first as the repository returns them.
 */
public class GroupMessageListAdapter extends BaseAdapter {
    private final Context context;
    private List<AssistantMessage> data = new ArrayList<>();

    public GroupMessageListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AssistantMessage> messages) {
        data = messages == null ? new ArrayList<>() : messages;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AssistantMessage getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.p_assistant_group_message_item, parent, false);
        }
        AssistantMessage message = getItem(position);
        ((TextView) convertView.findViewById(R.id.assistant_message_names)).setText(message.getNames());
        ((TextView) convertView.findViewById(R.id.assistant_message_content)).setText(message.getContent());
        ((TextView) convertView.findViewById(R.id.assistant_message_time)).setText(message.getCreateTime());
        return convertView;
    }
}
