/*
 * Declares three annotated static entry points for net disk actions, taking an activity, user id,
 * name or app key, or a text view; each body is empty in this class, so a direct call changes
 * nothing by itself.
 */
package com.branoro.utils;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.drarezo.base.annotation.McAspect;

public class NetDiskUtil {

    @McAspect
    public static void toNetDiskShareList(FragmentActivity activity, String userId, String userName) {

    }
    @McAspect
    public static void clickNetDisk(FragmentActivity activity, String userId, String appKey) {

    }

    @McAspect
    public static void showNetDiskItem(AppCompatTextView view) {

    }
}
