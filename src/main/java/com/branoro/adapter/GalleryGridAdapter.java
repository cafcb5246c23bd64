/*
 * Shows gallery images from local files in a RecyclerView grid, marking items found in the
 * selected list with a mask and a checked box and reporting taps to a listener. Each bind hands
 * Glide a new callback target for the item's file and records it against the holder in
 * loadTargets. A callback acts only while it is still the recorded target for its holder, so a
 * load started before the holder was rebound to another item cannot overwrite the newer image.
 */
package com.branoro.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.utils.ScreenUtils;
import com.branoro.adapter.holder.GalleryHolder;
import com.branoro.glide.GlideApp;
import com.branoro.model.GalleryInfo;
import com.branoro.utils.BitmapUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import h.i.a.o.j.m_2;
import h.i.a.o.k.f_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

@NBSInstrumented
public class GalleryGridAdapter extends RecyclerView.Adapter {
    public Context context;
    public LayoutInflater inflater;
    public OnItemClickListener onItemClickListener;
    /**
     * Selection is tested with contains, so the list's equality rules decide which items show as
     * checked; this adapter only reads the list and hands it out.
     */
    public ArrayList<GalleryInfo> selectedItems;
    public ArrayList<GalleryInfo> items;
    /**
     * One third of the screen width in pixels, for example 360 on a 1080-pixel-wide screen; it is
     * passed to the image size calculation during bind.
     */
    public int itemSize;
    /**
     * Weak keys let holders that are no longer referenced drop out of the map without explicit
     * removal.
     */
    private final Map<GalleryHolder, Object> loadTargets = new WeakHashMap<>();

    public GalleryGridAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        selectedItems = new ArrayList<>();
        items = new ArrayList<>();
        itemSize = ScreenUtils.getScreenWidth(context) / 3;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ArrayList<GalleryInfo> getSelectedItems() {
        return selectedItems;
    }

    public void bindGalleryItem(final GalleryHolder holder, int position) {
        final GalleryInfo item = items.get(position);
        if (item != null) {
            String data = item.getData();
            BitmapUtil.calcGalleryImageSize(data, itemSize);
            m_2<Drawable> target = new m_2<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable f_2<? super Drawable> transition) {
                    // A later bind has replaced this target for the holder, so this stale result
                    // is discarded.
                    if (loadTargets.get(holder) != this) {
                        return;
                    }
                    holder.photoView.setImageDrawable(resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    if (loadTargets.get(holder) != this) {
                        return;
                    }
                    holder.photoView.setImageResource(com.branoro.wrap.R.drawable.mc_file_download_failed);
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    if (loadTargets.get(holder) != this) {
                        return;
                    }
                    holder.photoView.setImageResource(com.branoro.wrap.R.drawable.mc_file_downloading);
                }
            };
            // Recorded before the load starts, so this target is already current when its first
            // callback arrives.
            loadTargets.put(holder, target);
            GlideApp.with(context).load(new File(data)).fitCenter().into(target);
            // Mask and checkbox are set on every bind that has an item, so a recycled holder does
            // not keep a previous item's checked state.
            boolean isChecked = selectedItems.contains(item);
            holder.maskView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            holder.checkBox.setChecked(isChecked);
        }
        // The listener is attached even when the item is null, and then receives null on tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        bindGalleryItem((GalleryHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        onViewRecycled((GalleryHolder) holder);
    }

    @Override
    public GalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GalleryHolder(inflater.inflate(com.branoro.connect.R.layout.view_chat_gallery_item, parent, false));
    }

    public void onViewRecycled(@NonNull GalleryHolder holder) {
        super.onViewRecycled(holder);
    }

    public void setItems(List<GalleryInfo> items) {
        // A null list leaves the current items in place; this method posts no change notification
        // itself.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(GalleryInfo item);
    }
}
