/*
 * Binds the views of a V5MeFragment. The constructor looks up fourteen views inside the given root
 * by resource id and stores each one in a field of the target. unbind clears those same fields and
 * drops the target reference. Create it on the UI thread once for each inflated root. unbind works
 * only once: a second call finds target null and throws.
 */
package com.drarezo.me.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.drarezo.me.widget.ZoomInScrollView;
import com.drarezo.sticker.emojicon.EmojiconTextView;
import com.branoro.connect.R;

import binding.util.ViewUtils2;

public class V5MeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to mark the bindings as cleared.
   */
  public V5MeFragment target;

  @UiThread
  public V5MeFragment_ViewBinding(V5MeFragment target, View source) {
    this.target = target;

    // Each lookup passes the view id, a description string naming the target field, and the class
    // the field is declared with.
    target.editTV = ViewUtils2.findRequiredViewAsType(source, R.id.me_edit, "field 'editTV'", AppCompatTextView.class);
    target.qrcodeIV = ViewUtils2.findRequiredViewAsType(source, R.id.me_qrcode, "field 'qrcodeIV'", AppCompatImageView.class);
    target.mailTV = ViewUtils2.findRequiredViewAsType(source, R.id.me_mail, "field 'mailTV'", AppCompatTextView.class);
    target.walletTV = ViewUtils2.findRequiredViewAsType(source, R.id.me_wallet, "field 'walletTV'", AppCompatTextView.class);
    target.favoriteTV = ViewUtils2.findRequiredViewAsType(source, R.id.me_favorite, "field 'favoriteTV'", AppCompatTextView.class);
    target.settingTV = ViewUtils2.findRequiredViewAsType(source, R.id.me_setting, "field 'settingTV'", AppCompatTextView.class);
    target.headIV = ViewUtils2.findRequiredViewAsType(source, R.id.me_head, "field 'headIV'", AppCompatImageView.class);
    target.nameTV = ViewUtils2.findRequiredViewAsType(source, R.id.me_name, "field 'nameTV'", AppCompatTextView.class);
    target.sexIV = ViewUtils2.findRequiredViewAsType(source, R.id.me_sex, "field 'sexIV'", AppCompatImageView.class);
    target.meInfoLayout = ViewUtils2.findRequiredViewAsType(source, R.id.me_info_layout, "field 'meInfoLayout'", RelativeLayout.class);
    // stateTV is bound to R.id.nav_signature rather than a me_ id, and is typed as
    // EmojiconTextView.
    target.stateTV = ViewUtils2.findRequiredViewAsType(source, R.id.nav_signature, "field 'stateTV'", EmojiconTextView.class);
    target.zoomInScrollView = ViewUtils2.findRequiredViewAsType(source, R.id.me_layout, "field 'zoomInScrollView'", ZoomInScrollView.class);
    target.meHeaderInfoLayout = ViewUtils2.findRequiredViewAsType(source, R.id.me_header_info_layout, "field 'meHeaderInfoLayout'", LinearLayout.class);
    // placeholder is fetched as a plain View, with no class argument.
    target.placeholder = ViewUtils2.findRequiredView(source, R.id.placeholder, "field 'placeholder'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so that the field can be nulled before the target's views are cleared.
    V5MeFragment target = this.target;
    // Guards against a second unbind, since the first call sets this.target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field the constructor sets is nulled here, so a view field added above needs a
    // matching line here.
    target.editTV = null;
    target.qrcodeIV = null;
    target.mailTV = null;
    target.walletTV = null;
    target.favoriteTV = null;
    target.settingTV = null;
    target.headIV = null;
    target.nameTV = null;
    target.sexIV = null;
    target.meInfoLayout = null;
    target.stateTV = null;
    target.zoomInScrollView = null;
    target.meHeaderInfoLayout = null;
    target.placeholder = null;
  }
}
