/*
 * An empty serializable event; its type is its only content, and it carries no fields.
 */
package com.branoro.event;

import java.io.Serializable;

public class ConferenceStatusRefreshEvent implements Serializable {
    public static final long serialVersionUID = 9188561285585622932L;
}
