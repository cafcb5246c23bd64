/*
 * Keeps the user's sticky session ids in step with the server cache. Pending additions and
 * removals are kept as two string sets in MMKV preferences. They are merged into the CacheInfo
 * from the setting manager and pushed by syncCacheInfo, which clears them only after a successful
 * push. updateSticky records a change and either pushes or saves it, and autoSyncSticky pushes
 * pending changes on a background scheduler. onCacheResponse replaces the local cache with a
 * server copy that is not older and notifies listeners of the difference.
 */
package com.drarezo.im.core;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.drarezo.im.api.exception.ImResponseException;
import com.drarezo.im.api.listener.ImSetCacheListener;
import com.drarezo.im.api.manager.MmkvManager;
import com.drarezo.im.api.model.CacheInfo;
import com.drarezo.im.api.model.DiffCacheInfo;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.network.ImResponse;
import com.drarezo.util.McPreferences;

import app.im.manager.AndroidManagerAccessor;
import app.im.manager.LogManagerAccessor;
import app.im.manager.SessionManagerAccessor;
import app.im.manager.SettingManagerAccessor;

import io.reactivex.Observable;

import java.util.HashSet;
import java.util.Set;

public class ImSetCache {
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    public static ImSetCache instance;

    public static ImSetCache getInstance(){
        if(instance == null){
            instance = new ImSetCache();
        }
        return instance;
    }

    /**
     * Merges the pending sets into the stored CacheInfo. Removals are applied before additions, so
     * an id present in both sets ends up sticky. A missing stickySids set is created only when
     * there is something to add.
     */
    private CacheInfo syncSticky() {
        MmkvManager mmkvManager = MmkvManager.Companion.get();
        SharedPreferences mmkv = mmkvManager.myMmkv();

        Set<String> stickyTopAdd = mmkv.getStringSet("user_sticky_top_add", new HashSet<>());
        Set<String> stickyTopRemove = mmkv.getStringSet("user_sticky_top_remove", new HashSet<>());

        CacheInfo cacheInfo = SettingManagerAccessor.getSettingManager().getCacheInfo();
        if(stickyTopAdd != null && stickyTopRemove != null){
            if(!stickyTopAdd.isEmpty() && cacheInfo.getStickySids() == null){
                cacheInfo.setStickySids(new HashSet<>());
            }
            if (cacheInfo.getStickySids() != null) {
                cacheInfo.getStickySids().removeAll(stickyTopRemove);
                cacheInfo.getStickySids().addAll(stickyTopAdd);
            }
        }

        return cacheInfo;
    }

    /**
     * Pushes cacheInfo through the setting manager and then deletes the pending sets. If syncCache
     * throws, the clear is skipped, so the pending changes stay for a later retry.
     */
    private void syncCacheInfo(CacheInfo cacheInfo) throws ImResponseException {
        LogManagerAccessor.getLogManager().v("syncCache");
        SettingManagerAccessor.getSettingManager().syncCache(cacheInfo);
        clearStickyPrefs();
    }

    /**
     * Does nothing without network; otherwise the work runs on the io scheduler and errors are
     * only logged. When the cache has no sticky set and no pending keys exist, the locally sticky
     * sessions are uploaded once as the initial set, unless there are none. Otherwise a push
     * happens only if either pending set has entries.
     */
    public void autoSyncSticky() {
        LogManagerAccessor.getLogManager().v("autoSyncStickyCache");

        if (AndroidManagerAccessor.getAndroidManager().networkAvailable()) {
            Observable.fromCallable(() -> {
                MmkvManager mmkvManager = MmkvManager.Companion.get();
                SharedPreferences mmkv = mmkvManager.myMmkv();
                CacheInfo cacheInfo = SettingManagerAccessor.getSettingManager().getCacheInfo();

                if (cacheInfo.getStickySids() == null && !mmkv.contains("user_sticky_top_add") && !mmkv.contains("user_sticky_top_remove")) {
                    // sync local sticky to server
                    cacheInfo.setStickySids(new HashSet<>());

                    for (IMSession session : SessionManagerAccessor.getSessionManager().querySticky()) {
                        cacheInfo.getStickySids().add(session.getSid());
                    }

                    if(!cacheInfo.getStickySids().isEmpty()){
                        syncCacheInfo(cacheInfo);
                    }
                } else {
                    Set<String> stickyTopAdd = mmkv.getStringSet("user_sticky_top_add", null);
                    Set<String> stickyTopRemove = mmkv.getStringSet("user_sticky_top_remove", null);

                    if((stickyTopAdd != null && !stickyTopAdd.isEmpty()) || (stickyTopRemove != null && !stickyTopRemove.isEmpty())){
                        cacheInfo = syncSticky();
                        syncCacheInfo(cacheInfo);
                    }
                }

                return cacheInfo;
            })
                    .subscribeOn(AndroidManagerAccessor.getAndroidManager().io())
                    .doOnError(throwable -> {
                        LogManagerAccessor.getLogManager().e(throwable);
                    })
                    .subscribe();
        }
    }

    /**
     * Runs after each successful push so the same changes are not sent again.
     */
    public void clearStickyPrefs() {
        MmkvManager mmkvManager = MmkvManager.Companion.get();
        McPreferences mmkv = mmkvManager.myMmkv();

        mmkv.remove("user_sticky_top_add");
        mmkv.remove("user_sticky_top_remove");
    }

    /**
     * Ignores failed responses. The server copy wins when either timestamp is missing or the
     * server timestamp is equal or newer. The diff is computed against the old local cache before
     * saving, so listeners receive what changed. An older server copy is dropped without notifying
     * anyone.
     */
    public void onCacheResponse(ImResponse response){
        if (response.isSuccess()) {
            LogManagerAccessor.getLogManager().v("CacheInfo:" + response.getData().toString());
            Gson gson = new Gson();
            CacheInfo remoteCache = gson.fromJson(response.getData(), CacheInfo.class);
            CacheInfo localCache = SettingManagerAccessor.getSettingManager().getCacheInfo();
            if (localCache.getTimestamp() == null || remoteCache.getTimestamp() == null || remoteCache.getTimestamp() >= localCache.getTimestamp()) {
                DiffCacheInfo diff = SettingManagerAccessor.getSettingManager().diffCache(localCache, remoteCache);
                SettingManagerAccessor.getSettingManager().saveCacheInfo(remoteCache);
                ImListeners.newBuilder()
                        .getListeners(ImSetCacheListener.class)
                        .getInstance()
                        .register(listener -> listener.onResult(diff));
            }
        }
    }

    /**
     * Records one toggle for sid. Moving the sid from one pending set to the other keeps the two
     * sets disjoint, and the change is applied to the CacheInfo at once. With network the cache is
     * pushed, and a failure is only logged while the pending sets remain. Offline the cache is
     * only saved locally until autoSyncSticky pushes it.
     */
    public void updateSticky(String sid, boolean on){
        CacheInfo cacheInfo = SettingManagerAccessor.getSettingManager().getCacheInfo();
        MmkvManager mmkvManager = MmkvManager.Companion.get();
        McPreferences mmkv = mmkvManager.myMmkv();
        Set<String> stickyTopAdd = mmkv.getStringSet("user_sticky_top_add", new HashSet<>());
        Set<String> stickyTopRemove = mmkv.getStringSet("user_sticky_top_remove", new HashSet<>());

        if(stickyTopAdd != null && stickyTopRemove != null){
            if(on){
                stickyTopAdd.add(sid);
                stickyTopRemove.remove(sid);
            }else{
                stickyTopAdd.remove(sid);
                stickyTopRemove.add(sid);
            }

            mmkv.putStringSet("user_sticky_top_add", stickyTopAdd);
            mmkv.putStringSet("user_sticky_top_remove", stickyTopRemove);

            if(!stickyTopAdd.isEmpty() && cacheInfo.getStickySids() == null){
                cacheInfo.setStickySids(new HashSet<>());
            }

            if (cacheInfo.getStickySids() != null) {
                cacheInfo.getStickySids().removeAll(stickyTopRemove);
                cacheInfo.getStickySids().addAll(stickyTopAdd);
            }
        }

        if(AndroidManagerAccessor.getAndroidManager().networkAvailable()){
            try {
                syncCacheInfo(cacheInfo);
            } catch (ImResponseException e) {
                LogManagerAccessor.getLogManager().e((Throwable) e);
            }
        }else{
            SettingManagerAccessor.getSettingManager().saveCacheInfo(cacheInfo);
        }
    }
}
