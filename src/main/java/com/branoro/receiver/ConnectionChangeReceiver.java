/*
 * Turns connectivity broadcasts into a network type and posts it as a ConnectionChangeEvent on the
 * default EventBus. NetChangeDialogHelper, a lazily made singleton, receives those events on the
 * main thread while it holds an activity. Each event pauses downloads, and if download tasks
 * remain it shows a single dialog that either clears or resumes them. setActivity must run before
 * events have any effect, and release drops the activity and stops delivery until setActivity is
 * called again.
 */
package com.branoro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.drarezo.base.annotation.McAspect;
import com.drarezo.mam.MamSdk;
import com.branoro.events.ConnectionChangeEvent;
import com.branoro.fragment.McDialogFragment;
import com.branoro.wrap.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 网络变化广播接收者
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    /**
     * -1 means no active network, 1 wifi, 0 mobile; the field keeps its last value between
     * broadcasts.
     */
    public int type;
    /**
     * Cleared by the first connectivity broadcast, which is then dropped.
     */
    public boolean first = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (first) {//第一次是在监听的时候，这时wifi可能是打开的，没必要提示
                first = false;
                return;
            }
            ConnectivityManager cmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = cmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = cmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // No active network wins first; an active network where neither wifi nor mobile is
            // connected leaves type as it was, so the posted value repeats the previous one (0 if
            // never set).
            if (cmgr.getActiveNetworkInfo() == null) {
                type = -1;
            } else if (wifiInfo != null && wifiInfo.isConnected()) {
                type = 1;
            } else if (mobileInfo != null && mobileInfo.isConnected()) {
                type = 0;
            }
            // Posted on every broadcast after the first, even when type has not changed.
            EventBus.getDefault().post(new ConnectionChangeEvent(type));
        }
    }


    public static class NetChangeDialogHelper {
        public static NetChangeDialogHelper sInstance;

        public FragmentActivity activity;
        /**
         * Set while a dialog is up so that further events do not stack a second one.
         */
        public boolean dialogShowing;

        /**
         * Later calls return the instance made on the first call.
         */
        public static NetChangeDialogHelper getInstance() {
            if (sInstance == null) {
                sInstance = new NetChangeDialogHelper();
            }
            return sInstance;
        }

        public NetChangeDialogHelper() {
            // Subscribes on construction; release unregisters, after which this instance gets no
            // events until setActivity subscribes it again.
            EventBus.getDefault().register(this);
        }

        /**
         * The constructor has already registered, so registering is only repeated after release.
         */
        public void setActivity(FragmentActivity activity) {
            this.activity = activity;
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        public void release() {
            activity = null;
            EventBus.getDefault().unregister(this);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @McAspect
        public void onEvent(ConnectionChangeEvent event) {
            // Events that arrive before setActivity or after release are dropped without pausing
            // anything.
            if (activity == null) return;
            synchronized (this) {
                //当网络切换时，就停止下载接口
                MamSdk.pauseDownloadTask();
                //全局的弹框
                if (MamSdk.hasDownloadTask() && !dialogShowing) {
                    dialogShowing = true;
                    //停止下载
                    MamSdk.pauseDownloadTask();
                    AlertDialog alertDialog = new AlertDialog.Builder(activity)
                            .setTitle(android.R.string.dialog_alert_title)
                            .setMessage(activity.getString(com.branoro.connect.R.string.net_change_tips))
                            .setNegativeButton(R.string.cancel, (dialog, which) -> {
                                MamSdk.clearDownloadTask();
                            }).setPositiveButton(R.string.ok, (dialog, which) -> {
                                MamSdk.resumeDownloadTask();
                            }).create();
                    // The listener given here resets dialogShowing, so until it runs no later
                    // event can open another dialog.
                    McDialogFragment mcDialogFragment = McDialogFragment.newInstance(alertDialog, dialog -> {
                        dialogShowing = false;
                    });
                    mcDialogFragment.setCancelable(false);
                    mcDialogFragment.show(activity.getSupportFragmentManager());

                }
            }
        }

    }
}
