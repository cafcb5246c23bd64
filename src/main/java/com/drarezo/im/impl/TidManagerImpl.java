/*
 * Tracks TidInfo entries in two static maps keyed by tid, shared across all instances. addTemp
 * stages entries, and changeTemp moves them into the main map, overwriting equal keys. receipt
 * sends one request for each main-map entry that needs a receipt or an ack and removes it after a
 * successful send. Entries whose send throws stay in the map for a later receipt call, and clear
 * empties both maps.
 */
package com.drarezo.im.impl;

import com.drarezo.im.api.manager.TidManager;
import com.drarezo.im.model.TidInfo;
import com.drarezo.im.network.ImRequest;

import app.im.manager.ChatManagerAccessor;
import app.im.manager.LogManagerAccessor;

import java.util.concurrent.ConcurrentHashMap;

public class TidManagerImpl implements TidManager {
    /**
     * A later TidInfo with the same tid replaces the earlier one.
     */
    public static final ConcurrentHashMap<Integer, TidInfo> tidMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Integer, TidInfo> tempTidMap = new ConcurrentHashMap<>();

    @Override
    public void add(TidInfo tid) {
        if (tid != null) {
            tidMap.put(tid.getTid(), tid);
        }
    }

    @Override
    public void addTemp(TidInfo tid) {
        if (tid != null) {
            tempTidMap.put(tid.getTid(), tid);
        }
    }

    @Override
    public void changeTemp() {
        if (!tempTidMap.isEmpty()) {
            tidMap.putAll(tempTidMap);
            tempTidMap.clear();
        }
    }

    @Override
    public void clear() {
        if (!tidMap.isEmpty()) {
            tidMap.clear();
        }
        if (!tempTidMap.isEmpty()) {
            tempTidMap.clear();
        }
    }

    /**
     * 即将登出或网络断开前,反馈消息回执tids,若回执不成功,只能等下次登陆请求回执
     */
    @Override
    public void receipt() {
        // 发送回执
        if (!tidMap.isEmpty()) {
            // ConcurrentHashMap's key iterator tolerates the removal inside the loop without
            // throwing.
            for (Integer key : tidMap.keySet()) {
                TidInfo tid = tidMap.get(key);
                if (tid != null && (tid.needsReceipt() || tid.needsAck())) {
                    try {
                        ChatManagerAccessor.getChatManager().sendBytes(ImRequest.prepareTids(tid));
                        tidMap.remove(key);
                    } catch (Exception e) {
                        LogManagerAccessor.getLogManager().e(e.getMessage());
                    } finally {
                        // Logs the entry whether or not the send succeeded.
                        LogManagerAccessor.getLogManager().d(tid.toString());
                    }
                }
            }
        }
    }
}
