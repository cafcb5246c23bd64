package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.IMSession;

import java.util.List;

/** Receives the session lists a SessionLoader loads. */
public interface SessionLoaderListener {
    void onPrepare(List<IMSession> list);

    void onFinished(int id, List<IMSession> list);

    void onReset(int id);
}
