/*
 * Glide decoder that reads a whole stream as text and converts it to a FileState by enum constant
 * name, producing FileState.NONE whenever reading or conversion throws.
 */
package com.branoro.glide.decoder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.drarezo.im.api.type.FileState;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class StreamFileStateDecoder implements ResourceDecoder<InputStream, FileState> {

    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) throws IOException {
        // Claims every stream, so all stream-to-FileState requests reach decode.
        return true;
    }

    @Nullable
    @Override
    public Resource<FileState> decode(@NonNull InputStream source, int width, int height,
                                   @NonNull Options options)
            throws IOException {
        try {
            // valueOf needs the exact constant name, so surrounding whitespace or a trailing
            // newline throws and ends in FileState.NONE; the text is read with the platform
            // default charset.
            FileState fileState = FileState.valueOf(IOUtils.toString(source));
            return new SimpleResource<>(fileState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback after any exception, which is only logged.
        return new SimpleResource<>(FileState.NONE);
    }
}
