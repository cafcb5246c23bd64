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

        public int getProgress() {
            return progress;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * The app's language changed; screens reload their texts.
     */
    public static class RefreshLanguageEvent {
    }

    public enum Status {
        Success, Fail
    }

    /** The module list changed; the workplace reloads it from the database. */
    public static class RefreshModuleEvent {
    }

    /** Modules were removed from the favourites (success, or the error that stopped it). */
    public static class ModuleDeleteEvent {
        private final java.util.Collection<com.branoro.map.sdk.model.ModuleInfo> modules;
        private final boolean success;
        private final Throwable throwable;

        public ModuleDeleteEvent(java.util.Collection<com.branoro.map.sdk.model.ModuleInfo> modules, boolean success) {
            this.modules = modules;
            this.success = success;
            this.throwable = null;
        }

        public ModuleDeleteEvent(java.util.Collection<com.branoro.map.sdk.model.ModuleInfo> modules, Throwable throwable) {
            this.modules = modules;
            this.success = false;
            this.throwable = throwable;
        }

        public java.util.Collection<com.branoro.map.sdk.model.ModuleInfo> getModules() { return modules; }
        public boolean isSuccess() { return success; }
        public Throwable getThrowable() { return throwable; }
    }
}
