package com.drarezo.session.roaming;

import android.annotation.SuppressLint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.model.IMElementFile;
import com.drarezo.util.FileUtils;
import com.drarezo.util.ResUtils;
import com.drarezo.widget.SwipeOptionLayout;
import com.drarezo.widget.sticky.decoration.StickyRecyclerHeadersAdapter;
import com.branoro.connect.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The files of a session's history, newest first, grouped under a header per month. A row opens its
 * file; where the user may (group owner or manager), a row swipes open to a delete option.
 */
public class RoamingFileListAdapter extends RecyclerView.Adapter<RoamingFileListAdapter.ItemViewHolder>
        implements StickyRecyclerHeadersAdapter<RoamingFileListAdapter.HeaderViewHolder> {

    public interface OnItemActionListener {
        void onDelete(ItemViewHolder holder, IMMessage message);

        void onOpen(ItemViewHolder holder, IMMessage message);
    }

    private final List<IMMessage> messages = new ArrayList<>();
    private OnItemActionListener listener;
    private boolean allSwipeable;
    private String keyword;

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /** Whether rows swipe open to their delete option. */
    @SuppressLint("NotifyDataSetChanged")
    public void setAllSwipeable(boolean allSwipeable) {
        this.allSwipeable = allSwipeable;
        notifyDataSetChanged();
    }

    /** Adds the next page of (older) messages below the ones shown. */
    public void appendMessages(List<IMMessage> page) {
        int start = messages.size();
        messages.addAll(page);
        notifyItemRangeInserted(start, page.size());
    }

    /** Empties the list (a new search starts from its first page). */
    @SuppressLint("NotifyDataSetChanged")
    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    /** The searched text, marked in the file names shown. */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void remove(int position) {
        if (position < 0 || position >= messages.size()) {
            return;
        }
        messages.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /** The month of the message, as yyyyMM. */
    @Override
    public long getHeaderId(int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(messages.get(position).getMillisTimestamp());
        return calendar.get(Calendar.YEAR) * 100L + calendar.get(Calendar.MONTH) + 1;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_session_roaming_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        holder.title.setText(DateFormat.format("yyyy-MM", messages.get(position).getMillisTimestamp()));
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_session_roaming_file_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        IMMessage message = messages.get(position);
        IMElementFile file = ImMessageFileHelper.elementFile(message);
        holder.name.setText(highlight(holder.name, file != null ? file.fName : ""));
        holder.size.setText(file != null ? FileUtils.byte2FitMemorySize(file.fSize) : "");
        holder.from.setText(message.getFName() + "  " + DateFormat.format("yyyy-MM-dd HH:mm", message.getMillisTimestamp()));
        holder.optionLayout.restore();
        holder.deleteBtn.setSelected(false);
        holder.deleteBtn.setText(R.string.delete);
        holder.swipe.close(false);
        holder.swipe.setSwipeEnabled(allSwipeable);
        holder.surface.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOpen(holder, message);
            }
        });
        holder.deleteBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDelete(holder, message);
            }
        });
    }

    private CharSequence highlight(TextView view, String name) {
        if (TextUtils.isEmpty(keyword) || name == null) {
            return name;
        }
        int start = name.toLowerCase().indexOf(keyword.toLowerCase());
        if (start < 0) {
            return name;
        }
        SpannableString text = new SpannableString(name);
        int color = ResUtils.getAttrColor(view.getContext(), com.exmidea.R.attr.colorPrimary);
        text.setSpan(new ForegroundColorSpan(color), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final SwipeLayout swipe;
        public final SwipeOptionLayout optionLayout;
        public final TextView deleteBtn;
        public final View surface;
        public final TextView name;
        public final TextView size;
        public final TextView from;

        public ItemViewHolder(View itemView) {
            super(itemView);
            swipe = itemView.findViewById(R.id.swipe);
            optionLayout = itemView.findViewById(R.id.bottom_layout);
            deleteBtn = itemView.findViewById(R.id.action_delete);
            surface = itemView.findViewById(R.id.surface_layout);
            name = itemView.findViewById(R.id.name);
            size = itemView.findViewById(R.id.size);
            from = itemView.findViewById(R.id.from);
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
