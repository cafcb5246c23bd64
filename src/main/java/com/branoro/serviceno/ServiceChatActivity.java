package com.branoro.serviceno;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.branoro.activity.McBaseActivity;
import com.branoro.connect.R;
import com.drarezo.log.MLog;

import app.aspect.MainAspect;
import app.im.manager.SessionManagerAccessor;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The chat of one service number, opened with its id as the int extra "sid". The smallest
 * version the session list needs: it shows the service number's session name and marks the
 * session read (MainAspect recounts the service-number aid after init).
 */
public class ServiceChatActivity extends McBaseActivity {
    private static final JoinPoint.StaticPart ajc$tjp_0 = new Factory("ServiceChatActivity.java", ServiceChatActivity.class)
            .makeSJP("method-execution", new Factory("ServiceChatActivity.java", ServiceChatActivity.class)
                    .makeMethodSig("0", "init", "com.branoro.serviceno.ServiceChatActivity", "", "", "", "void"), 28);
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
        // woven: MainAspect's advice after init
        MainAspect.getInstance().onServiceChatInit(Factory.makeJP(ajc$tjp_0, this, this));
    }
}
