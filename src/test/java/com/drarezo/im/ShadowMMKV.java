package com.drarezo.im;

import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** MMKV keeps its stores in a native library that cannot load on the JVM: in-memory stores for the tests. */
@Implements(MMKV.class)
public class ShadowMMKV {
    private static final Map<String, Long> HANDLES = new ConcurrentHashMap<>();
    private static final Map<Long, Map<String, Object>> STORES = new ConcurrentHashMap<>();

    @RealObject
    private MMKV real;

    /** Empties every store, as after a fresh install (for a test that a previous test's state must not reach). */
    public static void resetStores() {
        STORES.clear();
    }

    private static MMKV open(String id) {
        String key = id == null ? "default" : id;
        long handle = HANDLES.computeIfAbsent(key, k -> (long) (HANDLES.size() + 1));
        STORES.computeIfAbsent(handle, h -> new ConcurrentHashMap<>());
        return ReflectionHelpers.callConstructor(MMKV.class, ReflectionHelpers.ClassParameter.from(long.class, handle));
    }

    private Map<String, Object> store() {
        long handle = ReflectionHelpers.getField(real, "nativeHandle");
        return STORES.computeIfAbsent(handle, h -> new ConcurrentHashMap<>());
    }

    @Implementation
    protected static String initialize(android.content.Context context) {
        return "memory";
    }

    @Implementation
    protected static MMKV mmkvWithID(String id) {
        return open(id);
    }

    @Implementation
    protected static MMKV mmkvWithID(String id, int mode) {
        return open(id);
    }

    @Implementation
    protected static MMKV mmkvWithID(String id, int mode, String cryptKey) {
        return open(id);
    }

    @Implementation
    protected static MMKV mmkvWithID(String id, String rootPath) {
        return open(id);
    }

    @Implementation
    protected static MMKV defaultMMKV() {
        return open(null);
    }

    @Implementation
    protected static MMKV defaultMMKV(int mode, String cryptKey) {
        return open(null);
    }

    private Object put(String key, Object value) {
        if (value == null) {
            store().remove(key);
        } else {
            store().put(key, value);
        }
        return real;
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String key, T def) {
        Object v = store().get(key);
        return v == null ? def : (T) v;
    }

    @Implementation protected SharedPreferences.Editor putString(String key, String value) { return (SharedPreferences.Editor) put(key, value); }
    @Implementation protected SharedPreferences.Editor putInt(String key, int value) { return (SharedPreferences.Editor) put(key, value); }
    @Implementation protected SharedPreferences.Editor putLong(String key, long value) { return (SharedPreferences.Editor) put(key, value); }
    @Implementation protected SharedPreferences.Editor putFloat(String key, float value) { return (SharedPreferences.Editor) put(key, value); }
    @Implementation protected SharedPreferences.Editor putBoolean(String key, boolean value) { return (SharedPreferences.Editor) put(key, value); }
    @Implementation protected SharedPreferences.Editor putStringSet(String key, Set<String> value) { return (SharedPreferences.Editor) put(key, value == null ? null : new HashSet<>(value)); }
    @Implementation protected SharedPreferences.Editor remove(String key) { return (SharedPreferences.Editor) put(key, null); }
    @Implementation protected SharedPreferences.Editor clear() { store().clear(); return real; }
    @Implementation protected SharedPreferences.Editor edit() { return real; }
    @Implementation protected boolean commit() { return true; }
    @Implementation protected void apply() { }

    @Implementation protected String getString(String key, String def) { return get(key, def); }
    @Implementation protected int getInt(String key, int def) { return get(key, def); }
    @Implementation protected long getLong(String key, long def) { return get(key, def); }
    @Implementation protected float getFloat(String key, float def) { return get(key, def); }
    @Implementation protected boolean getBoolean(String key, boolean def) { return get(key, def); }
    @Implementation protected Set<String> getStringSet(String key, Set<String> def) { return get(key, def); }
    @Implementation protected boolean contains(String key) { return store().containsKey(key); }
    @Implementation protected boolean containsKey(String key) { return store().containsKey(key); }
    @Implementation protected Map<String, ?> getAll() { return new HashMap<>(store()); }
    @Implementation protected String[] allKeys() { return store().keySet().toArray(new String[0]); }
    @Implementation protected long count() { return store().size(); }
    @Implementation protected void clearAll() { store().clear(); }
    @Implementation protected void removeValueForKey(String key) { store().remove(key); }
    @Implementation protected void checkReSetCryptKey(String key) { }
    @Implementation protected String cryptKey() { return null; }
    @Implementation protected String mmapID() { return null; }

    @Implementation protected boolean encode(String key, String value) { put(key, value); return true; }
    @Implementation protected boolean encode(String key, int value) { put(key, value); return true; }
    @Implementation protected boolean encode(String key, long value) { put(key, value); return true; }
    @Implementation protected boolean encode(String key, boolean value) { put(key, value); return true; }
    @Implementation protected boolean encode(String key, float value) { put(key, value); return true; }
    @Implementation protected boolean encode(String key, android.os.Parcelable value) { put(key, value); return true; }
    @Implementation protected String decodeString(String key) { return get(key, null); }
    @Implementation protected String decodeString(String key, String def) { return get(key, def); }
    @Implementation protected int decodeInt(String key, int def) { return get(key, def); }
    @Implementation protected long decodeLong(String key, long def) { return get(key, def); }
    @Implementation protected boolean decodeBool(String key, boolean def) { return get(key, def); }

    @SuppressWarnings("unchecked")
    @Implementation
    protected <T extends android.os.Parcelable> T decodeParcelable(String key, Class<T> type) { return (T) store().get(key); }

    @SuppressWarnings("unchecked")
    @Implementation
    protected <T extends android.os.Parcelable> T decodeParcelable(String key, Class<T> type, T def) {
        Object v = store().get(key);
        return v == null ? def : (T) v;
    }

    @Implementation
    protected int importFromSharedPreferences(SharedPreferences preferences) {
        Map<String, ?> all = preferences.getAll();
        for (Map.Entry<String, ?> e : all.entrySet()) {
            put(e.getKey(), e.getValue());
        }
        return all.size();
    }
}
