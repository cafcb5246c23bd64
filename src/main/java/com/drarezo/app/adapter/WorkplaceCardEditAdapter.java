/*
 * Backs a list for editing module cards. It has a header row when titleRes is set, one row per
 * ModuleInfo in data, and a placeholder row when data is empty and emptyLayoutRes is set.
 * getItemViewType and getItem both shift positions past the header row, and onCreateViewHolder and
 * bindCard branch on the resulting type. Card rows show a delete button, an add button or neither,
 * based on the module's card status. They forward button taps and drag-handle touches to
 * CardEditListener, and onItemMove reorders data in place as rows are dragged.
 */
package com.drarezo.app.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.log.MLog;
import com.branoro.connect.R;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.widget.itemtouch.ItemTouchHelperAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

@NBSInstrumented
public class WorkplaceCardEditAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {

    /**
     * TYPE_FIXED_CARD marks the native ad and app modules. They bind like TYPE_CARD but dim their
     * drag handle under card status 2.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_CARD = 2;
    public static final int TYPE_EMPTY = 3;
    public static final int TYPE_FIXED_CARD = 4;
    /**
     * Rows after the header map onto this list in order. onItemMove changes it in place, so an
     * unmodifiable list makes every move fail and return false.
     */
    public List<ModuleInfo> data;
    public CardEditListener listener;

    /**
     * Null means no header row; otherwise the header at position 0 shows this string.
     */
    @StringRes
    public Integer titleRes;
    /**
     * Null means no placeholder row is added when data is empty.
     */
    @LayoutRes
    public Integer emptyLayoutRes;

    public void setListener(CardEditListener listener) {
        this.listener = listener;
    }

    private int getHeaderCount() {
        return titleRes != null ? 1 : 0;
    }

    private boolean isDataEmpty() {
        return data == null || data.isEmpty();
    }

    public List<ModuleInfo> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        // With a title and three modules this gives 4. With a title, an empty layout and no
        // modules it gives 2: header, then placeholder.
        int count = data == null ? 0 : data.size();
        if (count == 0 && emptyLayoutRes != null) {
            count++;
        }
        if (titleRes != null) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (titleRes != null && position == 0) {
            return TYPE_HEADER;
        }
        // The placeholder is the last row, so with a header it sits at position 1.
        if (emptyLayoutRes != null && isDataEmpty() && position == getItemCount() - 1) {
            return TYPE_EMPTY;
        }
        // The header count is subtracted from position before data is indexed.
        ModuleInfo info = data.get(position - getHeaderCount());
        if ("com.drarezo.native.ad".equals(info.getIdentifier()) ||
                "com.drarezo.native.app".equals(info.getIdentifier())) {
            return TYPE_FIXED_CARD;
        }
        return TYPE_CARD;
    }

    /**
     * Like getItemViewType, this removes the header offset only when a title exists. It returns
     * null for the header, the empty row, or any out-of-range position.
     */
    public ModuleInfo getItem(int position) {
        if (titleRes != null) {
            position--;
        }
        if (position >= 0 && data != null && position < data.size()) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        // Every view type is built as CardEditViewHolder, so the cast holds for all rows.
        bindCard((CardEditViewHolder) holder, position);
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        try {
            // Adapter positions become data indexes by removing the header offset. With a header,
            // moving row 1 to row 3 on [a, b, c] removes a, then inserts it at index 2, giving [b,
            // c, a]. Any exception, such as an index out of range, is printed and reported as a
            // refused move.
            ModuleInfo fromItem = data.remove(fromPosition - getHeaderCount());
            data.add(toPosition - getHeaderCount(), fromItem);
            notifyItemMoved(fromPosition, toPosition);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Each callback gets the ModuleInfo and holder of the row where the tap or touch happened, and
     * is skipped while listener is null.
     */
    public interface CardEditListener {

        void onDragStart(ModuleInfo moduleInfo, CardEditViewHolder holder);

        void onDragEnd(ModuleInfo moduleInfo, CardEditViewHolder holder);

        void onAddClick(ModuleInfo moduleInfo, CardEditViewHolder holder);

        void onDeleteClick(ModuleInfo moduleInfo, CardEditViewHolder holder);
    }

    public CardEditListener getListener() {
        return listener;
    }

    public void bindCard(@NonNull WorkplaceCardEditAdapter.CardEditViewHolder holder, int position) {
        // The type is recomputed from the position, so the holder's layout must match the one
        // onCreateViewHolder built for that type.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_HEADER:
                if (titleRes != null) {
                    holder.headerText.setText(titleRes);
                }
                break;
            case TYPE_FIXED_CARD:
            case TYPE_CARD:
                // For card rows the position always falls inside data, so info is not null.
                ModuleInfo info = getItem(position);
                holder.nameText.setText(info.getName());
                if ("com.drarezo.native.ad".equals(info.getIdentifier())) {
                    holder.tipsText.setText(R.string.p_app_card_tips);
                } else {
                    // Cleared explicitly because a recycled holder may still show the ad tip.
                    holder.tipsText.setText("");
                }
                // Every branch sets both buttons and the handle alpha, so no state carries over
                // from a recycled holder. Status 2 shows neither button, and any status other than
                // 1 or 2 shows only the add button with a dimmed handle.
                int cardStatus = info.getCardStatus();
                switch (cardStatus) {

                    //移除卡片状态
                    case 1:
                        holder.deleteButton.setVisibility(View.VISIBLE);
                        holder.addButton.setVisibility(View.GONE);
                        holder.dragHandle.setAlpha(1.0f);
                        break;

                    case 2:
                        holder.deleteButton.setVisibility(View.GONE);
                        holder.addButton.setVisibility(View.GONE);
                        if (TYPE_FIXED_CARD == type) {
                            holder.dragHandle.setAlpha(0.3f);
                        } else {
                            holder.dragHandle.setAlpha(1.0f);
                        }
                        break;
                    default:
                        holder.deleteButton.setVisibility(View.GONE);
                        holder.addButton.setVisibility(View.VISIBLE);
                        holder.dragHandle.setAlpha(0.3f);
                        break;
                }

                // throttleFirst passes the first tap and drops further taps within the next 500
                // ms; errors are logged through MLog.e. The callbacks use the info captured at
                // bind time.
                RxView.clicks(holder.addButton).throttleFirst(500, TimeUnit.MILLISECONDS)
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                if (listener != null) {
                                    listener.onAddClick(info, holder);
                                }
                            }
                        }, MLog::e);
                RxView.clicks(holder.deleteButton).throttleFirst(500, TimeUnit.MILLISECONDS)
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                if (listener != null) {
                                    listener.onDeleteClick(info, holder);
                                }
                            }
                        }, MLog::e);

                // ACTION_DOWN starts a drag and ACTION_UP or ACTION_CANCEL ends it. Each consumes
                // the event only when a listener is set, and other actions, such as moves, return
                // false.
                holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (listener != null) {
                                listener.onDragStart(info, holder);
                                return true;
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                                event.getAction() == MotionEvent.ACTION_UP) {
                            if (listener != null) {
                                listener.onDragEnd(info, holder);
                                return true;
                            }
                        }
                        return false;
                    }
                });

                break;
            case TYPE_EMPTY:
                // emptyText comes from findViewById, so it is null when the inflated layout lacks
                // that id.
                if (holder.emptyText != null) {
                    holder.emptyText.setText(R.string.p_app_card_empty_2);
                }
                break;
        }
    }

    @NonNull
    @Override
    public WorkplaceCardEditAdapter.CardEditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both card types share one layout; any unknown type falls back to the header layout.
        switch (viewType) {
            case TYPE_HEADER:
                return new WorkplaceCardEditAdapter.CardEditViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_card_edit_header, parent, false));
            case TYPE_EMPTY:
                return new WorkplaceCardEditAdapter.CardEditViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_card_edit_empty, parent, false));
            case TYPE_FIXED_CARD:
            case TYPE_CARD:
                return new CardEditViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_card_edit_card, parent, false));
        }
        return new CardEditViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_card_edit_header, parent, false));
    }

    /**
     * With no arguments there is no header, no placeholder and no data until setData.
     */
    public WorkplaceCardEditAdapter() {
    }

    public WorkplaceCardEditAdapter(@StringRes Integer titleRes) {
        this.titleRes = titleRes;
    }

    public WorkplaceCardEditAdapter(@StringRes Integer titleRes, @LayoutRes Integer emptyLayoutRes) {
        this.titleRes = titleRes;
        this.emptyLayoutRes = emptyLayoutRes;
    }

    /**
     * data is kept as the given reference, so later moves change the caller's list.
     */
    public WorkplaceCardEditAdapter(@StringRes Integer titleRes, @LayoutRes Integer emptyLayoutRes, List<ModuleInfo> data) {
        this.titleRes = titleRes;
        this.emptyLayoutRes = emptyLayoutRes;
        this.data = data;
    }

    /**
     * One holder class serves all three row layouts. findViewById returns null for ids the
     * inflated layout lacks, so only the fields present in that row's layout are set.
     */
    public static class CardEditViewHolder extends RecyclerView.ViewHolder {
        public View deleteButton;
        public View dragHandle;
        public TextView nameText;
        public TextView tipsText;
        public View addButton;
        public TextView headerText;
        public TextView emptyText;

        public CardEditViewHolder(View view) {
            super(view);
            deleteButton = view.findViewById(com.branoro.wrap.R.id.delete_btn);
            dragHandle = view.findViewById(R.id.sort_drag);
            nameText = view.findViewById(R.id.card_name);
            tipsText = view.findViewById(R.id.card_tips);
            addButton = view.findViewById(com.branoro.wrap.R.id.add_btn);
            headerText = view.findViewById(com.branoro.wrap.R.id.header);
            emptyText = view.findViewById(com.exmidea.R.id.empty_tv);
        }
    }

    public void setData(List<ModuleInfo> data) {
        // An empty list leaves the current data in place and only refreshes. A null argument
        // throws NullPointerException here.
        if (data.isEmpty()) {
            notifyDataSetChanged();
        } else {
            this.data = data;
            notifyDataSetChanged();
        }
    }
}
