package com.drarezo.widget.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows several adapters one after another in one RecyclerView. Each child keeps its own view
 * types and ids; a change in any child refreshes the whole list.
 */
public class MergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** A child adapter that can empty itself when the merged list is cleared. */
    public interface Call {
        void clear();
    }

    private final RecyclerView.Adapter[] adapters;
    /** Global view type -> (child index, child view type). */
    private final SparseArray<int[]> types = new SparseArray<>();
    private final Map<Long, Integer> typeKeys = new HashMap<>();

    public MergeAdapter(RecyclerView.Adapter<?>... adapters) {
        this.adapters = adapters;
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        };
        for (RecyclerView.Adapter<?> adapter : adapters) {
            if (adapter != null) {
                adapter.registerAdapterDataObserver(observer);
            }
        }
    }

    public RecyclerView.Adapter[] getAdapters() {
        return adapters;
    }

    /** Empties every child that can empty itself. */
    public void clear() {
        for (RecyclerView.Adapter<?> adapter : adapters) {
            if (adapter instanceof Call) {
                ((Call) adapter).clear();
            }
        }
    }

    /** {child index, position in the child} of a position of the merged list. */
    private int[] locate(int position) {
        int offset = 0;
        for (int i = 0; i < adapters.length; i++) {
            int count = adapters[i] == null ? 0 : adapters[i].getItemCount();
            if (position < offset + count) {
                return new int[]{i, position - offset};
            }
            offset += count;
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + offset);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter<?> adapter : adapters) {
            count += adapter == null ? 0 : adapter.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        int childType = adapters[at[0]].getItemViewType(at[1]);
        long key = ((long) at[0] << 32) | (childType & 0xffffffffL);
        Integer type = typeKeys.get(key);
        if (type == null) {
            type = typeKeys.size();
            typeKeys.put(key, type);
            types.put(type, new int[]{at[0], childType});
        }
        return type;
    }

    /** The view type the position has in its own adapter (before merging). */
    public int getAdapterItemViewType(int position) {
        int[] at = locate(position);
        return adapters[at[0]].getItemViewType(at[1]);
    }

    @Override
    public long getItemId(int position) {
        int[] at = locate(position);
        return adapters[at[0]].getItemId(at[1]);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int[] child = types.get(viewType);
        return adapters[child[0]].onCreateViewHolder(parent, child[1]);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        adapters[at[0]].onBindViewHolder(holder, at[1]);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        int[] at = locate(position);
        adapters[at[0]].onBindViewHolder(holder, at[1], payloads);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        int type = holder.getItemViewType();
        int[] child = types.get(type);
        if (child != null) {
            adapters[child[0]].onViewAttachedToWindow(holder);
        }
    }
}
