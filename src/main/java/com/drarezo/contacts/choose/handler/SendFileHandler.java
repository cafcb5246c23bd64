/*
 * Sends one file or image to a single chosen contact, group or session after a confirmation
 * dialog, then closes the chooser once the outcome is known. returnSingleResult passes the item
 * and intent extras to showSendConfirm. That method records the path and works out the session id
 * and avatar key. On OK, it registers with EventBus and hands the file to ChatBean. The outcome
 * arrives through the MessageListener registered in the constructor or through a FileErrorEvent.
 * Each of these matches on filePath, shows a toast and then unregisters and finishes.
 */
package com.drarezo.contacts.choose.handler;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.drarezo.contacts.choose.item.GroupSelectedItem;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.SessionSelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.events.FileErrorEvent;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.ToastUtils;
import com.branoro.bean.ChatBean;
import com.branoro.connect.R;

import app.im.manager.SidManagerAccessor;
import app.contacts.choose.ChooseHost;
import app.contacts.choose.handler.ChooseStrategy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SendFileHandler extends ChooseStrategy {
    /**
     * Set by showSendConfirm when the extras carry an image, and selects chatImage over chatFile.
     */
    public boolean isImageSend = false;
    /**
     * Path of the pending file, which the listener and onEvent compare against to recognise their
     * own send.
     */
    public String filePath = null;

    public SendFileHandler(@NonNull ChooseHost host) {
        super(host);
        // Registered with the chooser's lifecycle, so it is unregistered when the chooser is
        // destroyed, whether or not a send outcome for this file arrived.
        MIMClient.registerListener(activity().getLifecycle(), new MessageListener() {
            @Override
            public void sendSuccess(IMMessage msg) {
                try {
                    // A message counts as this send when its local extension text contains the
                    // path. Any exception thrown by the check is only logged.
                    if (msg.getMsgLocalExt().contains(filePath)) {
                        ToastUtils.showShort(activity(), R.string.mc_tran_success);
                        finishHandler(SendFileHandler.this);
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }

            }

            @Override
            public void sendFailed(IMMessage msg, String errorCode, String errorMessage) {
                try {
                    if (msg.getMsgLocalExt().contains(filePath)) {
                        ToastUtils.showShort(activity(), R.string.send_fail);
                        finishHandler(SendFileHandler.this);
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        });
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public void saveSelection(Bundle bundle) {

    }

    private void showSendConfirm(final SelectedItem selectedItem, Bundle data) {
        // If both keys are present, imageFile overwrites file and marks the send as an image.
        if (data.containsKey("file")) {
            filePath = data.getString("file");
        }
        if (data.containsKey("imageFile")) {
            isImageSend = true;
            filePath = data.getString("imageFile");
        }
        String recipientName = selectedItem.name();
        String sid;
        String avatarKey;
        // Groups, and sessions flagged as group, use their unique key as both session id and
        // avatar. Users, and sessions whose avatar key is a String, first build a chat sid from
        // that key and the current uid, then a unique sid with both appkeys. Any other item
        // returns without showing a dialog.
        if (selectedItem instanceof GroupSelectedItem ||
                (selectedItem instanceof SessionSelectedItem && ((SessionSelectedItem) selectedItem).isGroup())) {
            sid = selectedItem.uniqueKey();
            avatarKey = sid;

        } else if (selectedItem instanceof UserSelectedItem || (selectedItem instanceof SessionSelectedItem && selectedItem.avatarKey() instanceof String)) {
            SidManager sidManager = SidManagerAccessor.getSidManager();
            String uid = sidManager.getChatSid(selectedItem.avatarKey().toString(), MucSdk.uid());
            avatarKey = selectedItem.avatarKey().toString();
            sid = sidManager.createUniqueSid(uid, MIMClient.getAppKey(),
                    selectedItem.appkey());
        } else {
            return;
        }

        // Copies are taken so that the OK handler uses the values worked out here.
        final String finalAvatarKey = avatarKey;
        final String finalSid = sid;
        final String finalFilePath = filePath;
        new AlertDialog.Builder(activity()).setMessage(activity().getString(R.string.mc_send_to, recipientName)).setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // With no path, OK does nothing. The isRegistered check avoids registering twice when
            // the dialog is confirmed again.
            if (!TextUtils.isEmpty(finalFilePath)) {
                if (!EventBus.getDefault().isRegistered(SendFileHandler.this)) {
                    EventBus.getDefault().register(SendFileHandler.this);
                }
                if (isImageSend) {
                    ChatBean.getInstance().chatImage(activity(), finalSid, finalAvatarKey, finalFilePath,selectedItem.appkey());
                } else {
                    ChatBean.getInstance().chatFile(activity(), finalSid, finalAvatarKey, finalFilePath,selectedItem.appkey());
                }
            }
        }).setNegativeButton(android.R.string.cancel, null).create().show();
    }

    /**
     * Static entry point that lets the anonymous listener reach the private unregisterAndFinish.
     */
    public static void finishHandler(SendFileHandler sendFileHandler) {
        sendFileHandler.unregisterAndFinish();
    }

    private void unregisterAndFinish() {
        try {
            EventBus.getDefault().unregister(this);
            activity().finish();
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Override
    public void returnSingleResult(SelectedItem selectedItem, Intent data) {
        showSendConfirm(selectedItem, data.getExtras());
    }

    // Closes the chooser when uploading the pending file fails
    @Subscribe
    public void onEvent(FileErrorEvent event) {
        if (event.getFileStateInfo() != null && filePath != null) {
            if (filePath.equals(event.getFileStateInfo().getFilePath())) {
                try {
                    ToastUtils.showShort(activity(), R.string.send_fail);
                    unregisterAndFinish();
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        }
    }
}
