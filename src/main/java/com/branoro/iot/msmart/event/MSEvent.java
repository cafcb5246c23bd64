/*
 * An event carries an unchangeable code and message plus an optional, replaceable Bundle of extra
 * data, built through one of three constructors.
 */
package com.branoro.iot.msmart.event;

import android.os.Bundle;

public class MSEvent {
    public final int eventCode;
    public final String eventMessage;
    public Bundle extraData;

    public MSEvent(int eventCode, String eventMessage) {
        this.eventCode = eventCode;
        this.eventMessage = eventMessage;
    }

    /**
     * The Bundle is stored as given, so later changes the caller makes to it show up in this
     * event.
     */
    public MSEvent(int eventCode, String eventMessage, Bundle extraData) {
        this.eventCode = eventCode;
        this.eventMessage = eventMessage;
        this.extraData = extraData;
    }

    public MSEvent(int eventCode, String eventMessage, String... extraData) {
        this.eventCode = eventCode;
        this.eventMessage = eventMessage;
        // With null or fewer than two strings, extraData stays null; otherwise each string except
        // the last becomes the key for the string after it, so ("k", "v") gives one entry, k=v.
        if (extraData != null && extraData.length > 1) {
            this.extraData = new Bundle();
            for (int i = 1; i < extraData.length; i ++) {
                this.extraData.putString(extraData[i - 1], extraData[i]);
            }
        }
    }

    /**
     * 获取事件码
     *
     * @return 事件码
     */
    public int getEventCode() {
        return eventCode;
    }

    /**
     * 获取事件消息
     *
     * @return 事件消息
     */
    public String getEventMessage() {
        return eventMessage;
    }

    /**
     * 获取扩展数据
     *
     * @return 扩展数据
     */
    public Bundle getExtraData() {
        return extraData;
    }

    /**
     * 设置扩展数据
     *
     * @param extraData 扩展数据
     */
    public void setExtraData(Bundle extraData) {
        this.extraData = extraData;
    }
}
