/*
 * Contract for events that expose a type name and an ordered string map.
 */
package monitor.event;

import java.util.LinkedHashMap;

public interface EventBuilder {
    String getEventType();

    LinkedHashMap<String, String> build();
}
