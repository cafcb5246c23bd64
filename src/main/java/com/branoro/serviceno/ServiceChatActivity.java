package com.branoro.serviceno;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.drarezo.log.MLog;

import app.im.manager.SessionManagerAccessor;

/**
 * The chat of one service number, opened with its id as the int extra "sid". The smallest
 * version the session list needs: it shows the service number's session name and marks the
 * session read (MainAspect recounts the service-number aid after init).
 */
public class ServiceChatActivity extends McBaseActivity {
    private int sid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_service_chat);
        init();
    }

    void init() {
        sid = getIntent().getIntExtra("sid", 0);
        String key = String.valueOf(sid);
        try {
            com.drarezo.im.api.model.IMSession session = SessionManagerAccessor.getSessionManager().query(key);
            setToolbarTitle(session != null && session.getName() != null ? session.getName() : key);
            SessionManagerAccessor.getSessionManager().hasReadBySids(key);
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}
