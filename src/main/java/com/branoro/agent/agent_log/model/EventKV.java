/*
 * Pooled accumulator for a named integer event: setValue folds each value into count, last, max,
 * min and sum, and the convert methods copy those totals out and recycle the object. obtain takes
 * an object from the tail of a shared deque, and recycle puts cleaned objects at the head.
 */
package com.branoro.agent.agent_log.model;

import com.branoro.agent.common.data.TYPE;
import com.branoro.agent.common.listeners.RecycleData;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

public class EventKV extends RecycleData {
    public static final ConcurrentLinkedDeque<EventKV> CACHE = new ConcurrentLinkedDeque<>();
    /**
     * The check in recycle is strict, so the pool can hold MAX_SIZE + 1 objects, which is 11.
     */
    public static final int MAX_SIZE = 10;
    public int count = 0;
    public String keyname = null;
    public int last = 0;
    public int max = 0;
    public int min = 0;
    public int sum = 0;

    public static EventKV obtain() {
        EventKV info = CACHE.pollLast();
        return info == null ? new EventKV() : info;
    }

    public void clean() {
        count = 0;
        keyname = null;
        last = 0;
        max = 0;
        min = 0;
        sum = 0;
    }

    /**
     * After this call the object has been recycled, so the caller must not use it again.
     */
    public ReportData convertTrackDataAndRecycle() {
        ReportData data = ReportData.obtain();
        data.setSmalltype(TYPE.app_kv);
        data.setStepname(keyname);
        data.addParams("count", Integer.valueOf(count));
        data.addParams("keyname", keyname);
        data.addParams("last", Integer.valueOf(last));
        data.addParams("max", Integer.valueOf(max));
        data.addParams("min", Integer.valueOf(min));
        data.addParams("sum", Integer.valueOf(sum));
        recycle();
        return data;
    }

    public HashMap<String, Object> getHashMapDataAndRecycle() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("count", count);
        map.put("keyname", keyname);
        map.put("last", last);
        map.put("max", max);
        map.put("min", min);
        map.put("sum", sum);
        recycle();
        return map;
    }

    @Override
    public void recycle() {
        super.recycle();
        // When the pool is already over MAX_SIZE, the object is neither cleaned nor kept.
        if (CACHE.size() > MAX_SIZE) {
            // do nothing.
            return;
        }
        clean();
        CACHE.addFirst(this);
    }

    public void setKeyName(String keyname) {
        this.keyname = keyname;
    }

    /**
     * The first value sets every statistic, and later values update them; for example, 5, 2, 9
     * gives count 3, last 9, max 9, min 2, sum 14. sum is an int, so very large totals can
     * overflow.
     */
    public void setValue(int value) {
        count++;
        if (count == 1) {
            last = value;
            max = value;
            min = value;
            sum = value;
        } else {
            last = value;
            max = Math.max(max, value);
            min = Math.min(min, value);
            sum += value;
        }
    }
}
