/*
 * Adds content text, a source label and an image to the shared favorite row holder. The image uses
 * the same my_fav_img id as the image holder.
 */
package com.drarezo.me.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.connect.R;

public class MyFavoriteTxtHolder extends MyFavoriteHolder{
    public TextView content;
    public TextView from;
    public ImageView image;
    public MyFavoriteTxtHolder(View itemView) {
        super(itemView);
        content = itemView.findViewById(R.id.my_fav_content);
        from = itemView.findViewById(R.id.my_fav_from);
        image = itemView.findViewById(R.id.my_fav_img);
    }
}
