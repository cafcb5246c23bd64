/*
 * Gives the values of the two Zoom conference message subtypes, in a new array on each call, and
 * the extra key strings sid and name.
 */
package session.zoom;

import com.drarezo.im.api.type.MessageType;

public class ZoomMessageTypes {
    public static int[] getZoomMessageTypes() {
        int [] types = {MessageType.SubType.MESSAGE_CHAT_ZOOM_CONFERENCE.getValue(),
                MessageType.SubType.MESSAGE_CHAT_ZOOM_CONFERENCE_END.getValue()};
        return types;
    }
    public final static String SID_EXTRA="sid";
    public final static String NAME_EXTRA="name";
}
