/*
 * Connects ContentObserver and ORMLite's DaoObserver so that both kinds of change notification
 * reach the no-argument onChange, which subclasses override.
 */
package com.drarezo.im.model

import android.database.ContentObserver
import android.os.Handler
import com.j256.ormlite.dao.Dao

open class MemberObserver(handler: Handler) : ContentObserver(handler), Dao.DaoObserver {
    override fun onChange() {

    }
    override fun onChange(selfChange: Boolean) {
        onChange()
    }
}
