/*
 * Pooled timer for a range event: obtain stamps the start time, and each addTime appends the
 * milliseconds elapsed since that stamp to data. params collects extra fields from JSON, mainType
 * and subType label the range, and recycle resets everything before returning the object to a
 * shared deque.
 */
package com.branoro.agent.agent_log.model;

import com.branoro.agent.common.listeners.RecycleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.json.JSONObject;

public class EventRange extends RecycleData {
    public static final ConcurrentLinkedDeque<EventRange> CACHE = new ConcurrentLinkedDeque<>();
    public static final int MAX_SIZE = 5;
    public long time = 0L;
    public final ArrayList<Long> data = new ArrayList<>();
    public HashMap<String, Object> params = null;
    public String mainType = "";
    public String subType = "";

    public static EventRange obtain() {
        EventRange range = CACHE.pollLast();
        if (range == null) {
            range = new EventRange();
        }
        // Set on every obtain, including for reused objects, because clean zeroes it.
        range.time = System.currentTimeMillis();
        return range;
    }

    /**
     * Copies each non-null value from the JSON object; a null argument changes nothing, and params
     * is created on first use.
     */
    public void addParams(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.opt(key);
            if (value != null) {
                this.params.put(key, value);
            }
        }
    }

    public void addTime() {
        long current = System.currentTimeMillis();
        // Elapsed time since obtain: an object obtained at 1000 and called at 1250 appends 250.
        // The stamp is never reset, so later entries keep growing.
        this.data.add(current - time);
    }

    public void clean() {
        time = 0L;
        this.data.clear();
        // Leaves params as an empty map, so a pooled object returns a non-null map while a newly
        // built one returns null until addParams runs.
        if (this.params == null) {
            this.params = new HashMap<>();
        } else {
            this.params.clear();
        }
        mainType = "";
        subType = "";
    }

    public ArrayList<Long> getData() {
        return data;
    }

    /**
     * Records a new sample as a side effect and returns it, so each call adds one entry to data.
     */
    public long getElapsedTime() {
        addTime();
        return this.data.get(this.data.size() - 1);
    }

    public String getMainType() {
        return mainType;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public String getSubType() {
        return subType;
    }

    @Override
    public void recycle() {
        super.recycle();
        if (CACHE.size() > MAX_SIZE) {
            // do nothing.
            return;
        }
        clean();
        CACHE.addFirst(this);
    }

    public void setMainType(String mainType) {
        this.mainType = mainType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }
}
