package app.imageviewer;

import app.imageviewer.loader.BigImageLoader;

/** Holds the loader every big image view uses; the viewer screen sets it before showing pictures. */
public final class BigImageLoaderConfig {
    private static volatile BigImageLoader imageLoader;

    private BigImageLoaderConfig() {
    }

    public static void initialize(BigImageLoader loader) {
        imageLoader = loader;
    }

    public static BigImageLoader imageLoader() {
        if (imageLoader == null) {
            throw new IllegalStateException("BigImageLoaderConfig.initialize() was not called");
        }
        return imageLoader;
    }
}
