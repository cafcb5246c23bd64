/*
 * Serializable event with no fields, so only its type carries meaning.
 */
package com.drarezo.event;

import java.io.Serializable;

/**
 * 复制内容的广播
 *
 */

public class CopyEvent implements Serializable{
    public static final long serialVersionUID = 2794604294771829499L;
}
