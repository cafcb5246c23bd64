// Stand-in for the vivo push SDK (not served by a registry). Push is supported only on a vivo phone
// (Build.MANUFACTURER); elsewhere every command answers 101 (not supported), as the SDK does. On a
// vivo phone the client keeps its id, aliases and topics in memory and answers 0.
package com.vivo.push;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class PushClient {
    private static PushClient instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<String> aliases = new HashSet<>();
    private final Set<String> topics = new HashSet<>();
    private String regId;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void initialize() {
    }

    private void answer(IPushActionListener listener, boolean done) {
        int state = !isSupport() ? 101 : done ? 0 : 1;
        main.post(() -> listener.onStateChanged(state));
    }

    public void turnOnPush(IPushActionListener listener) {
        if (isSupport() && regId == null) {
            regId = UUID.randomUUID().toString();
        }
        answer(listener, true);
    }

    public void turnOffPush(IPushActionListener listener) {
        regId = null;
        answer(listener, true);
    }

    public String getRegId() {
        return regId;
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        aliases.add(alias);
        answer(listener, true);
    }

    public void unBindAlias(String alias, IPushActionListener listener) {
        answer(listener, aliases.remove(alias));
    }

    public void setTopic(String topic, IPushActionListener listener) {
        topics.add(topic);
        answer(listener, true);
    }

    public void delTopic(String topic, IPushActionListener listener) {
        answer(listener, topics.remove(topic));
    }
}
