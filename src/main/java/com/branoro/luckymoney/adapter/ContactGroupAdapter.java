/*
 * Adapts a list of UserInfo entries to grid cells that show a name, a head image and a selection
 * marker. getView reuses a recycled cell through the ViewHolder stored in its tag, or inflates a
 * new cell with a fresh holder, and then fills the holder from the item at that position. The
 * marker's visibility depends on whether the inherited list field contains the item.
 */
package com.branoro.luckymoney.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.model.UserInfo;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.R2;

import app.luckymoney.adapter.ListBaseAdapter;

public class ContactGroupAdapter extends ListBaseAdapter<UserInfo> {
    public LayoutInflater layoutInflater;
    public CommonApplication commonApplication;
    public Context context;

    public ContactGroupAdapter(Context context) {
        this.context = context.getApplicationContext();
        // The cast requires the application object to be a CommonApplication; any other
        // application class makes construction throw ClassCastException.
        commonApplication = (CommonApplication) context.getApplicationContext();
        layoutInflater = LayoutInflater.from(this.context);
    }

    public class ViewHolder {
        @BindView(R2.id.lm_contacts_griditem_img)
        public ImageView lm_contacts_griditem_img;
        @BindView(R2.id.lm_contacts_griditem_name)
        public TextView lm_contacts_griditem_name;
        @BindView(R2.id.lm_contacts_griditem_select)
        public ImageView lm_contacts_griditem_select;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null) {
            // The tag was set when the cell was inflated, so a recycled cell already carries its
            // holder and needs no new view lookups.
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Passing parent with attachToRoot false gives the cell layout params from the grid
            // without adding it to the grid here.
            convertView = layoutInflater.inflate(R.layout.view_lm_choosecontacts_griditem,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        UserInfo userInfo = getItem(position);
        if (userInfo != null) {

            //username
            String cn = userInfo.getCn();
            if (!TextUtils.isEmpty(cn)) {
                holder.lm_contacts_griditem_name.setText(cn);
            }
            //img
            commonApplication.loadHeadImage(holder.lm_contacts_griditem_img, userInfo.getUid(),"");

            //select
            holder.lm_contacts_griditem_select.setVisibility(list.contains(userInfo) ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }
}
