/*
 * Shares a ShareInfo card, with an optional comment, to one or more chosen users, groups or
 * sessions. Both saveSelection (the whole selection) and returnSingleResult (one pick) show a
 * preview dialog built from the parcelable under SHARE_KEY. OK calls sendToItems, which builds one
 * send Observable per item through sendToItem and zips them into a count of successes. The chooser
 * finishes with RESULT_OK only when every send reported true. The loading dialog is hidden when
 * the stream ends.
 */
package com.drarezo.contacts.choose.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drarezo.contacts.choose.item.GroupSelectedItem;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.SessionSelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.im.api.type.SidType;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.branoro.bean.ChatBean;
import com.branoro.connect.R;
import com.branoro.glide.GlideApp;
import com.branoro.model.ShareInfo;

import app.im.manager.SidManagerAccessor;
import app.contacts.choose.ChooseHost;
import app.contacts.choose.handler.ChooseStrategy;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ShareSelectHandler extends ChooseStrategy {
    /**
     * Extras key of the ShareInfo parcelable that showShareDialog reads.
     */
    public static final String SHARE_KEY = "share";

    public ShareSelectHandler(@NonNull ChooseHost host) {
        super(host);
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public boolean allowsGroupSelection() {
        return true;
    }

    private void sendToItems(@NonNull ShareInfo shareInfo, @NonNull Collection<SelectedItem> items, String comment) {
        // All sends are built up front, and zip waits until each one has emitted before combining
        // their results.
        List<Observable<Boolean>> list = new ArrayList<>(items.size());
        for (SelectedItem item : items) {
            list.add(sendToItem(shareInfo, item, comment));
        }
        Observable.zip(list, objects -> {
            // result[0]: successful sends, result[1]: total sends
            int[] result = new int[2];
            // For example, three items returning true, false, true give {2, 3}, so onSuccess
            // returns without finishing.
            result[1] = objects.length;
            for (Object object : objects) {
                boolean r = (boolean) object;
                if (r) {
                    result[0]++;
                }
            }
            return result;
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> activity().showLoading(false))
                .doOnTerminate(() -> activity().hideTipsDialog())
                .compose(activity().bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<int[]>(activity()) {
                    @Override
                    public void onSuccess(int[] ints) throws Exception {
                        // Success is reported only when every send returned true; otherwise the
                        // screen stays open.
                        if (ints[0] < ints[1]) {
                            return;
                        }
                        activity().showTips(2, activity().getString(R.string.mc_tran_success));
                        activity().setResult(Activity.RESULT_OK);
                        activity().finish();
                    }

                    @Override
                    public void report(Context context, Throwable e) {

                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }

                    @Override
                    public void onFinal() {
                        // Skips hiding when the activity is already finishing after a full
                        // success.
                        if (!activity().isFinishing()) {
                            activity().hideTipsDialog();
                        }
                    }
                });
    }

    private Observable<Boolean> sendToItem(@NonNull ShareInfo shareInfo, @NonNull SelectedItem item, String comment) {
        // The same ShareInfo instance is passed for every item; its send jid is set to this item's
        // unique key before the send is built.
        shareInfo.setSendJid(item.uniqueKey());
        SidManager sidManager = SidManagerAccessor.getSidManager();
        SessionSelectedItem sessionSelectedItem = item instanceof SessionSelectedItem ? (SessionSelectedItem) item : null;
        // Only session items get a cross-domain appkey, which is used with the current appkey to
        // ask the sid manager whether the session is a group chat.
        String theirAppkey = sessionSelectedItem != null ? sidManager.getCrossDomainAppkey(sessionSelectedItem.getSession().getSid()) : null;
        String myAppkey=MIMClient.getAppKey();
        if (item instanceof GroupSelectedItem || (item instanceof SessionSelectedItem && SidType.GROUPCHAT == SidManagerAccessor.getSidManager().getType(sessionSelectedItem.getSession().getSid(),theirAppkey,myAppkey))) {
            // Group targets use their unique key as both session id and avatar key.
            return  ChatBean.getInstance().chatMessage(activity(), item.uniqueKey(), item.uniqueKey(), shareInfo, comment, item.appkey());
        } else if (item instanceof UserSelectedItem || (item instanceof SessionSelectedItem)) {
            // Single chats build a chat sid from the current uid and the item's avatar key, then a
            // unique sid with both appkeys. Item kinds matching neither branch get null.
            String uid = SidManagerAccessor.getSidManager().getChatSid(MucSdk.uid(), item.avatarKey().toString());
            String sid = SidManagerAccessor.getSidManager().createUniqueSid(uid, MIMClient.getAppKey(),
                    item.appkey());
            //单聊时,avatarKey必须传入用户的uid,而不是sid
            return ChatBean.getInstance().chatMessage(activity(), sid, item.avatarKey().toString(), shareInfo, comment, item.appkey());
        }
        return null;
    }

    private void showShareDialog(@NonNull Collection<SelectedItem> items, Bundle data) {
        // The ShareInfo supplies the image URL, title and subtitle shown in the preview.
        ShareInfo shareInfo = data.getParcelable(SHARE_KEY);
        View view = LayoutInflater.from(activity()).inflate(R.layout.dialog_share_content, null);
        ImageView ivShare = view.findViewById(R.id.iv_share);
        TextView tvTitle = view.findViewById(com.drarezo.contacts.R.id.title);
        TextView tvSubTitle = view.findViewById(com.drarezo.contacts.R.id.content);
        EditText etComment = view.findViewById(R.id.et_comment);
        GlideApp.with(ivShare)
                .load(shareInfo.getImageUrl())
                .into(ivShare);
        tvTitle.setText(shareInfo.getTitle());
        tvSubTitle.setText(shareInfo.getSubTitle());
        // OK sends to all items with the comment text typed in the dialog; cancel only closes it.
        new AlertDialog.Builder(activity())
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> sendToItems(shareInfo, items, etComment.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    public void saveSelection(Bundle data) {
        // Shares to the whole current selection.
        Collection<SelectedItem> items = getHost().getSelectedItemSet();
        showShareDialog(items, data);
    }

    @Override
    public void returnSingleResult(SelectedItem selectedItem, Intent data) {
        // A single pick is wrapped in a one-element list so that it follows the same dialog and
        // send path.
        showShareDialog(Collections.singletonList(selectedItem), data.getExtras());
    }
}
