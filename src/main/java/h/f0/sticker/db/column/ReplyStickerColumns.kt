/*
 * Column and table names for the reply_sticker table, the same table name that ReplyStickerDao
 * queries.
 */
package h.f0.sticker.db.column

/**
 * 互动表情表
 */
object ReplyStickerColumns {

    const val TABLE_NAME = "reply_sticker"
    const val MID = "mid"
    const val STICKER_ID = "sticker_id"
    const val SENDER_NAME = "sender_name"
    const val SENDER_ID = "sender_id"
    const val SENDER_APPKEY = "sender_appkey"
    const val TIMESTAMP = "timestamp"

}
