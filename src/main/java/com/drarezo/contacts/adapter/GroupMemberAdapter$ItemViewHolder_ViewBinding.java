/*
 * Connects a GroupMemberAdapter.ItemViewHolder to its member row layout. The constructor looks up
 * eleven views in the source view by resource id, checks each one against the expected class and
 * stores it in the holder's public field of the same name. unbind later sets all of those fields
 * back to null. The holder stays in target between the two calls, so each instance can be unbound
 * once.
 */
package com.drarezo.contacts.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import com.daimajia.swipe.SwipeLayout;
import com.drarezo.widget.McButton;
import com.drarezo.widget.McCheckBox;
import com.branoro.connect.R;

import binding.util.ViewUtils2;

public class GroupMemberAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  public GroupMemberAdapter.ItemViewHolder target;

  @UiThread
  public GroupMemberAdapter$ItemViewHolder_ViewBinding(GroupMemberAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Every lookup here is required. The quoted text names the holder field the view fills and is
    // passed to the helper along with the id and the expected class.
    target.setAdminBtn = ViewUtils2.findRequiredViewAsType(source, R.id.set_admin_btn, "field 'setAdminBtn'", TextView.class);
    target.deleteMemberBtn = ViewUtils2.findRequiredViewAsType(source, R.id.delete_member_btn, "field 'deleteMemberBtn'", TextView.class);
    target.bottomView = ViewUtils2.findRequiredViewAsType(source, R.id.bottom_view, "field 'bottomView'", LinearLayout.class);
    // Ids come from several R classes, not only the imported one, so the inflated row must hold a
    // view of the right type for each of them.
    target.avatar = ViewUtils2.findRequiredViewAsType(source, com.branoro.wrap.R.id.avatar, "field 'avatar'", ImageView.class);
    target.contactLinkAppImg = ViewUtils2.findRequiredViewAsType(source, R.id.contact_link_app_img, "field 'contactLinkAppImg'", ImageView.class);
    target.name = ViewUtils2.findRequiredViewAsType(source, com.branoro.wrap.R.id.name, "field 'name'", TextView.class);
    target.description = ViewUtils2.findRequiredViewAsType(source, com.exmidea.R.id.description, "field 'description'", TextView.class);
    target.label = ViewUtils2.findRequiredViewAsType(source, com.branoro.wrap.R.id.label, "field 'label'", McButton.class);
    target.checkbox = ViewUtils2.findRequiredViewAsType(source, com.drarezo.contacts.R.id.checkbox, "field 'checkbox'", McCheckBox.class);
    target.surfaceView = ViewUtils2.findRequiredViewAsType(source, R.id.surface_view, "field 'surfaceView'", ConstraintLayout.class);
    target.swipe = ViewUtils2.findRequiredViewAsType(source, com.branoro.wrap.R.id.swipe, "field 'swipe'", SwipeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupMemberAdapter.ItemViewHolder target = this.target;
    // target is cleared before the fields, so a second unbind sees null and throws
    // IllegalStateException instead of nulling an already released holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.setAdminBtn = null;
    target.deleteMemberBtn = null;
    target.bottomView = null;
    target.avatar = null;
    target.contactLinkAppImg = null;
    target.name = null;
    target.description = null;
    target.label = null;
    target.checkbox = null;
    target.surfaceView = null;
    target.swipe = null;
  }
}
