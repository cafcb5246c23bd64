package com.drarezo.im.api.loader

import app.im.database.ImUserHelperAccess
import com.drarezo.im.api.model.IMSession
import com.drarezo.im.api.type.SessionFilterType
import com.drarezo.im.api.type.SidType
import com.j256.ormlite.stmt.PreparedQuery

/** The session list query: shown sessions of an aid type, sticky first, newest first. */
object SessionQuery {
    @JvmStatic
    fun createQuery(filterType: SessionFilterType, aidType: Int): PreparedQuery<IMSession> {
        val builder = ImUserHelperAccess.getUserHelper().sessionDao.queryBuilder()
        val where = builder.where()
        where.eq("isShown", true).and().eq("aid_type", aidType)
        when (filterType) {
            SessionFilterType.UNREAD -> where.and().gt("unread", 0)
            SessionFilterType.GROUP -> where.and().eq("sidType", SidType.GROUPCHAT.ordinal)
            SessionFilterType.SERVICE_NO -> where.and().eq("sidType", SidType.SERVICE_NO.ordinal)
            SessionFilterType.ALL -> {
            }
        }
        builder.orderBy("isTop", false).orderBy("last", false)
        return builder.prepare()
    }

    /** Reads the latest message stored with the session. */
    @JvmStatic
    fun decorate(session: IMSession): IMSession {
        session.serial()
        return session
    }
}
