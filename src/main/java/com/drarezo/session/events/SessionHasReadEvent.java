/*
 * Serializable event that carries one IMSession and a checkNetwork flag. Neither constructor sets
 * the flag, so it stays false unless setCheckNetwork is called.
 */
package com.drarezo.session.events;

import com.drarezo.im.api.model.IMSession;

import java.io.Serializable;

/**
 * @description 会话已读事件
 */

public class SessionHasReadEvent implements Serializable {
    public static final long serialVersionUID = 7108651338784806643L;
    public IMSession session;
    public boolean checkNetwork;

    /**
     * Leaves session null, so getSession returns null until the field is assigned directly.
     */
    public SessionHasReadEvent() {
    }

    public IMSession getSession() {
        return session;
    }

    public boolean isCheckNetwork() {
        return checkNetwork;
    }

    public void setCheckNetwork(boolean checkNetwork) {
        this.checkNetwork = checkNetwork;
    }

    public SessionHasReadEvent(IMSession session) {
        this.session = session;
    }
}
