/*
 * Holds the sticker database name constant.
 */
package app.sticker.dao

class StickerDatabaseConfig {

    companion object {
        const val DATABASE_NAME = "mc_sticker"
    }

}
