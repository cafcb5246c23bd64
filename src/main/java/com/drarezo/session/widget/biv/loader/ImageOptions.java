package com.drarezo.session.widget.biv.loader;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.request.RequestOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/** Glide options handed with a big image request to the loader (the IM URI loader reads them). */
public class ImageOptions {
    private final Map<Option<?>, Object> values = new LinkedHashMap<>();

    public ImageOptions set(Option<?> option, Object value) {
        values.put(option, value);
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RequestOptions toRequestOptions() {
        RequestOptions options = new RequestOptions();
        for (Map.Entry<Option<?>, Object> e : values.entrySet()) {
            options = options.set((Option) e.getKey(), e.getValue());
        }
        return options;
    }
}
