package com.drarezo.sticker.database;

import androidx.room.migration.Migration;

/**
 * The sticker database's migrations, one per version step.
 */
public final class StickerDatabaseMigrations {
    public static final StickerDatabaseMigrations INSTANCE = new StickerDatabaseMigrations();

    public static final Migration MIGRATION_1_2 = new Migration1To2(INSTANCE, 1, 2);
    public static final Migration MIGRATION_2_3 = new Migration2To3(INSTANCE, 2, 3);
    public static final Migration MIGRATION_3_4 = new Migration3To4(INSTANCE, 3, 4);

    private StickerDatabaseMigrations() {
    }
}
