/*
 * Serializable event that carries an integer action code, set once in the constructor and read
 * through getAction.
 */
package com.drarezo.event;

import java.io.Serializable;

public class WebViewActionEvent implements Serializable{
    public static final long serialVersionUID = -6847181963830265638L;
    public int action;

    public WebViewActionEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
