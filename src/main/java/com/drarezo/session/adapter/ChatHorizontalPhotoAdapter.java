/*
 * Shows media items from a cursor as a horizontal list of thumbnails with check boxes, and keeps
 * the user's picks in an insertion-ordered set capped at maxSelectCount. Each full bind loads the
 * thumbnail with Glide, shows a duration for videos, and wires click handlers that add or remove
 * the row's item and report to the SelectionListener. Bulk changes to the set redraw every row
 * with a payload, which takes the cheaper partial bind that only syncs the check state.
 */
package com.drarezo.session.adapter;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.signature.MediaStoreSignature;
import com.drarezo.matisse.internal.entity.Item;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.McCheckBox;
import com.drarezo.widget.adapter.RecyclerViewCursorAdapter;
import com.branoro.connect.R;
import com.branoro.glide.GlideApp;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@NBSInstrumented
public class ChatHorizontalPhotoAdapter extends RecyclerViewCursorAdapter<ChatHorizontalPhotoAdapter.ViewHolder> {
    /**
     * LinkedHashSet keeps picks in the order they were added, and membership tests depend on
     * Item's equals and hashCode.
     */
    public Set<Item> selectedItems;
    public ChatHorizontalPhotoAdapter.SelectionListener listener;
    /**
     * Default cap of 9, enforced only when a row's check box is tapped, not by addItems or
     * setSelectedItems.
     */
    public int maxSelectCount = 9;

    public ChatHorizontalPhotoAdapter(Cursor cursor) {
        super(cursor);
        selectedItems = new LinkedHashSet<>();
    }

    public void setListener(ChatHorizontalPhotoAdapter.SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Adds without checking maxSelectCount and without calling onSelectionChanged, then refreshes
     * every row.
     */
    public void addItems(List<Item> items) {
        selectedItems.addAll(items);
        notifyItemsChanged();
    }

    /**
     * Returns the live set itself, so changes made through it cause no row refresh.
     */
    public Set<Item> getSelectedItems() {
        return selectedItems;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Builds a new list in selection order, so callers can change it without affecting the set.
     */
    public ArrayList<Item> getSelectedItemList() {
        ArrayList<Item> list = new ArrayList<>();
        list.addAll(selectedItems);
        return list;
    }

    public void notifyItemsChanged() {
        // The non-null payload 0 sends each row to the payload overload of onBindViewHolder
        // instead of a full rebind.
        notifyItemRangeChanged(0, getItemCount(), 0);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final Cursor cursor) {
        final Item item = Item.valueOf(cursor);
        if (item.isVideo()) {
            holder.duration.setVisibility(View.VISIBLE);
            // The duration is divided by 1000 before formatting; for example, 75000 becomes 75 and
            // shows as 01:15.
            holder.duration.setText(DateUtils.formatElapsedTime(item.duration / 1000));
        } else {
            holder.duration.setVisibility(View.GONE);
        }
        // MediaStoreSignature ties the cached bitmap to the item's mime type, modification date
        // and orientation, so an edited or rotated file is loaded fresh.
        GlideApp.with(holder.itemView.getContext())
                .asBitmap()
                .load(item.getContentUri())
                .fitCenter()
                .placeholder(new ColorDrawable(Color.GRAY))
                .signature(new MediaStoreSignature(item.mimeType, item.dateModified, item.orientation))
                .error(new ColorDrawable(Color.GRAY))
                .into(holder.image);
        // Check state comes from the selection set, not from the recycled view, so a reused holder
        // shows the right state.
        boolean isChecked = selectedItems.contains(item);
        holder.checkBtn.setChecked(isChecked);
        holder.image.setSelected(isChecked);

        // The gray multiply tint is applied or cleared whenever the check box reports a change.
        holder.checkBtn.setOnCheckChangeListener((mcCheckBox, checked) -> {
            if (checked) {
                holder.image.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            } else {
                holder.image.clearColorFilter();
            }
        });

        holder.image.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            cursor.moveToPosition(holder.getAdapterPosition());
            if (listener != null) {
                listener.onItemClicked(holder, item);
            }
            NBSActionInstrumentation.onClickEventExit();
        });

        holder.checkBtn.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            cursor.moveToPosition(holder.getAdapterPosition());
            if (!selectedItems.contains(item)) {
                // At the cap a new pick is refused: a toast shows the limit, the box is forced
                // back to unchecked and no listener is told. For example, with 9 picked, tapping a
                // tenth row leaves the set unchanged.
                if (selectedItems.size() >= maxSelectCount) {
                    ToastUtils.showShort(v.getContext(), v.getContext().getString(R.string.p_session_selected_count_limit_tip, maxSelectCount));
                    holder.checkBtn.setChecked(false);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                selectedItems.add(item);
            } else {
                // Removing an item is always allowed, whatever the cap.
                selectedItems.remove(item);
            }
            holder.image.setSelected(selectedItems.contains(item));
            if (listener != null) {
                // Reports the box's state as read after the set has been updated.
                listener.onItemChecked(holder, item, holder.checkBtn.isChecked());
            }
            NBSActionInstrumentation.onClickEventExit();
        });
    }

    @Override
    public int getItemViewType(int position, Cursor cursor) {
        // Every row uses the same single view type.
        return 0;
    }

    @Override
    public void onBindViewHolder(ChatHorizontalPhotoAdapter.ViewHolder holder, Cursor cursor, @NonNull List<Object> payloads) {
        if (!payloads.isEmpty()) {
            // Partial rebind: only refresh the check state and report a change
            Item item = Item.valueOf(cursor);
            // needNotify compares the set with what the box last showed, so the listener hears
            // only about rows that really changed. For example, after clearSelection each
            // previously checked row reports false once.
            boolean isCheckedNew = selectedItems.contains(item);
            boolean needNotify = isCheckedNew != holder.checkBtn.isChecked();
            holder.checkBtn.setChecked(isCheckedNew);
            holder.image.setSelected(isCheckedNew);
            if (listener != null && needNotify) {
                listener.onItemChecked(holder, item, holder.checkBtn.isChecked());
            }
        } else {
            onBindViewHolder(holder, cursor);
        }
    }

    /**
     * Replaces the set (null or empty input clears it) and tells onSelectionChanged before the
     * rows refresh. The new set is not trimmed to maxSelectCount.
     */
    public void setSelectedItems(List<Item> items) {
        selectedItems.clear();
        if (items != null && items.size() > 0) {
            selectedItems.addAll(items);
        }
        if (listener != null) {
            listener.onSelectionChanged();
        }
        notifyItemsChanged();
    }

    /**
     * Unlike setSelectedItems, this does not call onSelectionChanged, though rows that were
     * checked still report false through the payload bind.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyItemsChanged();
    }

    /**
     * Takes effect on the next tap; picks already above a lowered cap are kept.
     */
    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    @NonNull
    @Override
    public ChatHorizontalPhotoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.p_session_recycle_item_horizontal_photo, parent, false);
        return new ChatHorizontalPhotoAdapter.ViewHolder(itemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(com.exmidea.R.id.image)
        public ImageView image;
        @BindView(R.id.check_btn)
        public McCheckBox checkBtn;
        @BindView(com.branoro.wrap.R.id.duration)
        public TextView duration;

        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills the three @BindView fields from this row's view.
            ButterKnife.bind(this, itemView);
        }
    }

    public interface SelectionListener {
        void onSelectionChanged();

        void onItemChecked(ChatHorizontalPhotoAdapter.ViewHolder holder, Item item, boolean isChecked);

        void onItemClicked(ChatHorizontalPhotoAdapter.ViewHolder holder, Item item);
    }
}
