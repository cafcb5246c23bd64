package com.drarezo.imfile.api;

/** Image sizes the file server keeps: 0 the original, 1 to 3 smaller thumbnails. */
public final class ThumLevel {
    public static final int ORIGINAL = 0;
    public static final int LARGE = 1;
    public static final int MIDDLE = 2;
    public static final int SMALL = 3;

    private ThumLevel() {
    }

    /** The level to fall back to when one is missing, kept within ORIGINAL..SMALL. */
    public static int getSecondaryLevel(int level) {
        return Math.max(ORIGINAL, Math.min(SMALL, level));
    }
}
