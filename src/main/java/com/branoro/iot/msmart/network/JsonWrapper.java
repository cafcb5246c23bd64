/*
 * Wraps an org.json JSONObject for building bodies (ApiClient.createBody returns one) and for
 * reading values, with writes gated by the enabled flag. The no-argument constructor makes a
 * writable empty object, wrapping an existing object gives a read-only view unless the flag is
 * passed, and child wrappers from getObject and getObjects inherit the parent's flag. Every put
 * method returns this for chaining, does nothing when writes are disabled, and prints and swallows
 * JSONException instead of throwing it.
 */
package com.branoro.iot.msmart.network;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonWrapper {

    /**
     * Readers check this for null, but writers call put on it directly, so it must be non-null for
     * any write.
     */
    public JSONObject json;

    /**
     * When false, every put returns at once and leaves the object as is; it is volatile, so a
     * change made on one thread is seen by the others.
     */
    public volatile boolean enabled;

    public JsonWrapper() {
        this(new JSONObject(), true);
    }

    /**
     * Stores the given object itself, so reads see later changes made to it elsewhere, and writes
     * are off.
     */
    public JsonWrapper(JSONObject json) {
        this(json, false);
    }

    public JsonWrapper(JSONObject json, boolean isOverWrite) {
        this.json = json;
        this.enabled = isOverWrite;
    }


    /**
     * Returns null when the key is absent or its value is not a JSON object.
     */
    private JsonWrapper getObject(String key) {
        if (json == null || !json.has(key)) {
            return null;
        }
        try {
            return new JsonWrapper(json.getJSONObject(key), this.enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    private JsonWrapper putObject(String name, JsonWrapper obj) {
        if (!enabled) {
            return this;
        }
        try {
            json.put(name, obj.json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }


    /**
     * Appends each wrapper's object to the array already stored under the key, so two existing
     * elements plus a list of three gives five; a missing key, or one holding a non-array value,
     * starts a new array that replaces it.
     */
    private JsonWrapper putObjects(String key, List<JsonWrapper> list) {
        if (!enabled) {
            return this;
        }
        try {
            JSONArray array = null;
            if (json.has(key)) {
                try {
                    array = json.getJSONArray(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            array = array == null ? new JSONArray() : array;
            for (JsonWrapper wrapper : list) {
                array.put(wrapper.json);
            }
            json.put(key, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    private JsonWrapper putArray(String key, JSONArray array) {
        if (!enabled) {
            return this;
        }
        try {
            json.put(key, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    private JsonWrapper putJsonObject(String key, JSONObject jsonObject) {
        if (!enabled) {
            return this;
        }
        try {
            json.put(key, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }


    /**
     * Same merge as putObjects but for strings; with no strings and an absent key it still stores
     * an empty array.
     */
    private JsonWrapper putStrings(String key, String... strings) {
        if (!enabled) {
            return this;
        }
        try {
            JSONArray array = null;
            if (json.has(key)) {
                try {
                    array = json.getJSONArray(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            array = array == null ? new JSONArray() : array;
            for (String string : strings) {
                array.put(string);
            }
            json.put(key, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Single-element form of putObjects.
     */
    private JsonWrapper appendObject(String key, JsonWrapper value) {
        if (!enabled) {
            return this;
        }
        try {
            JSONArray array = null;
            if (json.has(key)) {
                try {
                    array = json.getJSONArray(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            array = array == null ? new JSONArray() : array;
            array.put(value.json);
            json.put(key, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }


    /**
     * Wraps each element in a child carrying this wrapper's flag; returns null rather than a
     * partial list if the key is absent, is not an array, or any element is not an object.
     */
    private List<JsonWrapper> getObjects(String key) {
        if (json == null || !json.has(key)) {
            return null;
        }
        try {
            JSONArray array = json.getJSONArray(key);
            List<JsonWrapper> list = new ArrayList<JsonWrapper>();
            for (int index = 0; index < array.length(); index++) {
                list.add(new JsonWrapper(array.getJSONObject(index), this.enabled));
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final JsonWrapper putInt(String key, int value) {
        if (!enabled) {
            return this;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }


    public final JsonWrapper putString(String key, String value) {
        if (!enabled) {
            return this;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public final JsonWrapper putBoolean(String key, boolean value) {
        if (!enabled) {
            return this;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public final JSONObject getJson() {
        return json;
    }

    /**
     * Returns defValue when the key is missing or getString throws.
     */
    public final String getString(String key, String defValue) {
        if (json == null || !json.has(key)) {
            return defValue;
        }
        try {
            return json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defValue;
    }

    @Override
    public String toString() {
        // Returns null, not the text "null", when there is no wrapped object.
        if (json != null) {
            return json.toString();
        }
        return null;
    }
}
