/*
 * Glide decoder that reads a whole stream as JSON text and maps it to an OrganizationUser with
 * Gson, falling back to an empty OrganizationUser when reading or parsing throws.
 */
package com.branoro.glide.decoder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.google.gson.Gson;
import com.branoro.model.OrganizationUser;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class StreamUserDecoder implements ResourceDecoder<InputStream, OrganizationUser> {

    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) throws IOException {
        // Accepts every stream; the JSON content is only checked during decode.
        return true;
    }

    @Nullable
    @Override
    public Resource<OrganizationUser> decode(@NonNull InputStream source, int width, int height,
                                        @NonNull Options options)
            throws IOException {
        try {
            // The text is read with the platform default charset, and a new Gson is built on each
            // call.
            String json = IOUtils.toString(source);
            Gson gson = new Gson();
            OrganizationUser user = gson.fromJson(json, OrganizationUser.class);
            return new SimpleResource<>(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception from reading or parsing lands here, so callers get a freshly constructed
        // user rather than an error.
        OrganizationUser user = new OrganizationUser();
        return new SimpleResource<>(user);
    }
}
