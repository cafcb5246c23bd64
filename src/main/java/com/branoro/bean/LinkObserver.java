/*
 * Turns link-click broadcasts sent through LocalBroadcastManager into actions on a host
 * FragmentActivity. Web links open through WebHelper, phone numbers open a call sheet with SMS and
 * copy-number actions, and mail links open a one-item send dialog. The constructor builds the
 * receiver and its three-action filter once. The lifecycle hooks register that receiver on
 * ON_RESUME and unregister it on ON_PAUSE, so clicks are handled only between those events, and
 * only after the observer has been added to the activity's Lifecycle.
 */
package com.branoro.bean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarezo.base.annotation.McAspect;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.ToastUtils;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.utils.MailUtil;

import java.util.ArrayList;
import java.util.List;

public class LinkObserver implements LifecycleObserver {

    /**
     * Lists the same three action strings that onReceive switches on; a new action needs an entry
     * here and a case there.
     */
    public IntentFilter filter;

    /**
     * The same receiver instance is both registered and unregistered, so it must not be replaced
     * while registered.
     */
    public BroadcastReceiver receiver;

    public FragmentActivity activity;

    public LinkObserver(@NonNull FragmentActivity activity) {
        this.activity = activity;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents with no action are dropped here, because a switch on a null String would
                // throw a NullPointerException.
                if (TextUtils.isEmpty(intent.getAction())) {
                    return;
                }
                // Every action reads its payload from the "linkData" extra; if the extra is
                // absent, null is passed on as the link.
                String link = intent.getStringExtra("linkData");
                // Any other action reaching the receiver is ignored.
                switch (intent.getAction()) {
                    case "actionWebUrlLinkClick":
                        onWebLinkClick(LinkObserver.getActivity(LinkObserver.this), link);
                        break;
                    case "actionTelLinkClick":
                        LinkObserver.handleTelLinkClick(LinkObserver.this, LinkObserver.getActivity(LinkObserver.this), link);
                        break;
                    case "actionMailLinkClick":
                        LinkObserver.handleMailLinkClick(LinkObserver.this, LinkObserver.getActivity(LinkObserver.this), link);
                        break;
                }
            }
        };
        this.filter = new IntentFilter();
        filter.addAction("actionWebUrlLinkClick");
        filter.addAction("actionMailLinkClick");
        filter.addAction("actionTelLinkClick");
    }

    /**
     * These static helpers only forward to the instance and its private dialog methods.
     */
    public static FragmentActivity getActivity(LinkObserver observer) {
        return observer.activity;
    }

    public static void handleTelLinkClick(LinkObserver observer, FragmentActivity activity, String number) {
        observer.showCallDialog(activity, number);
    }

    public static void handleMailLinkClick(LinkObserver observer, Context context, String link) {
        observer.showMailDialog(context, link);
    }

    public static LinkObserver newInstance(@NonNull FragmentActivity activity) {
        return new LinkObserver(activity);
    }

    @McAspect
    public void onWebLinkClick(Context context, String link) {
        // Opens the link in the web screen, with the source set to From.WEB.
        WebHelper.intent(context).url(link).from(From.WEB).start();
    }

    /**
     * Nothing is shown unless UserAppAccess.hasEmailAccess() returns true; the searchTel parameter
     * carries the mail link.
     */
    private void showMailDialog(Context context, String searchTel) {

        if (!UserAppAccess.hasEmailAccess()) {
            return;
        }
        CharSequence[] items = new CharSequence[1];
        items[0] = context.getString(R.string.send_with_misson_mail);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setCancelable(true);
        // The list has a single item, so option is always 0. Mail is sent only when MucSdk has
        // current user info, with the link passed as both of the last two arguments; otherwise an
        // error toast appears.
        alertDialog.setItems(items, (dialog, option) -> {
            switch (option) {
                case 0:
                    if (MucSdk.curUserInfo() != null) {
                        MailUtil.sendMail(context, searchTel, searchTel);
                    } else {
                        ToastUtils.showShort(context, R.string.mc_get_user_info_error);
                    }
                    break;
            }
        });
        alertDialog.show();
    }


    private void showCallDialog(FragmentActivity context, String searchTel) {
        List<Integer> actionList = new ArrayList<>();

        // The list order sets the order of the extra actions: SMS first, then copy number.
        actionList.add(R.string.number_action_sms);
        actionList.add(R.string.number_action_copy_number);
        SystemBean.getInstance().showCall(context, searchTel, null, actionList);
    }

    /**
     * Runs on each resume, which pairs with the unregister on each pause.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void register() {
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void unregister() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }
}
