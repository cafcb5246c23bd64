/*
 * Writes a Glide input stream into a cache file through a pooled buffer, then checks the file's
 * hash when the stream is a content-length stream and an expected MD5 option is set. Any
 * IOException is logged at debug level and returns false instead of propagating, and that includes
 * a hash mismatch.
 */
package com.branoro.glide.encoder;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.drarezo.util.AlgorithmUtils;
import com.branoro.glide.model.OkHttpStreamFetcher;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class McStreamEncoder implements Encoder<InputStream> {

    public static final String LOG_TAG = "StreamEncoder";
    public final ArrayPool arrayPool;
    /**
     * This is the upper bound for the hash check: 1024 * 1024 * 30 = 31,457,280 bytes. Larger
     * files skip the check and are accepted as written.
     */
    public static final long maxMd5Size = 1024 * 1024 * 30;

    public McStreamEncoder(ArrayPool arrayPool) {
        this.arrayPool = arrayPool;
    }

    @SuppressWarnings("resource")
    @Override
    public boolean encode(@NonNull InputStream data, @NonNull File file, @NonNull Options options) {
        // 64 KB copy buffer taken from the pool
        byte[] buffer = arrayPool.get(65536, byte[].class);
        boolean success = false;
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            int read;
            while ((read = data.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            // The stream is closed before hashing so that every byte is in the file. Nulling it
            // keeps the finally block from closing it a second time.
            os.close();
            os = null;
            // Verify the downloaded file against the expected md5 when it is small enough
            if (data instanceof com.bumptech.glide.util.ContentLengthInputStream) {
                String md5 = options.get(OkHttpStreamFetcher.Md5);
                if (!TextUtils.isEmpty(md5) && file.length() <= maxMd5Size) {
                    // The comparison ignores case, so either hex case matches. A mismatch throws,
                    // which leaves success false and reaches the catch below.
                    if (!md5.equalsIgnoreCase(AlgorithmUtils.MD5.getMd5(file))) {
                        throw new IOException("File md5 is invalid");
                    }
                }
            }
            success = true;
        } catch (IOException e) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // Do nothing.
                }
            }
            // The buffer goes back to the pool on both the success and the failure paths.
            arrayPool.put(buffer);
        }
        return success;
    }

}
