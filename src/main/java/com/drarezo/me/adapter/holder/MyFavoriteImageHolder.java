/*
 * Extends the shared favorite row holder with one image view, found by the my_fav_img id.
 */
package com.drarezo.me.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.branoro.connect.R;

public class MyFavoriteImageHolder extends MyFavoriteHolder{
    public ImageView imageView;
    public MyFavoriteImageHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.my_fav_img);
    }
}
