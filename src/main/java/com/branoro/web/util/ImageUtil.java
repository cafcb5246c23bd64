/*
 * Turns image files into upload text. encodeImageToBase64 decodes a file path and turns the bitmap
 * by the matrix from getExifRotationMatrix. It returns the result as Base64-encoded JPEG.
 * getExifRotation reads the same orientation from a stream as degrees, isImageFile tests path
 * suffixes, and getImagePath maps a picked uri to a readable path through a library helper.
 */
package com.branoro.web.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Base64;

import androidx.exifinterface.media.ExifInterface;

import com.drarezo.log.MLog;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

@NBSInstrumented
public class ImageUtil {

    public static String encodeImageToBase64(String imagePath) {

        // This is null when the orientation is not a 90, 180 or 270 turn, or when EXIF cannot be
        // read; createBitmap then copies the pixels unrotated.
        Matrix matrix = getExifRotationMatrix(imagePath);

        Bitmap bm = NBSBitmapFactoryInstrumentation.decodeFile(imagePath);
        // An unreadable or non-image file decodes to null and is reported as an empty string, not
        // an exception.
        if (bm == null) {
            return "";
        }

        Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Each input format, PNG included, is re-encoded as JPEG at the highest quality setting.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // The bytes are already held in byteArray, so the bitmap can be released before encoding.
        bitmap.recycle();
        // DEFAULT flags wrap the Base64 output into lines of 76 characters.
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    public static boolean isImageFile(String path) {
        return path != null && !path.isEmpty() && (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg") || path.toLowerCase().endsWith(".png") || path.toLowerCase().endsWith(".gif") || path.toLowerCase().endsWith(".bmp") || path.toLowerCase().endsWith(""));
    }

    public static int getExifRotation(final InputStream imageInputStream) {
        try {
            final ExifInterface exif = new ExifInterface(imageInputStream);
            // We only recognize a subset of orientation tag values
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored or transposed orientations and a missing tag all give 0, as an
                // unreadable stream does.
                default:
                    return 0;
            }
        } catch (final IOException e) {
            // Ignore any error accessing the exif segment
            MLog.e(e.getMessage());
        }
        return 0;
    }

    public static Matrix getExifRotationMatrix(String imageFile) {
        try {
            Uri uri = Uri.parse(imageFile);
            String file = uri.getEncodedPath();
            android.media.ExifInterface exif = null;
            exif = new android.media.ExifInterface(file);

// We only recognize a subset of orientation tag values
            Matrix matrix = new Matrix();
            // A missing tag yields UNDEFINED and reaches the default branch, so normal and unknown
            // orientations return null rather than an identity matrix; for example, tag value 6
            // (ROTATE_90) gives postRotate(90).
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_UNDEFINED)) {

                case android.media.ExifInterface.ORIENTATION_ROTATE_90:

                    matrix.postRotate(90);
                    break;
                case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
                default:
                    return null;
            }
            return matrix;
        } catch (final IOException e) {
            // Ignore any error accessing the exif segment
            MLog.e(e.getMessage());
        }
        // Reached only when opening the EXIF reader throws IOException.
        return null;
    }


    /**
     * A readable file path for a picked image uri (a cache copy where the provider gives no path).
     */
    public static String getImagePath(android.content.Context context, Uri uri) {
        return com.drarezo.matisse.internal.utils.PathUtils.getPath(context, uri);
    }
}
