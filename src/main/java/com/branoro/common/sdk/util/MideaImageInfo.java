package com.branoro.common.sdk.util;

import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The kind and pixel size of an image file, read from its header bytes without decoding the
 * pixels.
 */
public class MideaImageInfo {
    public enum IMG_TYPE {
        JPG, PNG, GIF, BMP, WEBP, UN_KNOW
    }

    public IMG_TYPE type = IMG_TYPE.UN_KNOW;
    public int width;
    public int height;

    public static MideaImageInfo getImageInfo(String path) {
        MideaImageInfo info = new MideaImageInfo();
        info.type = readType(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        info.width = Math.max(0, options.outWidth);
        info.height = Math.max(0, options.outHeight);
        return info;
    }

    private static IMG_TYPE readType(String path) {
        byte[] head = new byte[12];
        int read;
        try (InputStream in = new FileInputStream(path)) {
            read = in.read(head);
        } catch (IOException e) {
            return IMG_TYPE.UN_KNOW;
        }
        if (read >= 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff) {
            return IMG_TYPE.JPG;
        }
        if (read >= 8 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return IMG_TYPE.PNG;
        }
        if (read >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return IMG_TYPE.GIF;
        }
        if (read >= 2 && head[0] == 'B' && head[1] == 'M') {
            return IMG_TYPE.BMP;
        }
        if (read >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return IMG_TYPE.WEBP;
        }
        return IMG_TYPE.UN_KNOW;
    }
}
