package app.widget.pager;

/**
 * Settings of the paged grid lists (PagerGridLayoutManager with PagerGridSnapHelper): how many
 * milliseconds a smooth scroll to a page takes per inch.
 */
public final class PagerConfig {
    private static float millisecondsPerInch = 60f;

    private PagerConfig() {
    }

    public static void setMillisecondsPerInch(float millisecondsPerInch) {
        PagerConfig.millisecondsPerInch = millisecondsPerInch;
    }

    public static float getMillisecondsPerInch() {
        return millisecondsPerInch;
    }
}
