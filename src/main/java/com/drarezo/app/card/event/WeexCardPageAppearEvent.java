/*
 * Serializable event carrying whether the Weex card page became visible, read through isVisible().
 */
package com.drarezo.app.card.event;

import java.io.Serializable;

/**
 * Weex页面显示
 */
public class WeexCardPageAppearEvent implements Serializable {

    public static final long serialVersionUID = 4831266348164170345L;

    /**
     * Defaults to false, but the only constructor always overwrites it.
     */
    public boolean visible = false;

    public WeexCardPageAppearEvent(boolean visible) {
        this.visible = visible;
    }


    /**
     * 是否可见
     *
     * @return
     */
    public boolean isVisible() {
        return visible;
    }

}
