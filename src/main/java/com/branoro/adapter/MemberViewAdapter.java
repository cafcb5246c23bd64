/*
 * Binds UserIdentifierInfo items into list rows that show only an avatar. Each row's name view is
 * hidden, and the icon is loaded from the item's account through GlideUtil. Rows are recycled,
 * with a holder kept in the view's tag.
 */
package com.branoro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarezo.im.api.model.UserIdentifierInfo;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;

public class MemberViewAdapter extends McBaseAdapter<UserIdentifierInfo> {

    public Context context;
    public LayoutInflater inflater;

    public MemberViewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder viewHolder = null;
        // A new row is inflated and its two views are looked up once, then stored as the tag so
        // recycled rows skip findViewById. Inflating with a null parent means the root's XML
        // layout params are not applied.
        if (convertView == null) {
            viewHolder = new MemberViewHolder();
            convertView = inflater.inflate(R.layout.member_item, null);
            viewHolder.name = (TextView) convertView
                    .findViewById(com.branoro.wrap.R.id.name_tv);
            viewHolder.icon = (ImageView) convertView.findViewById(com.branoro.wrap.R.id.icon_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MemberViewHolder) convertView.getTag();
        }
        UserIdentifierInfo contactInfo = getItem(position);
        String account = contactInfo.getAccount();
        if (!TextUtils.isEmpty(account)) {
            GlideUtil.createContactHead(viewHolder.icon, account);
        }
        viewHolder.name.setVisibility(View.GONE);

        return convertView;
    }

    public static class MemberViewHolder {
        public ImageView icon;
        public TextView name;
    }

}
