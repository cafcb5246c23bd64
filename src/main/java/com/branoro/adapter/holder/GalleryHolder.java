package com.branoro.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.connect.R;

public class GalleryHolder extends RecyclerView.ViewHolder {
    public ImageView photoView;
    public CheckBox checkBox;
    public View maskView;

    /**
     * All three IDs come from com.branoro.connect.R, and the casts fail if the layout uses other
     * view types.
     */
    public GalleryHolder(View itemView) {
        super(itemView);
        photoView = (ImageView) itemView.findViewById(R.id.photo_item);
        checkBox = (CheckBox)itemView.findViewById(R.id.photo_check);
        maskView = itemView.findViewById(R.id.photo_mask);

    }
}
