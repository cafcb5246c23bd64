/*
 * Fills the rows of a list-style adapter with one entry per gallery bucket: a thumbnail, the
 * bucket name, a formatted item count and a check mark on the selected bucket. Rows reuse
 * convertView through a tagged ViewHolder, and pathMap can override the thumbnail path for each
 * image id.
 */
package com.branoro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.connect.R;
import com.branoro.glide.GlideApp;
import com.branoro.model.GalleryTypeInfo;

import java.io.File;
import java.util.HashMap;

public class GalleryTypeAdapter extends McBaseAdapter<GalleryTypeInfo> {
    public LayoutInflater inflater;
    public Context context;
    public GalleryTypeInfo selectedInfo;
    public String countFormat;
    /**
     * Optional overrides keyed by image id; a null map or an empty entry keeps the item's own data
     * path.
     */
    public HashMap<Integer, String> pathMap;

    public GalleryTypeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Loaded once here; each row passes its count to String.format with this pattern.
        this.countFormat = context.getString(R.string.gallery_count);
    }

    public void setSelectedInfo(GalleryTypeInfo selectedInfo) {
        this.selectedInfo = selectedInfo;
    }

    public void setPathMap(HashMap<Integer, String> pathMap) {
        this.pathMap = pathMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View convertview = null;
        // New rows inflate the layout once and keep their child views in the tag, so reused rows
        // skip findViewById.
        if (null == convertView) {
            holder = new ViewHolder();
            convertview = inflater.inflate(R.layout.view_chat_gallery_type_item, parent, false);
            holder.icon = convertview.findViewById(com.branoro.wrap.R.id.icon);
            holder.name = convertview.findViewById(com.branoro.wrap.R.id.name);
            holder.count = convertview.findViewById(com.branoro.wrap.R.id.count);
            holder.check = convertview.findViewById(com.branoro.wrap.R.id.check);
            convertview.setTag(holder);
        } else {
            convertview = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        GalleryTypeInfo galleryExlorerInfo = getItem(position);
        // A null item leaves a reused row showing whatever it displayed before.
        if (galleryExlorerInfo != null) {
            String imghPath = galleryExlorerInfo.getData();
            // map keys are Integer, so the long image id is narrowed before lookup
            if (pathMap != null && !TextUtils.isEmpty(pathMap.get((int) (galleryExlorerInfo).getImageId()))) {
                imghPath = pathMap.get((int) (galleryExlorerInfo).getImageId());
            }
            File imgFile = new File(imghPath);
            // Glide shows the downloading drawable while loading and the failed drawable if the
            // file cannot be loaded.
            GlideApp.with(holder.icon.getContext()).load(imgFile).placeholder(com.branoro.wrap.R.drawable.chat_image_downloading).error(R.drawable.chat_image_download_failed).into(holder.icon);
            holder.name.setText(galleryExlorerInfo.getBucketDisplayName());
            holder.count.setText(String.format(countFormat, galleryExlorerInfo.getCount()));
            // Compared by reference, so only the exact instance passed to setSelectedInfo is
            // checked, not an equal copy.
            holder.check.setChecked(selectedInfo != null && selectedInfo == galleryExlorerInfo);
        }
        return convertview;
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView count;
        public CheckBox check;
    }
}
