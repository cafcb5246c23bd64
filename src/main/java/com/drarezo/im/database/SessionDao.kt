/*
 * Room queries on the Session table: every row, or the row matching a sid.
 */
package com.drarezo.im.database

import androidx.room.Dao
import androidx.room.Query
import com.drarezo.im.api.model.Session

@Dao
interface SessionDao {
    @Query("SELECT * FROM Session")
    fun queryAll(): List<Session>


    @Query("SELECT * FROM Session WHERE sid = :sid")
    fun findBySid(sid: String): Session
}
