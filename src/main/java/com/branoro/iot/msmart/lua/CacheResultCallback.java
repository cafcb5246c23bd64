/*
 * Wraps another MSDataCallback so that a successful result, a LuaManager.CachedLua, is stored in
 * the manager's cache under the given key before being forwarded; errors pass straight through and
 * are not cached.
 */
package com.branoro.iot.msmart.lua;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class CacheResultCallback implements MSDataCallback {
    public MSDataCallback callback;
    public String key;
    public LuaManager manager;

    public CacheResultCallback(LuaManager manager, String key, MSDataCallback callback) {
        this.manager = manager;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void onComplete(Object retObj) {
        LuaManager.CachedLua cachedLua = (LuaManager.CachedLua) retObj;
        // Because the entry is stored before forwarding, the downstream callback can already find
        // it in the cache.
        LuaManager.getCache(manager).put(key, cachedLua);
        callback.onComplete(cachedLua);
    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        callback.onError(errorMessage);
    }

}
