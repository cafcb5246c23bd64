/*
 * Shares an image, given as a path under QR_CODE_PATH_KEY, to the chosen users, groups or
 * sessions. Both the multi-select path and the single-pick path end in showShareDialog. That
 * method works out the target chat sid and uid, then shows the target, the image and a text box in
 * a dialog. On OK it sends the image and then any typed text through the chat layer. Success shows
 * a tip and finishes the activity after a short delay; failure logs the error, shows an error tip
 * and leaves the activity open.
 */
package app.contacts.choose.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.contacts.adapter.SelectedAdapter;
import com.drarezo.contacts.choose.item.GroupSelectedItem;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.SessionSelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.branoro.bean.ChatBean;
import com.branoro.bean.MessageBuilder;
import com.branoro.connect.R;
import com.branoro.glide.GlideApp;
import com.branoro.glide.GlideUtil;

import app.contacts.choose.ChooseHost;
import app.im.manager.SidManagerAccessor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

public class ShareStrategy extends ChooseStrategy {
    /**
     * Extra read from the arguments or the result extras to find the image to share.
     */
    public static final String QR_CODE_PATH_KEY = "qrCodePath";
    public ShareStrategy(@NonNull ChooseHost host) {
        super(host);
    }
    @Override
    public void saveSelection(Bundle argument) {
        // One dialog is built and shown for each selected item.
        for (SelectedItem item : getHost().getSelectedItemSet()) {
            showShareDialog(item, argument);
        }
    }
    @Override
    public void returnSingleResult(SelectedItem item, Intent result) {
        // A single pick shares to that item, taking the image path from the result intent's
        // extras.
        showShareDialog(item, result.getExtras());
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public boolean allowsGroupSelection() {
        // Lets groups be picked as share targets.
        return true;
    }
    @Override
    public String getTitle() {
        return activity().getString(R.string.p_contacts_select_share_item);
    }

    private void showShareDialog(SelectedItem item, Bundle extras) {
        // A null path is allowed: the dialog still shows, and OK then sends nothing.
        String qrCodePath = extras.getString(ShareStrategy.QR_CODE_PATH_KEY);
        item.name();
        String sid;
        String uid;
        // Groups, and sessions that are groups, use their uniqueKey as both sid and uid.
        if (item instanceof GroupSelectedItem) {
            sid = item.uniqueKey();
            uid = sid;
        } else if ((item instanceof SessionSelectedItem && ((SessionSelectedItem) item).isGroup())) {
            sid = item.uniqueKey();
            uid = sid;
        } else if (item instanceof UserSelectedItem || ((item instanceof SessionSelectedItem) && item.avatarKey() instanceof String)) {
            SidManager sidManager = SidManagerAccessor.getSidManager();
            sid = sidManager.createUniqueSid(
                    sidManager.getChatSid(item.avatarKey().toString(), MucSdk.uid()),
                    MIMClient.getAppKey(), item.appkey());
            uid = item.avatarKey().toString();
        } else {return;}

        // Values captured by the OK-button callback.
        final String qrCodePath1 = qrCodePath;
        final String sid1 = sid;
        final String uid1 = uid;
        final SelectedItem item1 = item;
        View contentView = LayoutInflater.from(activity()).inflate(R.layout.p_contacts_dialog_share_message_content, null);
        ((TextView) contentView.findViewById(butterknife.R.id.title)).setText(activity().getString(R.string.p_contacts_send_msg_to));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity());
        RecyclerView selectedList = contentView.findViewById(R.id.selected_list);
        selectedList.setLayoutManager(layoutManager);
        // The list shows only this one target.
        SelectedAdapter selectedAdapter = new SelectedAdapter(Collections.singleton(item));
        // File-transfer display follows the host's setting.
        selectedAdapter.setFileTransferEnabled(getHost().supportFileTransfer());
        selectedList.setAdapter(selectedAdapter);
        // The image view is added into this frame of the inflated layout.
        FrameLayout frameLayout = contentView.findViewById(com.exmidea.R.id.content);
        ImageView imageView = new ImageView(activity());
        // The image is loaded straight from the path with placeholder and error drawables, cropped
        // to the centre, and centred in the frame.
        GlideApp.with(imageView).load(qrCodePath)
                .placeholder(GlideUtil.getImagePlaceholderDrawable(activity()))
                .error(GlideUtil.getImageErrorDrawable(activity())).centerCrop().into(imageView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        frameLayout.addView(imageView);
        final EditText editText = contentView.findViewById(R.id.input);
        // Cancel just closes the dialog; OK runs the send chain below.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity())
                .setView(contentView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // With an empty or missing path, OK sends nothing and the dialog simply
                    // closes.
                    if (!TextUtils.isEmpty(qrCodePath1)) {
                        // Sends the image on the io scheduler with a loading indicator, binds the
                        // chain to the activity lifecycle, and reports the outcome on the main
                        // thread.
                        ChatBean.getInstance().chatImageObservable(activity(), sid1, uid1, qrCodePath1, item1.appkey())
                                .subscribeOn(Schedulers.io())
                                .doOnSubscribe(__ -> activity().showLoading())
                                .doOnNext(__ -> {
                                    // Text is sent only after the image observable emits, and only
                                    // when the box is not empty.
                                    if (editText.getText().length() > 0) {
                                        MessageBuilder.builder()
                                                .sid(sid1)
                                                .uid(uid1)
                                                .subType(MessageType.SubType.MESSAGE_CHAT_COMMON)
                                                .body(editText.getText().toString())
                                                .atIds(null)
                                                .atAppkeys(null)
                                                .toAppkey(item1.appkey())
                                                .buildAndSend();
                                    }
                                })
                                .compose(activity().bindToLifecycle())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new McObserver<Boolean>(activity()) {
                                    @Override
                                    public void onSuccess(Boolean aBoolean)  {
                                        activity().showTips(2, activity().getString(R.string.p_contacts_share_success));

                                        // The 500 ms delay keeps the success tip visible before
                                        // the activity finishes.
                                        new Handler().postDelayed(() -> activity().finish(), 500);
                                    }

                                    @Override
                                    public void onFailed(Throwable throwable)  {
                                        MLog.e(throwable);
                                        // On failure the activity stays open, so the user can try
                                        // again or cancel.
                                        activity().showTips(3, activity().getString(R.string.p_contacts_share_failed));

                                    }

                                    @Override
                                    public void onFinal() {
                                        // Skipped while the activity is finishing, as it is on the
                                        // success path.
                                        if (!activity().isFinishing())
                                            activity().hideTipsDialog();
                                    }

                                    @Override
                                    public void report(Context context, Throwable throwable) {

                                    }
                                });
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Tapping the target closes the dialog and returns the user to the selection view.
        selectedAdapter.setListener((holder, clicked) -> {
            alertDialog.dismiss();
            getHost().showSelected();//回显选择
        });
        alertDialog.show();

    }
}
