/*
 * Shows an array of ChatExt entries as RecyclerView cells inflated from chat_add_grid_item, each
 * with the entry's name and icon. Throttled clicks on a cell go to the one listener set through
 * setOnItemClickListener.
 */
package com.drarezo.session.chat;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.rxbinding2.view.RxView;
import com.branoro.connect.R;

import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;

class ChatExtAdapter extends RecyclerView.Adapter<ChatExtHolder> {

    interface OnItemClickListener {
        void onItemClick(ChatExt ext);
    }

    /**
     * The array is kept as passed, not copied, so its length is the item count and position
     * indexes it directly.
     */
    ChatExt[] array;
    OnItemClickListener mOnItemClickListener;
    ChatExtAdapter(ChatExt... exts) {
        this.array = exts;
    }

    @NonNull
    @Override
    public ChatExtHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_add_grid_item, parent, false);
        return new ChatExtHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatExtHolder holder, int position) {
        ChatExt ext = array[position];
        holder.addItem.setText(ext.getNameRes());
        holder.icon.setImageResource(ext.getIconRes());
        // throttleLast lets at most one click through per 500 ms window, the last one in it, so
        // rapid taps give a single callback at the window's end. The listener field is read when
        // the click arrives, so a listener set after binding still receives clicks, and a null
        // listener drops them.
        RxView.clicks(holder.itemView)
                .throttleLast(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick(ext);
                            }
                        }
                );
    }

    @Override
    public int getItemCount() {
        return array.length;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
