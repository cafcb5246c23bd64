package app.module.matisse.internal.entity;

/**
 * Where a photo taken from the picker is stored: public (the shared pictures folder) or private, and the
 * FileProvider authority that hands it out.
 */
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
