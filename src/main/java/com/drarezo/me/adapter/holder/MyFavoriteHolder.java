/*
 * Holds the views shared by every favorites list row and acts as a divider source for
 * GroupDividerItemDecoration. getType returns groupType and getPadding returns 67 dp converted to
 * pixels.
 */
package com.drarezo.me.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.util.SizeUtils;
import com.branoro.connect.R;
import com.branoro.widget.GroupDividerItemDecoration;

public class MyFavoriteHolder extends RecyclerView.ViewHolder implements GroupDividerItemDecoration.GroupDivider{
    public LinearLayout bottomWrapper;
    public CheckBox checkBox;
    public ImageView favoriteImage;
    public TextView username;
    public TextView date;
    /**
     * This field is public and mutable so binding code can set it per row. It defaults to BEGIN
     * until set.
     */
    public GroupDividerItemDecoration.Type groupType = GroupDividerItemDecoration.Type.BEGIN;

    public MyFavoriteHolder(View itemView) {
        super(itemView);
        bottomWrapper = itemView.findViewById(R.id.bottom_wrapper);
        checkBox = itemView.findViewById(com.exmidea.R.id.checkbox);
        favoriteImage = itemView.findViewById(R.id.my_fav_image);
        username = itemView.findViewById(R.id.my_fav_username);
        date = itemView.findViewById(R.id.my_fav_date);
    }

    @Override
    public int getPadding() {
        // Converts 67 dp on each call using the item view's context, so the pixel value follows
        // that context's display density.
        return SizeUtils.dp2px(itemView.getContext(), 67);
    }

    @Override
    public GroupDividerItemDecoration.Type getType() {
        return groupType;
    }
}
