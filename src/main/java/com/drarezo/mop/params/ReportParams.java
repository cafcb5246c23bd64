/*
 * Map with two entries, topic and msgJson, holding one report's topic and its serialized message.
 */
package com.drarezo.mop.params;

import androidx.collection.ArrayMap;

public final class ReportParams extends ArrayMap<String, String> {
    public ReportParams(final String topic, final String msgJson) {
        super();
        put("topic", topic);
        put("msgJson", msgJson);
    }
}
