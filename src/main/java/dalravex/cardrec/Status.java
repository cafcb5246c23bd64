package dalravex.cardrec;

/**
 * State of the last scan, which RecCardManager.dispatchResult hands to the RecListener.
 */
public enum Status {
    SCAN_SUCCESS,
    SCAN_FAILED,
    SCAN_CANCEL
}
