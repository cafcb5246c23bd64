package com.branoro.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.drarezo.base.annotation.McAspect;
import com.branoro.connect.R;

import java.util.ArrayList;

public class AvChatUtil {

  @McAspect
  public static void init(Context context) {
    // supplied through @McAspect

  }

  @McAspect
  public static void clickAVChat(String chatId, String uid, String peerId) {
    // supplied through @McAspect

  }

  /**
   * True only for the two fixed uids, which otherAppUserIcon matches as well.
   */
  public static boolean isMideaUser(String uid) {
    return TextUtils.equals(uid, "e21c13e0-b57a-49f1-985b-01af30232e1a") ||
        TextUtils.equals(uid, "58031799-ea11-4bb7-b3db-68a9b438766c");
  }

  @McAspect
  public static void createRoom(String roomId, String[] roomUsers) {
    // supplied through @McAspect

  }

  @McAspect
  public static void redial(String roomId, String userToken, int type, String jsonList) {
    // supplied through @McAspect

  }

  @McAspect
  public static void joinAVChatRoom(String roomId, String account, ArrayList<String> roomUsers, int type) {
    // supplied through @McAspect

  }

  @McAspect
  public static void login(Context context, String conversationId, String agoraAppId) {
    // supplied through @McAspect

  }

  public static void otherAppUserIcon(ImageView view, String uid) {
    // The icon is hidden for the app's own key from BuildConfigHelper.appKey and whenever
    // isUseOtherAppIcon gives false. The key check runs first.
    if (TextUtils.equals(uid, com.branoro.utils.BuildConfigHelper.appKey()) || !isUseOtherAppIcon()) {
      view.setVisibility(View.GONE);
    } else {
      view.setVisibility(View.VISIBLE);
      // These are the same two uids that isMideaUser tests, and every other uid gets the generic
      // link icon.
      if (TextUtils.equals(uid, "e21c13e0-b57a-49f1-985b-01af30232e1a") ||
          TextUtils.equals(uid, "58031799-ea11-4bb7-b3db-68a9b438766c")) {
        view.setImageResource(R.drawable.ic_meixin_app_link_icon);
      } else {
        view.setImageResource(R.drawable.ic_other_app_link_icon);
      }
    }
  }

  @McAspect
  public static boolean isUseOtherAppIcon() {
    // supplied through @McAspect

    return false;
  }

  @McAspect
  public static void logout() {
    // supplied through @McAspect

  }
}
