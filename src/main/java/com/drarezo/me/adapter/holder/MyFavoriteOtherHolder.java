/*
 * Extends the shared favorite row holder with a title, a subtitle and a top icon, each found by id
 * once when the row is created.
 */
package com.drarezo.me.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.connect.R;

public class MyFavoriteOtherHolder extends MyFavoriteHolder {
    public TextView subtitle, title;
    public ImageView topIcon;

    public MyFavoriteOtherHolder(View itemView) {
        super(itemView);
        subtitle = itemView.findViewById(R.id.my_fav_subtitle);
        title = itemView.findViewById(R.id.my_fav_title);
        topIcon = itemView.findViewById(R.id.my_fav_top_icon);
    }
}
