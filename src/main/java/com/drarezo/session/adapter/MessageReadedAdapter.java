/*
 * Lists UserIdentifierInfo entries as rows with an avatar and a display name, using the
 * recycled-view pattern of a classic list adapter. getView inflates a row only when no view is
 * passed in for reuse and keeps its views in a ContactViewHolder stored as the view's tag. Each
 * bind looks the user up in the local organization user store by account and app key, hides the
 * row's click icon and loads the avatar by account.
 */
package com.drarezo.session.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarezo.im.api.model.UserIdentifierInfo;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.connect.R;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.database.dao.UserDaoCompat;
import com.branoro.glide.GlideUtil;
import com.branoro.model.BaseOrganizationUser;

public class MessageReadedAdapter extends McBaseAdapter<UserIdentifierInfo> {

    public Context context;

    public MessageReadedAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder contactViewHolder;
        // Inflates and looks up views only for new rows; recycled rows take their holder back from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_contact_item, parent, false);
            contactViewHolder = new ContactViewHolder();
            contactViewHolder.icon = (ImageView) convertView.findViewById(com.branoro.wrap.R.id.icon_iv);
            contactViewHolder.name = (TextView) convertView.findViewById(com.branoro.wrap.R.id.name_tv);
            contactViewHolder.clickIcon = (ImageView) convertView.findViewById(R.id.click);
            convertView.setTag(contactViewHolder);

        } else {
            contactViewHolder = (ContactViewHolder) convertView.getTag();
        }
        UserIdentifierInfo userIdentifierInfo = getItem(position);
        UserDaoCompat organizationUserDao = OrganizationUserDao.getInstance();
        // This lookup runs on every bind. A found user shows its cn value; otherwise the raw
        // account string is shown.
        BaseOrganizationUser user = organizationUserDao.searchUserByUid(userIdentifierInfo.getAccount(), userIdentifierInfo.getAppKey());
        if (user != null) {
            contactViewHolder.name.setText(user.getCn());
        } else {
            contactViewHolder.name.setText(userIdentifierInfo.getAccount());
        }
        // The contact layout includes a click indicator, which this list always hides.
        contactViewHolder.clickIcon.setVisibility(View.GONE);
        // A failed avatar load is caught and logged, so one bad row does not stop the list from
        // drawing.
        try {
            GlideUtil.createContactHead(contactViewHolder.icon, userIdentifierInfo.getAccount());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public class ContactViewHolder {
        public ImageView icon;
        public TextView name;
        public ImageView clickIcon;
    }
}
