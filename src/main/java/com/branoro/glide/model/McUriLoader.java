/*
 * Base for the app's Glide URI loaders; subclasses compare a URI's scheme with SCHEME in handles.
 */
package com.branoro.glide.model;

import android.net.Uri;

import com.bumptech.glide.load.model.ModelLoader;

import java.io.InputStream;

public abstract class McUriLoader implements ModelLoader<Uri, InputStream> {

    public static final String SCHEME = "mc";

}
