/*
 * Callbacks a host supplies to the plugin for back and home navigation, exit, title and
 * floating-view visibility, source flag, logout, login results, events and menu.
 */
package com.branoro.map.sdk.plugin;

import java.util.HashMap;

public interface MideaCommonListener {
    void goBack();
    void moveToHome();
    void exit();

    void showTitle();
    void hideTitle();

    void showFloat();
    void hideFloat();

    void setFrom(boolean isFromWechart);

    void logout();
    void h5LoginCallBack(String data);
    void umengEvent(HashMap<String, String> data, int eventId);
    void showMenu();
}
