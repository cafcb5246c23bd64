/*
 * Serializable event with no fields, so only its type carries meaning.
 */
package com.drarezo.event;

import java.io.Serializable;

/**
 * 程序转至后台
 *
 */

public class AppBackgroudEvent implements Serializable{
    public static final long serialVersionUID = -2189895200476703582L;
}
