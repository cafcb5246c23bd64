/*
 * Loads the newest images and/or videos from the media store's external Files table for a gallery
 * picker, keeping only rows with a positive size. Each factory method builds a loader with a
 * media-type selection and registers the loader's own content observer on the matching media
 * collections, so store changes force a reload; abandon removes that registration.
 * filterExistingFiles turns a loaded cursor into an in-memory copy without rows whose file is gone
 * and positions it on a requested item. It marks the source cursor through its extras, and
 * isFlagged reads that mark so the copy is not built twice.
 */
package com.drarezo.session.chat;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.CursorLoader;

import java.io.File;

public class GalleryLoader extends CursorLoader {
    public static final String SELECTION_IMAGES = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.MediaColumns.SIZE + ">0";//参数：媒体类型，文件大小>0
    /**
     * The two placeholders are bound in order by MEDIA_TYPE_IMAGE_AND_VIDEO_ARGS.
     */
    public static final String SELECTION_IMAGES_AND_VIDEOS = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND "+ MediaStore.MediaColumns.SIZE + ">0";
    /**
     * filterExistingFiles reads columns by their index in this array (0 id, 1 name, 2 path, 3
     * size, 8 orientation) and writes its rows in the same order, so any reordering here must be
     * matched there.
     */
    public final static String[] PROJECTION = new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Video.Media.DURATION, MediaStore.Images.Media.ORIENTATION};

    public static final String SORT_ORDER_DATE_TAKEN_DESC = MediaStore.MediaColumns.DATE_TAKEN + " DESC ";
    public static final String LIMIT_OFFSET = "LIMIT 200 OFFSET 0";
    /**
     * The first value fills the image placeholder and the second the video placeholder of
     * SELECTION_IMAGES_AND_VIDEOS.
     */
    public static final String[] MEDIA_TYPE_IMAGE_AND_VIDEO_ARGS = new String[] { String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) };
    /**
     * A single Files table holds both images and videos, which is what lets one query mix them by
     * MEDIA_TYPE.
     */
    public static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

    /**
     * This key in a cursor's extras Bundle marks that cursor as already filtered.
     */
    public static final String EXTRA_FLAG = "flag";

    public GalleryLoader(Context context, String selection, String[] selectionArgs) {
        // Before Android R the LIMIT clause is appended to the sort order, which caps results at
        // the newest 200 rows by date taken. This relies on the provider passing the sort string
        // straight into SQL; from Android R the provider rejects it, so only the sort is passed.
        super(context, FILES_URI, PROJECTION, selection, selectionArgs, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? SORT_ORDER_DATE_TAKEN_DESC : SORT_ORDER_DATE_TAKEN_DESC + LIMIT_OFFSET);
    }

    /**
     * 过滤掉已不存在的文件，并定位到 localId 对应的行；
     * cursor 为空或已处理过时返回 oldCursor
     */
    public static @NonNull
    Cursor filterExistingFiles(@NonNull Cursor oldCursor, Cursor cursor, long localId) {
        // A null cursor or one already flagged returns oldCursor unchanged.
        if (cursor != null && !isFlagged(cursor)) {
            Bundle bundle = cursor.getExtras();
            // Setting the flag before copying means a second call with the same cursor returns
            // oldCursor instead of building another copy.
            bundle.putBoolean(EXTRA_FLAG, true);
            MatrixCursor matrixCursor = new MatrixCursor(PROJECTION);
            int postion = 0;
            if (cursor.moveToFirst()) {
                // count numbers the kept rows starting at 1. postion stays 0 when no kept row has
                // localId. For example, kept ids 7, 9 and 12 with localId 9 give postion 2.
                int count = 1;
                do {
                    String path = cursor.getString(cursor.getColumnIndex(PROJECTION[2]));
                    // Inside a do-while, continue jumps to the moveToNext condition, so the row is
                    // dropped and count does not advance. This check touches the file system once
                    // for each row.
                    if (!new File(path).exists()) {
                        continue;
                    }
                    long id = cursor.getLong(cursor.getColumnIndex(PROJECTION[0]));
                    long size = cursor.getLong(cursor.getColumnIndex(PROJECTION[3]));
                    String name = cursor.getString(cursor.getColumnIndex(PROJECTION[1]));
                    String mineType = cursor.getString(cursor.getColumnIndex(PROJECTION[6]));
                    long dateAdded = cursor.getLong(cursor.getColumnIndex(PROJECTION[4]));
                    long dateModified = cursor.getLong(cursor.getColumnIndex(PROJECTION[5]));
                    long duration = cursor.getLong(cursor.getColumnIndex(PROJECTION[7]));
                    int orientation = cursor.getInt(cursor.getColumnIndex(PROJECTION[8]));
                    matrixCursor.addRow(new Object[] { id, name, path, size, dateAdded, dateModified, mineType, duration, orientation });
                    if (localId == id) {
                        postion = count;
                    }
                    count++;
                } while (cursor.moveToNext());
            }
            // The copy is returned already moved to postion rather than before the first row.
            matrixCursor.moveToPosition(postion);
            return matrixCursor;
        }
        return oldCursor;
    }

    public static String[] mediaTypeArgs(int mediaType) {
        // Builds the single argument for SELECTION_IMAGES's one placeholder.
        return new String[]{ String.valueOf(mediaType) };
    }

    public static @Nullable
    Cursor queryMedia(@NonNull Context context, @NonNull Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        // With no selection and no sort order, this returns every row under uri with the
        // PROJECTION columns, or null if the provider cannot answer.
        return contentResolver.query(uri, PROJECTION, null, null, null);
    }

    public static boolean isFlagged(@NonNull Cursor cursor) {
        Bundle bundle = cursor.getExtras();
        return bundle.getBoolean(EXTRA_FLAG, false);
    }

    /**
     * Each loader owns one observer; a change notification calls the loader's onContentChanged,
     * which forces a reload while the loader is started.
     */
    public final ForceLoadContentObserver contentObserver = new ForceLoadContentObserver();

    public static CursorLoader createImageLoader(@NonNull Context context) {
        GalleryLoader loader = new GalleryLoader(context, SELECTION_IMAGES, mediaTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        // notifyForDescendants is true, so changes to individual item URIs under the images
        // collection also trigger a reload.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.getContentUri("external"), true, loader.contentObserver);
        return loader;
    }

    public static CursorLoader createVideoLoader(@NonNull Context context) {
        // Only the media-type argument differs from the image loader; the size filter is the same.
        GalleryLoader loader = new GalleryLoader(context, SELECTION_IMAGES, mediaTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        context.getContentResolver().registerContentObserver(MediaStore.Video.Media.getContentUri("external"), true, loader.contentObserver);
        return loader;
    }

    public static CursorLoader createImageAndVideoLoader(@NonNull Context context) {
        GalleryLoader loader = new GalleryLoader(context, SELECTION_IMAGES_AND_VIDEOS, MEDIA_TYPE_IMAGE_AND_VIDEO_ARGS);
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.getContentUri("external"), true, loader.contentObserver);
        // The same observer is registered on both collections, and abandon's single unregister
        // call removes both registrations.
        context.getContentResolver().registerContentObserver(MediaStore.Video.Media.getContentUri("external"), true, loader.contentObserver);
        return loader;
    }

    @Override
    public void abandon() {
        super.abandon();
        // This pairs with the registrations in the factory methods; without it the resolver would
        // keep holding the observer and, through it, the loader.
        getContext().getContentResolver().unregisterContentObserver(contentObserver);
    }
}
