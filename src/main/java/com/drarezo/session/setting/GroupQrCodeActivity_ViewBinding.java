/*
 * Binds GroupQrCodeActivity's six view fields to views found under a source view and clears them
 * on unbind. The one-argument constructor searches the window's decor view. Each lookup requires
 * the view to exist and have the expected type, and the quoted field name appears in the failure
 * message. The ids come from several R classes, so a layout change must keep each id in the
 * resource set named here.
 */
package com.drarezo.session.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.branoro.wrap.R;

import binding.util.ViewUtils2;

public class GroupQrCodeActivity_ViewBinding implements Unbinder {
    public GroupQrCodeActivity target;

    @UiThread
    public GroupQrCodeActivity_ViewBinding(GroupQrCodeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GroupQrCodeActivity_ViewBinding(GroupQrCodeActivity target, View source) {
        // The target is kept so that unbind can null the same fields later.
        this.target = target;

        target.name = ViewUtils2.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.qrcode = ViewUtils2.findRequiredViewAsType(source, com.branoro.connect.R.id.qrcode, "field 'qrcode'", ImageView.class);
        target.icon = ViewUtils2.findRequiredViewAsType(source, butterknife.R.id.icon, "field 'icon'", ImageView.class);
        target.viewQrCode = ViewUtils2.findRequiredView(source, com.branoro.connect.R.id.view_qr_code, "field 'viewQrCode'");
        target.saveBtn = ViewUtils2.findRequiredView(source, com.branoro.connect.R.id.save_btn, "field 'saveBtn'");
        target.shareBtn = ViewUtils2.findRequiredView(source, com.branoro.connect.R.id.share_btn, "field 'shareBtn'");
    }

    @Override
    @CallSuper
    public void unbind() {
        GroupQrCodeActivity target = this.target;
        // unbind may run only once. A second call throws because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
        target.qrcode = null;
        target.icon = null;
        target.viewQrCode = null;
        target.saveBtn = null;
        target.shareBtn = null;
    }
}
