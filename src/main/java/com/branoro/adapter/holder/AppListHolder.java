/*
 * Caches the views of one app list row: name, size, description, icon, a ProgressButton2 and a
 * new-version marker. Each ID is resolved once in the constructor from its own R class. A missing
 * view leaves its field null, and a view of another type makes the cast throw ClassCastException.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.commonui.widget.ProgressButton2;
import com.branoro.out.css.R;

public class AppListHolder extends RecyclerView.ViewHolder {

    public TextView nameView;
    public TextView sizeView;
    public ProgressButton2 button;
    public ImageView iconView;
    public TextView descView;
    public View newVersionView;

    public AppListHolder(View itemView) {
        super(itemView);
        button = (ProgressButton2) itemView.findViewById(R.id.button);
        sizeView = (TextView) itemView.findViewById(com.branoro.connect.R.id.app_size);
        nameView = (TextView) itemView.findViewById(com.branoro.connect.R.id.app_name);
        iconView = (ImageView) itemView.findViewById(butterknife.R.id.icon);
        descView = (TextView) itemView.findViewById(com.branoro.connect.R.id.app_desc);
        newVersionView = itemView.findViewById(com.branoro.connect.R.id.new_version);
    }
}
