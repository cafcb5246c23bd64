/*
 * Keeps the latest known state values of one device, keyed by name, in a ConcurrentHashMap that
 * several threads may read and update. updateWithMap merges new values in, and the typed
 * getDeviceState overloads read one value back with a fallback default. getStateMap and
 * getDeviceStateKeySet expose the whole map. deviceID and type are fixed at construction, while
 * latestUpdateTime and extras are plain mutable fields that no method here updates automatically.
 */
package com.branoro.iot.msmart.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备状态
 *
 */
public final class MSDeviceState implements Serializable {
    /**
     * 维护的状态容器
     */
    public final ConcurrentHashMap states;
    /**
     * 状态对应的设备ID
     */
    public final String deviceID;
    /**
     * 状态对应的设备type
     */
    public final String type;
    /**
     * 状态最新更新时间戳，默认为0
     */
    public long latestUpdateTime = 0;
    /**
     * 预留扩展字段
     */
    public Object extras;

    /**
     * Starts with an empty state map and a latestUpdateTime of 0.
     */
    public MSDeviceState(String deviceID, String type) {
        this.deviceID = deviceID;
        this.type = type;
        states = new ConcurrentHashMap();
    }

    /**
     * 是否存在该设备状态
     *
     * @param key 设备状态key
     * @return true 该设备包含该状态值
     */
    public final boolean containState(String key) {
        // ConcurrentHashMap rejects null keys, so a null key throws NullPointerException here,
        // whereas getDeviceState screens out null and empty keys first.
        return this.states.containsKey(key);
    }

    /**
     * 获取状态对应的设备ID
     *
     * @return 设备ID
     */
    public final String getDeviceID() {
        return deviceID;
    }

    /**
     * 查询字节类型的状态数据值
     *
     * @param key          设备状态key
     * @param defaultValue 默认值
     * @return 状态值
     */
    public final byte getDeviceState(String key, byte defaultValue) {
        // Every numeric and boolean overload follows the same steps. A null or empty key, or a
        // missing entry, gives the default. The value is re-read with get and checked for null
        // because another thread may remove it between containsKey and get. Otherwise the Object
        // is cast and unboxed. The cast needs the exact boxed type: an Integer stored under a key
        // read here as a byte throws ClassCastException rather than converting.
        byte state = defaultValue;
        if (!TextUtils.isEmpty(key) && states.containsKey(key)) {
            Object object = states.get(key);
            if (object == null) {
                return state;
            }
            state = (byte) object;
        }
        return state;
    }

    /**
     * 查询双精度类型的状态数据值
     *
     * @param key          设备状态key
     * @param defaultValue 默认值
     * @return 状态值
     */
    public final double getDeviceState(String key, double defaultValue) {
        double state = defaultValue;
        if (!TextUtils.isEmpty(key) && states.containsKey(key)) {
            Object object = states.get(key);
            if (object == null) {
                return state;
            }
            state = (double) object;
        }
        return state;
    }

    /**
     * 查询浮点类型的状态数据值
     *
     * @param key          设备状态key
     * @param defaultValue 默认值
     * @return 状态值
     */
    public final float getDeviceState(String key, float defaultValue) {
        float state = defaultValue;
        if (!TextUtils.isEmpty(key) && states.containsKey(key)) {
            Object object = states.get(key);
            if (object == null) {
                return state;
            }
            state = (float) object;
        }
        return state;
    }

    /**
     * 查询整型的状态数据值
     *
     * @param key          设备状态key
     * @param defaultValue 默认值
     * @return 状态值
     */
    public final int getDeviceState(String key, int defaultValue) {
        int state = defaultValue;
        if (!TextUtils.isEmpty(key) && states.containsKey(key)) {
            Object object = states.get(key);
            if (object == null) {
                return state;
            }
            state = (int) object;
        }
        return state;
    }

    /**
     * 查询长整型的状态数据值
     *
     * @param key          设备状态key
     * @param defaultValue 默认值
     * @return 状态值
     */
    public final long getDeviceState(String key, long defaultValue) {
        long state = defaultValue;
        if (!TextUtils.isEmpty(key) && states.containsKey(key)) {
            Object object = states.get(key);
            if (object == null) {
                return state;
            }
            state = (long) object;
        }
        return state;
    }

    /**
     * 查询字符串类型的状态数据值
     *
     * @param key          设备状态key
     * @param defaultValue 默认值
     * @return 状态值
     */
    public final String getDeviceState(String key, String defaultValue) {
        // Unlike the numeric overloads, this one accepts any stored type by calling toString, so a
        // stored Integer 5 returns "5".
        String state = defaultValue;
        if (!TextUtils.isEmpty(key) && states.containsKey(key)) {
            Object object = states.get(key);
            if (object == null) {
                return state;
            }
            state = object.toString();
        }
        return state;
    }

    /**
     * 查询短整型的状态数据值
     *
     * @param key          设备状态key
     * @param defaultValue 默认值
     * @return 状态值
     */
    public final short getDeviceState(String key, short defaultValue) {
        short state = defaultValue;
        if (!TextUtils.isEmpty(key) && states.containsKey(key)) {
            Object object = states.get(key);
            if (object == null) {
                return state;
            }
            state = (short) object;
        }
        return state;
    }

    /**
     * 查询布尔类型的状态数据值
     *
     * @param key          设备状态key
     * @param defaultValue 默认值
     * @return 状态值
     */
    public final boolean getDeviceState(String key, boolean defaultValue) {
        boolean state = defaultValue;
        if (!TextUtils.isEmpty(key) && states.containsKey(key)) {
            Object object = states.get(key);
            if (object == null) {
                return state;
            }
            state = (boolean) object;
        }
        return state;
    }

    /**
     * 获取当前数据包中存在定义的状态类型
     *
     * @return 状态值的Key集合
     */
    public final Set<String> getDeviceStateKeySet() {
        // Returns the map's live key view, not a copy. Keys added later by updateWithMap appear in
        // it, and removing a key from the set removes that state.
        return ((AbstractMap) states).keySet();
    }

    /**
     * 获取预留扩展字段
     *
     * @return 预留扩展字段
     */
    public final Object getExtras() {
        return extras;
    }

    /**
     * 获取最近状态更新时间
     *
     * @return 最近状态更新时间
     */
    public final long getLatestUpdateTime() {
        return latestUpdateTime;
    }

    /**
     * 获取状态数据的Map
     *
     * @return 当前数据包中状态的Key-Value Map
     */
    public final Map getStateMap() {
        // Copies into a new HashMap so callers get a snapshot; later updates are not reflected,
        // and changes to the result do not touch states.
        final Map result = new HashMap();
        result.putAll(states);
        return result;
    }

    /**
     * 设置预留扩展字段
     *
     * @param extras 预留扩展字段
     */
    public final void setExtras(Object extras) {
        this.extras = extras;
    }

    /**
     * 设置最近状态更新时间
     *
     * @param latestUpdateTime 最近状态更新时间
     */
    public final void setLatestUpdateTime(long latestUpdateTime) {
        this.latestUpdateTime = latestUpdateTime;
    }

    /**
     * 根据产生的数据Map，更新状态数据
     *
     * @param stateMap 状态数据Map
     */
    public final void updateWithMap(Map<String, Object> stateMap) {
        // Merges rather than replaces: keys absent from stateMap keep their old values, and a null
        // map is ignored. Null values are skipped because ConcurrentHashMap cannot hold them.
        // latestUpdateTime is not changed here, so callers set it themselves with
        // setLatestUpdateTime.
        if (stateMap != null) {
            for (String key : stateMap.keySet()) {
                Object object = stateMap.get(key);
                if (object != null) {
                    states.put(key, object);
                }
            }
        }
    }
}
