/*
 * Connects V5ChatActivity's view fields to the widgets of its layout and releases them again. A
 * constructor looks up each field by resource id under a source view and assigns the result
 * straight onto the activity, so afterwards the activity can use its edit box, bottom-bar buttons,
 * panels and tab buttons. The binding keeps the activity in target until unbind, which drops that
 * reference and nulls every field the constructor set. Construction runs on the UI thread once the
 * layout exists, and unbind may run only once per binding.
 */
package com.drarezo.session.chat;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import com.drarezo.session.widget.AudioRecordButton;
import com.drarezo.widget.kpswitch.widget.KPSwitchPanelFrameLayout;
import com.branoro.connect.R;

import binding.util.ViewUtils2;

public class V5ChatActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind sets it to null; unbind uses that null to reject a
   * second call.
   */
  public V5ChatActivity target;

  @UiThread
  public V5ChatActivity_ViewBinding(V5ChatActivity target) {
    // The window's decor view is the search root, so each id below is looked up across the whole
    // window, and the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public V5ChatActivity_ViewBinding(V5ChatActivity target, View source) {
    this.target = target;

    // Each lookup gets the id and a label naming the field it fills.
    target.chatBottomEdit = ViewUtils2.findRequiredViewAsType(source, R.id.chat_bottom_edit, "field 'chatBottomEdit'", EditText.class);
    target.sendVoiceBtn = ViewUtils2.findRequiredViewAsType(source, R.id.send_voice_btn, "field 'sendVoiceBtn'", AudioRecordButton.class);
    target.chatBottomVoiceBtn = ViewUtils2.findRequiredViewAsType(source, R.id.chat_bottom_voice_btn, "field 'chatBottomVoiceBtn'", AppCompatImageView.class);
    target.chatBottomAtBtn = ViewUtils2.findRequiredViewAsType(source, R.id.chat_bottom_at_btn, "field 'chatBottomAtBtn'", AppCompatImageView.class);
    target.chatBottomImgBtn = ViewUtils2.findRequiredViewAsType(source, R.id.chat_bottom_img_btn, "field 'chatBottomImgBtn'", AppCompatImageView.class);
    target.chatBottomCaptureBtn = ViewUtils2.findRequiredViewAsType(source, R.id.chat_bottom_capture_btn, "field 'chatBottomCaptureBtn'", AppCompatImageView.class);
    target.chatBottomStickerBtn = ViewUtils2.findRequiredViewAsType(source, R.id.chat_bottom_sticker_btn, "field 'chatBottomStickerBtn'", AppCompatImageView.class);
    target.chatBottomMoreBtn = ViewUtils2.findRequiredViewAsType(source, R.id.chat_bottom_more_btn, "field 'chatBottomMoreBtn'", AppCompatImageView.class);
    target.chatBottomBar = ViewUtils2.findRequiredViewAsType(source, R.id.chat_bottom_bar, "field 'chatBottomBar'", LinearLayout.class);
    // This id and the panel root and sticker panel ids come from com.branoro.wrap.R, not the
    // imported R. Each must be the id the inflated layout actually carries.
    target.buttonLayout = ViewUtils2.findRequiredViewAsType(source, com.branoro.wrap.R.id.button_layout, "field 'buttonLayout'", LinearLayout.class);
    target.chatTabs = ViewUtils2.findRequiredViewAsType(source, R.id.chat_tabs, "field 'chatTabs'", LinearLayout.class);
    target.chatListLayout = ViewUtils2.findRequiredViewAsType(source, R.id.chat_list_layout, "field 'chatListLayout'", FrameLayout.class);
    target.chatSendBtn = ViewUtils2.findRequiredViewAsType(source, R.id.chat_send_btn, "field 'chatSendBtn'", TextView.class);
    target.chatBottomEditLayout = ViewUtils2.findRequiredViewAsType(source, R.id.chat_bottom_edit_layout, "field 'chatBottomEditLayout'", RelativeLayout.class);
    target.actionScale = ViewUtils2.findRequiredViewAsType(source, R.id.action_scale, "field 'actionScale'", AppCompatImageView.class);
    target.chatPanelRoot = ViewUtils2.findRequiredViewAsType(source, com.branoro.wrap.R.id.chat_panel_root, "field 'chatPanelRoot'", KPSwitchPanelFrameLayout.class);
    // The gallery, sticker, options and more-message views are fetched without a class, so each
    // may be any kind of view.
    target.chatGalleryPanel = ViewUtils2.findRequiredView(source, R.id.chat_gallery_panel, "field 'chatGalleryPanel'");
    target.chatStickerPanel = ViewUtils2.findRequiredView(source, com.branoro.wrap.R.id.chat_sticker_panel, "field 'chatStickerPanel'");
    target.chatOptionsPanel = ViewUtils2.findRequiredView(source, R.id.chat_options_panel, "field 'chatOptionsPanel'");
    target.toChatRecordBtn = ViewUtils2.findRequiredViewAsType(source, R.id.to_chat_record_btn, "field 'toChatRecordBtn'", TextView.class);
    target.toImgPreviewBtn = ViewUtils2.findRequiredViewAsType(source, R.id.to_img_preview_btn, "field 'toImgPreviewBtn'", TextView.class);
    target.toFileBtn = ViewUtils2.findRequiredViewAsType(source, R.id.to_file_btn, "field 'toFileBtn'", TextView.class);
    target.toNoticeBtn = ViewUtils2.findRequiredViewAsType(source, R.id.to_notice_btn, "field 'toNoticeBtn'", TextView.class);
    // The field name and its id differ: view_message_more is the id the layout carries.
    target.messageMoreLayout = ViewUtils2.findRequiredView(source, R.id.view_message_more, "field 'messageMoreLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    V5ChatActivity target = this.target;
    // A second unbind finds target already null and throws, so callers unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference first; the clearing below works on the local copy.
    this.target = null;

    // After these assignments the activity holds none of these views, and any use of the fields
    // after unbind meets null.
    target.chatBottomEdit = null;
    target.sendVoiceBtn = null;
    target.chatBottomVoiceBtn = null;
    target.chatBottomAtBtn = null;
    target.chatBottomImgBtn = null;
    target.chatBottomCaptureBtn = null;
    target.chatBottomStickerBtn = null;
    target.chatBottomMoreBtn = null;
    target.chatBottomBar = null;
    target.buttonLayout = null;
    target.chatTabs = null;
    target.chatListLayout = null;
    target.chatSendBtn = null;
    target.chatBottomEditLayout = null;
    target.actionScale = null;
    target.chatPanelRoot = null;
    target.chatGalleryPanel = null;
    target.chatStickerPanel = null;
    target.chatOptionsPanel = null;
    target.toChatRecordBtn = null;
    target.toImgPreviewBtn = null;
    target.toFileBtn = null;
    target.toNoticeBtn = null;
    target.messageMoreLayout = null;
  }
}
