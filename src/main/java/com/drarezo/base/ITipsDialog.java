package com.drarezo.base;

/** A screen that shows a loading or tip dialog (through its TipsDialogDelegate). */
public interface ITipsDialog {
    TipsDialogDelegate getTipsDialogDelegate();

    void hideTipsDialog();

    boolean isShowing();

    void showLoading();

    void showLoading(boolean cancelable);

    void showLoading(String info, boolean cancelable);

    void showTips(int customIconResId, String info);

    void showTips(int customIconResId, String info, long delayTimeMS);

    void showTips(int customIconResId, String info, boolean cancelable);
}
