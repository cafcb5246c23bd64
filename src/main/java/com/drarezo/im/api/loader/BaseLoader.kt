package com.drarezo.im.api.loader

import com.drarezo.im.api.type.SessionFilterType

/** How a SessionLoader gets its sessions: straight from the database or through a cursor loader. */
interface BaseLoader {
    fun load()

    fun load(filterType: SessionFilterType)

    fun release()
}
