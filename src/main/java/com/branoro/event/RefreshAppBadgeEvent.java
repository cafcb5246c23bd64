/*
 * A serializable event carrying one count, set at construction and kept as a public, mutable
 * field.
 */
package com.branoro.event;

import java.io.Serializable;

/**
 * 刷新角标
 */
public class RefreshAppBadgeEvent implements Serializable {
    public static final long serialVersionUID = 894384261980001062L;

    public int count;

    public RefreshAppBadgeEvent(int count) {
        this.count = count;
    }

}
