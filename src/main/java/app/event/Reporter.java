/*
 * Callback contract through which EventReporter delivers each built event.
 */
package app.event;

import android.content.Context;

import monitor.event.EventBuilder;

public interface Reporter {

    void report(Context context, EventBuilder eventBuilder);

}
