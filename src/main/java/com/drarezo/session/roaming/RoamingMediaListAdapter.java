package com.drarezo.session.roaming;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.widget.McCheckBox;
import com.drarezo.widget.sticky.decoration.StickyRecyclerHeadersAdapter;
import com.branoro.connect.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The pictures of a session's history in a grid of {@link #getNumColumns()} columns, newest first,
 * grouped under a header per month. In selection mode a tap checks a picture (at most
 * {@link #MAX_SELECTED}); otherwise it opens the picture.
 */
public class RoamingMediaListAdapter extends RecyclerView.Adapter<RoamingMediaListAdapter.ItemViewHolder>
        implements StickyRecyclerHeadersAdapter<RoamingMediaListAdapter.HeaderViewHolder> {
    public static final int MAX_SELECTED = 9;

    /** One picture: its message, the URL its thumbnail loads from, its key and its transition name. */
    public static class MediaEntry {
        public final IMMessage message;
        public final String url;
        public final String key;
        public final String transitionName;

        public MediaEntry(IMMessage message, String url, String key, String transitionName) {
            this.message = message;
            this.url = url;
            this.key = key;
            this.transitionName = transitionName;
        }
    }

    public interface MediaActionListener {
        void onItemClick(ItemViewHolder holder, MediaEntry item);

        void onCheckChanged(ItemViewHolder holder, MediaEntry item, boolean checked);
    }

    private final List<MediaEntry> items = new ArrayList<>();
    private final Set<MediaEntry> selected = new LinkedHashSet<>();
    private MediaActionListener listener;
    private boolean selectionMode;

    public void setListener(MediaActionListener listener) {
        this.listener = listener;
    }

    public void appendItems(List<MediaEntry> page) {
        int start = items.size();
        items.addAll(page);
        notifyItemRangeInserted(start, page.size());
    }

    public int getNumColumns() {
        return 4;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /** Entering or leaving selection mode starts with nothing selected. */
    @SuppressLint("NotifyDataSetChanged")
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        selected.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public List<MediaEntry> getSelectedItems() {
        return new ArrayList<>(selected);
    }

    public List<IMMessage> getSelectedMessages() {
        List<IMMessage> messages = new ArrayList<>();
        for (MediaEntry entry : selected) {
            if (!messages.contains(entry.message)) {
                messages.add(entry.message);
            }
        }
        return messages;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The month of the picture's message, as yyyyMM. */
    @Override
    public long getHeaderId(int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(items.get(position).message.getMillisTimestamp());
        return calendar.get(Calendar.YEAR) * 100L + calendar.get(Calendar.MONTH) + 1;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_session_roaming_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        holder.title.setText(DateFormat.format("yyyy-MM", items.get(position).message.getMillisTimestamp()));
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_session_roaming_media_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        MediaEntry item = items.get(position);
        ViewCompat.setTransitionName(holder.image, item.transitionName);
        holder.image.setTag(item.key);
        Glide.with(holder.image).load(item.url).centerCrop().into(holder.image);
        holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(selected.contains(item));
        holder.itemView.setOnClickListener(v -> {
            if (!selectionMode) {
                if (listener != null) {
                    listener.onItemClick(holder, item);
                }
                return;
            }
            boolean checked;
            if (selected.contains(item)) {
                selected.remove(item);
                checked = false;
            } else if (selected.size() < MAX_SELECTED) {
                selected.add(item);
                checked = true;
            } else {
                return;
            }
            holder.checkBox.setChecked(checked);
            if (listener != null) {
                listener.onCheckChanged(holder, item, checked);
            }
        });
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final McCheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            checkBox = itemView.findViewById(R.id.checkbox);
            checkBox.enableToggleOnClick(false);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }
}
