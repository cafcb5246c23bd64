package com.drarezo.session.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ChatBean;
import com.branoro.connect.R;
import com.drarezo.im.api.MIMClient;
import com.drarezo.util.ToastUtils;

/**
 * Posts a group notice: the text is sent to the group as a bulletin message
 * (ChatBean.chatBulletinMessage), which the chat shows with its bulletin cell.
 * Opened from GroupSettingActivity and GroupInfoActivity with the group's sid in "sid".
 */
public class GroupBulletinActivity extends McBaseActivity {
    public static final String EXTRA_SID = "sid";

    public String sid;
    public EditText contentEdit;
    public Button publishButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_session_activity_group_bulletin);
        sid = getIntent().getStringExtra(EXTRA_SID);
        contentEdit = findViewById(R.id.group_bulletin_edit);
        publishButton = findViewById(R.id.group_bulletin_publish);
        setToolbarTitle(R.string.p_session_group_bulletin_title);
        publishButton.setOnClickListener(v -> publish());
    }

    /** An empty notice is not posted. */
    void publish() {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort(getContext(), R.string.p_session_group_bulletin_empty);
            return;
        }
        ChatBean.getInstance().chatBulletinMessage(this, sid, sid, content, null, null, MIMClient.getAppKey());
        finish();
    }
}
