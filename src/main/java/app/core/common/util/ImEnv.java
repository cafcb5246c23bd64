package app.core.common.util;

import session.zoom.ZoomMessageTypes;

/** What the roaming (server history) queries leave out in this app: the message subtypes it filters. */
public final class ImEnv {
    private ImEnv() {
    }

    /** The filtered subtypes, as the chat's own history query passes them (the Zoom conference notices). */
    public static int[] current() {
        return ZoomMessageTypes.getZoomMessageTypes();
    }
}
