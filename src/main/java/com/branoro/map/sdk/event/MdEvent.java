package com.branoro.map.sdk.event;

/**
 * Events of the module platform posted on the EventBus.
 */
public final class MdEvent {
    private MdEvent() {
    }

    /**
     * Progress of the app update download: 0..100, -1 when the size is not known yet,
     * Integer.MAX_VALUE when done and Integer.MIN_VALUE when the download failed (see throwable).
     */
    public static class RefreshAppUpdateProgressEvent {
        public final int progress;
        public final String path;
        public final String md5;
        public final Throwable throwable;

        public RefreshAppUpdateProgressEvent(int progress, String path, String md5) {
            this.progress = progress;
            this.path = path;
            this.md5 = md5;
            this.throwable = null;
        }

        public RefreshAppUpdateProgressEvent(Throwable throwable) {
            this.progress = Integer.MIN_VALUE;
            this.path = null;
            this.md5 = null;
            this.throwable = throwable;
        }
    }

    /**
     * The app's language changed; screens reload their texts.
     */
    public static class RefreshLanguageEvent {
    }
}
