/*
 * A serializable event carrying one lock flag. The flag is read through getFlavorScreenLock or the
 * public isLock field.
 */
package com.branoro.event;

import java.io.Serializable;

public class FlavorScreenLockEvent implements Serializable {
    public static final long serialVersionUID = 1630650578172019427L;
    public boolean isLock;

    public FlavorScreenLockEvent(boolean isLock) {
        this.isLock = isLock;
    }

    public boolean getFlavorScreenLock() {
        return isLock;
    }
}
