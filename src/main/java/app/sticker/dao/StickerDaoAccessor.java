/*
 * Static shortcuts that open the StickerDatabase for a context and return either its sticker DAO
 * or its package DAO.
 */
package app.sticker.dao;

import android.content.Context;

import com.drarezo.sticker.database.StickerDatabase;

public final class StickerDaoAccessor {
  public static StickerDao getStickerDao(Context context){
      return StickerDatabase.getDatabase(context).getStickerDao();
  }

  public static PackageDao getStickerGroupDao(Context context){
      return StickerDatabase.getDatabase(context).getPackageDao();
  }
}
