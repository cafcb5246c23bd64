/*
 * Serializable event type with no fields, so only its class carries meaning.
 */
package com.drarezo.session.events;

import java.io.Serializable;

/**
 * @description 消息已读事件
 */

public class MessageHasReadEvent implements Serializable {
    public static final long serialVersionUID = 4280427695932711602L;
}
