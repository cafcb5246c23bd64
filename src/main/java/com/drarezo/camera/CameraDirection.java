/*
 * Holds one shared camera direction value in a lazily created singleton. CameraActivity stores the
 * intent's direction here, and the synchronized getInstance creates the instance once.
 */
package com.drarezo.camera;

public class CameraDirection {

    public static CameraDirection instance;
    public int direction;

    public synchronized static CameraDirection getInstance() {
        if (instance == null) {
            instance = new CameraDirection();
        }
        return instance;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }
}
