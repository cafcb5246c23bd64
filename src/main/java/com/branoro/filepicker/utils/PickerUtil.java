package com.branoro.filepicker.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.branoro.filepicker.type.CategoryType;
import com.branoro.filepicker.type.SortType;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Listing, querying and size formatting for the file picker. */
public class PickerUtil {
    private static final String[] DOCUMENT_TYPES = {"text/plain", "application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"};

    public static String formatFileSize(long size) {
        return formatSize(size);
    }

    /** Bytes as B, KB, MB or GB with up to two decimals, e.g. 1536 gives "1.5KB". */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }

    public static List<File> listFilesSortedByName(String path, boolean showHidden) {
        return listFiles(path, showHidden, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
    }

    /** Largest first. */
    public static List<File> listFilesSortedBySize(String path, boolean showHidden) {
        return listFiles(path, showHidden, (a, b) -> Long.compare(sizeOf(b), sizeOf(a)));
    }

    /** Newest first. */
    public static List<File> listFilesSortedByTime(String path, boolean showHidden) {
        return listFiles(path, showHidden, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
    }

    private static long sizeOf(File f) {
        return f.isDirectory() ? 0 : f.length();
    }

    /** The folder's entries, folders before files, each group in the given order; hidden ones only on request. */
    private static List<File> listFiles(String path, boolean showHidden, Comparator<File> order) {
        List<File> result = new ArrayList<>();
        File[] files = path == null ? null : new File(path).listFiles();
        if (files == null) {
            return result;
        }
        for (File f : files) {
            if (showHidden || !f.getName().startsWith(".")) {
                result.add(f);
            }
        }
        Collections.sort(result, (a, b) -> {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            return order.compare(a, b);
        });
        return result;
    }

    /** The media store's files of a category, in the given order. */
    public static Cursor queryFiles(Context context, CategoryType categoryType, SortType sortType) {
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] columns = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED};
        String selection;
        String[] args;
        switch (categoryType) {
            case VIDEO:
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
                args = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
                break;
            case AUDIO:
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
                args = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO)};
                break;
            case PICTURE:
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
                args = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};
                break;
            case DOCUMENT:
                selection = mimeSelection(DOCUMENT_TYPES.length, false);
                args = DOCUMENT_TYPES;
                break;
            default:
                // Everything that is neither a document nor a picture, video or sound, and not a folder.
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND "
                        + mimeSelection(DOCUMENT_TYPES.length, true);
                List<String> all = new ArrayList<>();
                all.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE));
                all.addAll(Arrays.asList(DOCUMENT_TYPES));
                args = all.toArray(new String[0]);
                selection += " AND " + MediaStore.Files.FileColumns.MIME_TYPE + " IS NOT NULL";
                break;
        }
        String order;
        switch (sortType == null ? SortType.TIME : sortType) {
            case NAME:
                order = MediaStore.Files.FileColumns.DATA + " ASC";
                break;
            case SIZE:
                order = MediaStore.Files.FileColumns.SIZE + " DESC";
                break;
            default:
                order = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
                break;
        }
        return context.getContentResolver().query(uri, columns, selection, args, order);
    }

    private static String mimeSelection(int count, boolean negate) {
        StringBuilder sb = new StringBuilder(MediaStore.Files.FileColumns.MIME_TYPE).append(negate ? " NOT IN (" : " IN (");
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(")").toString();
    }
}
