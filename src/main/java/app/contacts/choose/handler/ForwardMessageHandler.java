/*
 * Forwards chat messages to the chosen users, groups or sessions. Both confirm paths, the whole
 * selection or one chosen item, open the same confirmation dialog. The dialog lists the
 * recipients, previews the messages and has a text input whose content is sent along. Its OK
 * button calls forwardMessages, which sends all messages to each recipient in turn off the main
 * thread. Then, on the main thread, it shows a success or failure tip, and on success finishes the
 * activity with RESULT_OK after 500 ms.
 */
package app.contacts.choose.handler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.log.MLog;
import com.drarezo.session.chat.ChatMessageHelper;
import com.drarezo.sticker.emojicon.Emojix;
import com.drarezo.util.ResUtils;
import com.drarezo.util.SizeUtils;
import com.drarezo.util.StringUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.bean.ChatBean;
import com.branoro.connect.R;
import com.branoro.glide.GlideApp;
import com.branoro.glide.GlideUtil;
import com.branoro.glide.McUri;
import com.branoro.utils.AppUtil;

import app.contacts.choose.ChooseHost;
import app.im.manager.SidManagerAccessor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class ForwardMessageHandler extends ChooseStrategy {

    public static final String TYPE_FORWARD = "forward";
    /**
     * Bundle key under which the messages to forward are stored as a Serializable collection of
     * IMMessage.
     */
    public static final String EXTRA_MESSAGES = "messages";

    public ForwardMessageHandler(ChooseHost target) {
        super(target);
    }

    /**
     * Builds the dialog in three parts: a title with the recipient count, a list of recipients,
     * and a preview of the messages. With no messages the dialog is never built.
     */
    private void showForwardDialog(@NonNull Set<SelectedItem> selectedItemSet, Bundle intent) {
        Collection<IMMessage> messages = (Collection<IMMessage>) intent.getSerializable(EXTRA_MESSAGES);
        if (messages == null || messages.isEmpty()) {
            ToastUtils.showShort(activity(), R.string.p_contacts_forward_message_empty);
            return;
        }
        View dialogContentView = LayoutInflater.from(activity()).inflate(R.layout.p_contacts_dialog_share_message_content, null);
        int size = selectedItemSet.size();
        TextView title = dialogContentView.findViewById(butterknife.R.id.title);
        // With 3 recipients the title uses the format string filled with 3; a single recipient
        // gets the plain title.
        if (size > 1) {
            title.setText(activity().getString(R.string.p_contacts_send_msg_to_format, size));
        } else {
            title.setText(activity().getString(R.string.p_contacts_send_msg_to));
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity());
        // Several recipients scroll in one horizontal row with 8 dp side padding; a single
        // recipient is laid out vertically.
        layoutManager.setOrientation(size > 1 ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
        RecyclerView selectedList = dialogContentView.findViewById(R.id.selected_list);
        selectedList.setLayoutManager(layoutManager);
        SelectedAdapter adapter = new SelectedAdapter(selectedItemSet, 5);
        adapter.setFileTransferEnabled(getHost().supportFileTransfer());
        selectedList.setAdapter(adapter);
        if (size > 1) {
            int margin = SizeUtils.dp2px(activity(), 8);
            selectedList.setPadding(margin, 0, margin, 0);
        }

        FrameLayout content = dialogContentView.findViewById(com.exmidea.R.id.content);
        View messageContentView;
        // Several messages show only a count line of up to two lines. A single message gets a
        // preview chosen by its subtype, and each branch adds its preview to the content frame
        // exactly once.
        if (messages.size() > 1) {
            TextView mergeTipsView = new TextView(activity());
            Emojix.wrapView(mergeTipsView);
            mergeTipsView.setText(activity().getString(R.string.p_contacts_total_msg, messages.size()));
            mergeTipsView.setTextColor(ResUtils.getAttrColor(activity(), com.exmidea.R.attr.subtitleColor));
            mergeTipsView.setMaxLines(2);
            mergeTipsView.setEllipsize(TextUtils.TruncateAt.END);
            messageContentView = mergeTipsView;
            content.addView(messageContentView);
        } else {
            IMMessage tempMsg = messages.iterator().next();
            if (tempMsg.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_IMAGE) {
                // Image messages show a 68 dp square, centered, center-cropped thumbnail loaded
                // from the message URI with thum=1.
                int imageSize = SizeUtils.dp2px(activity(), 68);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageSize, imageSize);
                params.gravity = Gravity.CENTER;
                ImageView imageView = new ImageView(activity());
                messageContentView = imageView;
                Uri.Builder builder = McUri.toImUri(tempMsg)
                        .appendQueryParameter("thum", "1");
                String fileId = ImMessageFileHelper.id(tempMsg);
                // file_key is used only for v5 file messages with a non-empty id; every other case
                // sends the id as taskid, even when it is empty.
                if (ImMessageFileHelper.isWithV5File(tempMsg) && !TextUtils.isEmpty(fileId)) {
                    //v5
                    builder.appendQueryParameter("file_key", fileId);
                } else {
                    builder.appendQueryParameter("taskid", fileId);
                }
                // The body parameter is added only when the body is non-empty.
                if (!TextUtils.isEmpty(tempMsg.getBody())) {
                    builder.appendQueryParameter("body", tempMsg.getBody());
                }
                GlideApp.with(messageContentView)
                        .load(builder.build())
                        .placeholder(GlideUtil.getImagePlaceholderDrawable(activity()))
                        .error(GlideUtil.getImageErrorDrawable(activity()))
                        .centerCrop()
                        .into(imageView);
                messageContentView.setLayoutParams(params);
            } else if (tempMsg.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_MERGE) {
                LinearLayout layout = new LinearLayout(activity());
                messageContentView = layout;
                layout.setOrientation(LinearLayout.VERTICAL);
                // serial() is called before the merged list is read. Then each of the first min(4,
                // size) merged messages gets one single-line digest, so 7 merged messages show 4
                // lines.
                tempMsg.serial();
                int len = Math.min(4, tempMsg.getElementMergeMsg().size());
                for (int i = 0; i < len; i++) {
                    TextView tv = new TextView(activity());
                    Emojix.wrapView(tv);
                    tv.setTextColor(ResUtils.getAttrColor(activity(), com.exmidea.R.attr.subtitleColor));
                    tv.setText(ChatMessageHelper.getDigest(activity(), tempMsg.getElementMergeMsg().get(i)));
                    tv.setSingleLine();
                    layout.addView(tv);
                }
            } else {
                // Any other subtype shows its digest in up to two lines, ellipsized at the end.
                TextView messageTextView = new TextView(activity());
                messageContentView = messageTextView;
                Emojix.wrapView(messageContentView);
                messageTextView.setTextColor(ResUtils.getAttrColor(activity(), com.exmidea.R.attr.subtitleColor));
                messageTextView.setText(ChatMessageHelper.getDigest(activity(), tempMsg));
                messageTextView.setMaxLines(2);
                messageTextView.setEllipsize(TextUtils.TruncateAt.END);
                StringUtils.setTextViewSpannableEllipsizeEnd(messageTextView);
            }
            content.addView(messageContentView);
        }
        EditText input = dialogContentView.findViewById(R.id.input);
        AlertDialog dialog = new AlertDialog.Builder(activity())
                .setView(dialogContentView)
                .setPositiveButton(android.R.string.ok, (dialog1, which) -> forwardMessages(messages, selectedItemSet, input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Tapping a recipient in the dialog closes it and calls the host's showSelected. The
        // listener is set after create() because it needs the dialog.
        adapter.setListener((holder, item) -> {
            dialog.dismiss();
            getHost().showSelected();
        });
        dialog.show();
    }

    @Override
    public void saveSelection(Bundle intent) {
        // The whole selection goes to the dialog, so the bundle must hold the messages under
        // EXTRA_MESSAGES.
        showForwardDialog(getHost().getSelectedItemSet(), intent);
    }

    @Override
    public void returnSingleResult(SelectedItem item, Intent intent) {
        // A single chosen item is wrapped in a one-element set, and the messages are read from the
        // intent's extras.
        showForwardDialog(Collections.singleton(item), intent.getExtras());
    }

    /**
     * Each selected item is one emission. The subscribeOn nearest the source sets the emission
     * thread, so the sends run on the app pool. An error from any recipient ends the stream, which
     * skips the recipients after it and shows the failure tip.
     */
    public void forwardMessages(Collection<IMMessage> messages, Collection<SelectedItem> selectedItems, String message) {
        Observable.fromIterable(selectedItems)
                .subscribeOn(AppUtil.appPool())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> activity().showLoading())
                .doOnNext(selectedItem -> {
                    // A recipient counts as a group when it is a GroupSelectedItem or a
                    // SessionSelectedItem whose isGroup() is true.
                    boolean isGroup = false;
                    if (selectedItem instanceof GroupSelectedItem) {
                        isGroup = true;
                    } else if (selectedItem instanceof SessionSelectedItem) {
                        if (((SessionSelectedItem) selectedItem).isGroup()) {
                            isGroup = true;
                        }
                    }
                    // The target depends on the item type. Users use avatarKey, groups their
                    // uniqueKey, sessions their sid when they are a group and avatarKey otherwise,
                    // and any other item its uniqueKey. Sessions also replace the item's appkey
                    // with the cross-domain app key of their sid.
                    String appkey = selectedItem.appkey();
                    String to;
                    if (selectedItem instanceof UserSelectedItem) {
                        to = selectedItem.avatarKey().toString();
                    } else if (selectedItem instanceof GroupSelectedItem) {
                        to = selectedItem.uniqueKey();
                    } else if (selectedItem instanceof SessionSelectedItem) {
                        SessionSelectedItem sessionSelectedItem = (SessionSelectedItem) selectedItem;
                        String sid = sessionSelectedItem.getSession().getSid();
                        appkey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(sid);
                        to = isGroup ? sessionSelectedItem.getSession().getSid() : selectedItem.avatarKey().toString();
                    } else {
                        to = selectedItem.uniqueKey();
                    }
                    // Runs for every message before each recipient's send, so with 3 recipients
                    // each message passes through stripAudioFromMerge 3 times.
                    for (IMMessage msg : messages) {
                        ChatMessageHelper.stripAudioFromMerge(msg);
                    }
                    ChatBean.getInstance().forwardMsg(messages, message, isGroup, to, appkey);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    activity().showTips(2, activity().getString(R.string.p_contacts_forward_success));
                    new Handler().postDelayed(() -> {
                        activity().setResult(Activity.RESULT_OK);
                        activity().finish();
                    }, 500);
                })
                .doOnError(error -> {
                    activity().showTips(3, activity().getString(R.string.p_contacts_forward_failed));
                    MLog.e(error);
                })
                .compose(activity().bindToLifecycle())
                .subscribe(selectedItem -> { }, error -> { });
    }

    @Override
    public boolean allowsGroupSelection() {
        return true;
    }

    @Override
    public int getMode() {
        return 0;
    }
}
