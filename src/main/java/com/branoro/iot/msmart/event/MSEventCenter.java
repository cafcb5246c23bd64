/*
 * Process-wide event bus: listeners register on the INSTANCE singleton, and dispatchSDKEvent hands
 * each event to the cache thread pool as an MSEventDispatchTask, returning before any listener
 * runs.
 */
package com.branoro.iot.msmart.event;

import com.branoro.iot.msmart.common.ThreadPools;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MSEventCenter {
    public static final MSEventCenter INSTANCE = new MSEventCenter();

    /**
     * A copy-on-write set, so registering or removing listeners while a task iterates leaves that
     * iteration undisturbed, and adding the same listener twice keeps one entry.
     */
    public final Set<MSEventListener> mEventListenerSet = new CopyOnWriteArraySet<>();

    public static MSEventCenter getInstance() {
        return INSTANCE;
    }

    /**
     * 分发事件消息
     *
     * @param event 事件消息
     */
    public void dispatchSDKEvent(final MSEvent event) {
        //所有事件都在线程池中通知
        ThreadPools.getCachePool().submit(new MSEventDispatchTask(this, event));
    }

    /**
     * 注册事件报文监听器
     *
     * @param listener 监听器
     */
    public void registerSDKEvent(MSEventListener listener) {
        if (null != listener){
            mEventListenerSet.add(listener);
        }
    }

    /**
     * 取消事件监听器
     *
     * @param listener 监听器
     */
    public void unRegisterSDKEvent(MSEventListener listener) {
        if (null != listener){
            mEventListenerSet.remove(listener);
        }
    }
}
