/*
 * An empty serializable event; its type is its only content, and it carries no fields.
 */
package com.branoro.event;

import java.io.Serializable;

public class MucServerListOkEvent implements Serializable {

    public static final long serialVersionUID = 1940338517469526710L;
}
