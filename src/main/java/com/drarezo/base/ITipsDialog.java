package com.drarezo.base;

/**
 * A screen that shows the app's loading and tips dialogs (activities and fragments share one
 * TipsDialogDelegate per host).
 */
public interface ITipsDialog {

    TipsDialogDelegate getTipsDialogDelegate();

    void hideTipsDialog();

    boolean isShowing();

    void showLoading();

    void showLoading(boolean cancelable);

    void showLoading(String msg, boolean cancelable);

    /** type is the icon (a drawable resource id, 0 for none) shown above msg. */
    void showTips(int type, String msg);

    void showTips(int type, String msg, boolean cancelable);

    /** The tips close by themselves after duration milliseconds. */
    void showTips(int type, String msg, long duration);
}
