/*
 * Lists group members with avatar, name and position, plus an optional checkbox. getView reuses
 * rows through ItemViewHolder tags and shows the checkbox only when checkable is set. It marks the
 * box when the selected set contains an identifier built from the row's member. The selection
 * lives in the caller's set, which this adapter reads but never changes.
 */
package com.branoro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.UserIdentifierInfo;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.model.GroupMemberSortModel;

import java.util.Set;

public class GroupMemberListAdapter extends McBaseAdapter<GroupMemberSortModel> {

    public Context context;

    public LayoutInflater inflater;

    public Set<UserIdentifierInfo> selectedIdentifiers;

    /**
     * Read on each getView, so a change shows only after the list redraws.
     */
    public boolean checkable;

    public GroupMemberListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public Set<UserIdentifierInfo> getSelected() {
        return selectedIdentifiers;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setSelectedIdentifiers(Set<UserIdentifierInfo> selectedIdentifiers) {
        this.selectedIdentifiers = selectedIdentifiers;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = inflater.inflate(R.layout.view_contact_chooser_list_item, null);
            holder.icon = (ImageView) convertView.findViewById(com.branoro.wrap.R.id.icon_iv);
            holder.nameText = (TextView) convertView.findViewById(com.branoro.wrap.R.id.name_tv);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.subtitle_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(com.exmidea.R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        GroupMemberSortModel item = this.getItem(position);
        if (item != null) {
            holder.nameText.setText(item.getSortModel().getName());
            holder.subtitleText.setText(item.getSortModel().getPositionName());
            GlideUtil.createContactHead(holder.icon, item.getMember().getAccount());

            holder.checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
            // With no set, the checkbox's checked state and tag stay as the recycled view had
            // them.
            if(selectedIdentifiers != null) {
                Member member = item.getMember();
                // Built from account, app key and name with mode 1, so contains matches only when
                // the set's entries compare equal to an identifier made this way.
                UserIdentifierInfo userIdentifierInfo = UserIdentifierInfo.ConstantPool.obtain(member.getAccount(), member.getAccountApp(), item.getSortModel().getName());
                userIdentifierInfo.setMode(1);
                holder.checkBox.setChecked(selectedIdentifiers.contains(userIdentifierInfo));
                holder.checkBox.setTag(item.getMember().getAccount());
            }
        }
        return convertView;
    }

    public static class ItemViewHolder {
        public TextView nameText;
        public TextView subtitleText;
        public ImageView icon;
        public CheckBox checkBox;
    }
}
