/*
 * Tracks non-trace messages by storing, per mid, a JSON record of the mid and its timestamp in a
 * dedicated MMKV store. saveNonTraceEntity writes the record, and getRemainingTime turns it into
 * seconds left in a NON_TRACE_WINDOW_MS window. removeInvalid purges records that report -2.
 * handleRecNonTraceResponse looks up the messages named in a notice and tells each
 * NonTraceMessageListener they were read.
 */
package com.drarezo.im.core

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.drarezo.im.api.listener.NonTraceMessageListener
import com.drarezo.im.api.manager.IMTime
import com.drarezo.im.api.manager.MmkvManager
import com.drarezo.im.api.model.IMMessage
import app.im.manager.LogManagerAccessor
import app.im.manager.MessageManagerAccessor
import org.json.JSONObject

class ImNonTrace {
    data class NonTraceEntity(var mid: String, var time: Long)

    companion object {
        fun init() {
        }

        /** Drops the stored read times whose window has passed. */
        fun removeInvalid() {
            val store = MmkvManager.get().mmkv4NonTrace()
            // A null key list means there is nothing to remove.
            store.allKeys()?.forEach { mid ->
                if (getRemainingTime(mid) == -2) {
                    store.remove(mid)
                }
            }
        }

        /**
         * 处理通知消息
         */
        fun handleRecNonTraceResponse(notice: IMMessage) {
            val array = notice.bodyElement?.asJsonObject?.getAsJsonArray("mids")
            if (null != array && array.size() > 0) {
                // The JSON array becomes a String array so it can be spread into queryByMid's
                // varargs.
                val mids: Array<String> =
                    Gson().fromJson<Array<String>>(array, Array<String>::class.java)
                // Listeners are called once per message found, so a mid with no local message gets
                // no call.
                MessageManagerAccessor.getMessageManager().queryByMid(*mids)?.forEach { msg ->
                    ImListeners.newBuilder().type(NonTraceMessageListener::class.java)
                        .build()
                        .dispatch {
                            (it as NonTraceMessageListener).read(msg)
                        }
                    LogManagerAccessor.getLogManager().i("无痕消息被阅读 : mid:" + msg.mid)
                }
            }
        }

        /**
         * 获取无痕消息剩余时间
         */
        fun getRemainingTime(mid: String): Int {
            // Returns -1 with no record, -2 when the record's mid differs or the window has
            // passed, or else the whole seconds left. Saved at 1000 and now 13500: the gap is
            // 12500, so (30000 - 12500) / 1000 gives 17. A negative gap also gives -2.
            MmkvManager.get().mmkv4NonTrace().getString(mid, null)?.let {
                val entity = Gson().fromJson<NonTraceEntity>(
                    it,
                    object : TypeToken<NonTraceEntity>() {}.type
                )
                //验证是不是本地保存的entity
                if (entity.mid == mid) {
                    val gap = IMTime.currentTimeMillis() - entity.time
                    if (gap in 0..NON_TRACE_WINDOW_MS) {
                        return (((NON_TRACE_WINDOW_MS - gap) / 1000)).toInt()
                    }
                }
                return -2
            }
            return -1
        }

        /**
         * 保存无痕消息的mid和发送时间到本地
         */
        fun saveNonTraceEntity(message: IMMessage?) {
            message?.run {
                // The window counts from the message's own timestamp, not from when this runs.
                val timestamp = timestamp
                // Only the first mid is stored, and body must be JSON object text for JSONObject
                // to parse it.
                JSONObject(body).optJSONArray("mids")?.optString(0)?.run {
                    val entity = Gson().toJson(NonTraceEntity(this, timestamp))
                    // The mid is the key, so saving the same mid again overwrites its time.
                    MmkvManager.get().mmkv4NonTrace().putString(this, entity)
                }
            }
        }
    }
}
