/*
 * Chains RecycleData objects: attachTo makes the target hold this object, and recycle recurses
 * down that link before clearing it.
 */
package com.branoro.agent.common.listeners;

public abstract class RecycleData {
    /**
     * Marked transient so Java serialization skips the link.
     */
    public transient RecycleData attachRecycleData = null;

    /**
     * 关联一个 RecycleData
     * @param toProxyRecycle
     */
    public final void attachTo(RecycleData toProxyRecycle){
        toProxyRecycle.attachRecycleData = this;
    }

    /**
     * 回收 RecycleData
     */
    public void recycle(){
        if(attachRecycleData != null){
            attachRecycleData.recycle();
        }
        attachRecycleData = null;
    }
}
