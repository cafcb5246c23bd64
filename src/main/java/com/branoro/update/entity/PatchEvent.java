package com.branoro.update.entity;

/**
 * One step of a package download: waiting (0), progress (1), completed with the file (2), or
 * failed/paused (3).
 */
public class PatchEvent {
    public static final int STATE_INIT = 0;
    public static final int STATE_PROGRESS = 1;
    public static final int STATE_COMPLETED = 2;
    public static final int STATE_FAILED = 3;

    private final int state;
    private final long soFarBytes;
    private final long totalBytes;
    private final String path;

    private PatchEvent(int state, long soFarBytes, long totalBytes, String path) {
        this.state = state;
        this.soFarBytes = soFarBytes;
        this.totalBytes = totalBytes;
        this.path = path;
    }

    public static PatchEvent forInit() {
        return new PatchEvent(STATE_INIT, 0, 0, null);
    }

    public static PatchEvent forProgress(long soFarBytes, long totalBytes) {
        return new PatchEvent(STATE_PROGRESS, soFarBytes, totalBytes, null);
    }

    public static PatchEvent forCompleted(String path, long length) {
        return new PatchEvent(STATE_COMPLETED, length, length, path);
    }

    public static PatchEvent forFailed() {
        return new PatchEvent(STATE_FAILED, 0, 0, null);
    }

    public int getStateValue() { return state; }
    public long getSoFarBytes() { return soFarBytes; }
    public long getTotalBytesValue() { return totalBytes; }
    public String getPath() { return path; }
}
