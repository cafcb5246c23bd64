/*
 * Renders IMSession items as contact rows with an avatar, name, subtitle and an optional checkbox.
 * Each row rebuilds an identifier from its session and ticks the box when the caller-supplied
 * selection set contains it. Row views are recycled through a ViewHolder kept in the view tag.
 */
package app.session.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.UserIdentifierInfo;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;

import app.im.manager.SidManagerAccessor;

import java.util.Set;

public class ContactChooserAdapter extends McBaseAdapter<IMSession> {

    public Set<UserIdentifierInfo> selectedInfos;
    public boolean checkable;

    public Set<UserIdentifierInfo> getSelectedInfos() { return selectedInfos; }

    public boolean isCheckable() { return checkable; }

    public void setSelectedInfos(Set<UserIdentifierInfo> selectedInfos) {
        this.selectedInfos = selectedInfos;
    }

    public void setCheckable(boolean checkable) { this.checkable = checkable; }

    /**
     * Inflates a row only when no recycled view is offered and caches its child views in the tag;
     * otherwise it reuses the cached holder, then binds the item at position. A null item leaves
     * the recycled row's old content in place.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_contact_chooser_list_item, parent, false);
            viewHolder.avatarView = convertView.findViewById(com.branoro.wrap.R.id.icon_iv);
            viewHolder.nameView = convertView.findViewById(com.branoro.wrap.R.id.name_tv);
            viewHolder.subtitleView = convertView.findViewById(R.id.subtitle_tv);
            viewHolder.checkBox =  convertView.findViewById(com.exmidea.R.id.checkbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        IMSession session = getItem(position);
        if (session != null) {
            viewHolder.nameView.setText(session.getName());
            viewHolder.subtitleView.setText(session.getExtra());
            GlideUtil.createContactHead(viewHolder.avatarView, session.getUid());
            viewHolder.checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
            // When no selection set has been given, the checkbox keeps whatever checked state it
            // already had.
            if (selectedInfos != null) {
                // The key combines the session uid, the cross-domain appkey resolved from its sid,
                // the name and mode 1. Membership therefore matches only entries built from the
                // same values under UserIdentifierInfo's equality.
                String crossDomainAppkey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(session.getSid());
                UserIdentifierInfo info = UserIdentifierInfo.ConstantPool.obtain(session.getUid(), crossDomainAppkey, session.getName());
                info.setMode(1);
                viewHolder.checkBox.setChecked(selectedInfos.contains(info));
            }
        }
        return convertView;
    }

    public static class ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView subtitleView;
        public CheckBox checkBox;
    }

}
