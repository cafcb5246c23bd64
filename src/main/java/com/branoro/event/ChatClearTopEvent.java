/*
 * An empty serializable event; its type is its only content, and it carries no fields.
 */
package com.branoro.event;

import java.io.Serializable;

public class ChatClearTopEvent implements Serializable {

    public static final long serialVersionUID = -7514632453003785974L;
}
