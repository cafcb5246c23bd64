package com.branoro.commonui.widget.floatwindow;

/** Result of the overlay permission check made when a float window is shown. */
public interface PermissionListener {
    void onSuccess();

    void onFail();
}
