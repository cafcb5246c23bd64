/*
 * Holds a mutable event name, printed as EventSticky{event='name'}.
 */
package com.drarezo.util

class EventSticky(var event: String) {

    override fun toString(): String {
        return "EventSticky{" +
                "event='" + event + '\''.toString() +
                '}'.toString()
    }
}
