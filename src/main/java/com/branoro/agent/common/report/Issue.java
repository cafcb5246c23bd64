/*
 * Mutable report record that flows from plugins to reporting, reused through a static pool. obtain
 * takes an Issue from the tail of a concurrent deque or allocates a new one. recycle clears the
 * fields and pushes the Issue onto the head, so the least recently recycled instance is handed out
 * first. A caller must not touch an Issue after recycling it, because a later obtain may hand the
 * same object to someone else.
 */
package com.branoro.agent.common.report;

import android.text.TextUtils;

import com.branoro.agent.common.data.LEVEL;
import com.branoro.agent.common.data.TYPE;
import com.branoro.agent.common.listeners.RecycleData;
import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.plugin.Plugin;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.json.JSONException;
import org.json.JSONObject;

public class Issue extends RecycleData {

    public final String TAG = "Agent.Issue";

    public TYPE type = null;
    public String showName = null;
    public LEVEL level = LEVEL.info;
    public Long time = null;
    public JSONObject params ;
    public Plugin plugin = null;
    public Object ext = null;
    //缓存池size
    public static final int MAX_SIZE = 20;
    //利用线程安全队列缓存
    public static final ConcurrentLinkedDeque<Issue> CACHE = new ConcurrentLinkedDeque<>();

    /**
     * The pool may be empty, so this returns either a cleared recycled instance or a fresh one
     * with empty params.
     */
    public static Issue obtain() {
        Issue issue = CACHE.pollLast();
        return issue != null ? issue : new Issue();
    }

    public Issue() {
        params = new JSONObject();
    }


    /**
     * Empties params in place through the key iterator instead of replacing it. A JSONObject
     * supplied through setParams is therefore cleared for its other holders too.
     */
    private void cleanData() {
        type = null;
        showName = null;
        level = LEVEL.info;
        time = null;
        // params can be null here only after setParams(null).
        if (params==null){
            params = new JSONObject();
        }else{
            Iterator<String> keys = params.keys();
            while (keys.hasNext()){
                keys.next();
                keys.remove();
            }
        }
        plugin = null;
        ext = null;
    }

    @Override
    public void recycle() {
        super.recycle();
        // The check runs before the add, so the pool can reach MAX_SIZE + 1. With 20 pooled, 20 >
        // 20 is false and the instance is added, giving 21. At 21 the instance is dropped
        // uncleared.
        if (CACHE.size() > MAX_SIZE) {
            return;
        }
        cleanData();
        CACHE.addFirst(this);
    }

    public void setLevel(LEVEL level) {
        this.level = level;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    /**
     * Stores the caller's object itself, which cleanData later empties on recycle.
     */
    public void setParams(JSONObject params) {
        this.params = params;
    }

    /**
     * An empty or null key, or a null value, is skipped without notice. A JSONException from put,
     * for example for a NaN or infinite number, is logged and reported, and the key is not added.
     */
    public void addParams(String key, Object value) {
        if (params == null) {
            params = new JSONObject();
        }
        if (!TextUtils.isEmpty(key) && value != null) {
            try {
                params.put(key , value);
            } catch (JSONException e) {
                ApmLog.printErrAndReport(TAG , e , "JSON Exception");
            }
        }
    }

    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }

    public void setExt(Object ext) {
        this.ext = ext;
    }

    public JSONObject getParams() {
        return params;
    }

    public LEVEL getLevel() {
        return level;
    }

    public TYPE getType() {
        return type;
    }

    public Long getTime() {
        return time;
    }

    public String getShowName() {
        return showName;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public Object getExt() {
        return ext;
    }

    @Override
    public String toString() {
        return "Issue{" +
                ", type=" + type +
                ", showName='" + showName + '\'' +
                ", level=" + level +
                ", time=" + time +
                ", params=" + params +
                ", plugin=" + plugin +
                ", ext='" + ext + '\'' +
                '}';
    }
}
