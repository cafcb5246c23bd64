/*
 * Hands out McPreferences stores by name: mmkv and myMmkv both use defaultName, with only mmkv
 * also passing packageName, while mmkv4NonTrace keeps its data under a separate name.
 * importSharedPreferences copies the private SharedPreferences file named after the package into
 * the mmkv() store.
 */
package com.drarezo.im.impl

import android.content.Context
import app.im.manager.AndroidManagerAccessor
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.manager.MmkvManager
import com.drarezo.util.McPreferences

class MmkvManagerImpl : MmkvManager {
    companion object {
        var defaultName: String = "IM_SDK"
        /**
         * Read when the class is first used, so AndroidManagerAccessor must already be able to
         * supply the package name by then.
         */
        var packageName : String = AndroidManagerAccessor.getAndroidManager().packageName()
        // 阅后即焚
        var nonTraceName: String = "IM_SDK_NON_TRACE"

    }

    override fun mmkv(): McPreferences {
       return McPreferences.newInstance(defaultName, 2, packageName)
    }

    override fun myMmkv(): McPreferences {
        return McPreferences.newInstance(defaultName, 2)
    }

    override fun importSharedPreferences() {
        mmkv().importFromSharedPreferences(MIMClient.getContext().getSharedPreferences(packageName, Context.MODE_PRIVATE))
    }

    // 专门用来做阅后即焚
    override fun mmkv4NonTrace(): McPreferences {
        return McPreferences.newInstance(nonTraceName, 2, packageName)

    }
}
