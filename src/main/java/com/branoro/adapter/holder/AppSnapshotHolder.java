package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.pay.R;

public class AppSnapshotHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    /**
     * The image ID comes from com.drarezo.pay.R, and the field is null if the layout lacks it.
     */
    public AppSnapshotHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.image_iv);
    }
}
