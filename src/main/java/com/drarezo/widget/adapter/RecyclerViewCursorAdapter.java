package com.drarezo.widget.adapter;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a Cursor: each row is bound with the cursor moved to its position,
 * and the rows' stable ids are read from the column getIdColumnName() names.
 */
public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor cursor;
    private int rowIdColumn = -1;

    public RecyclerViewCursorAdapter(Cursor cursor) {
        setHasStableIds(true);
        swapCursor(cursor);
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    /**
     * Partial rebinds; by default a full bind.
     */
    public void onBindViewHolder(VH holder, Cursor cursor, @NonNull List<Object> payloads) {
        onBindViewHolder(holder, cursor);
    }

    public int getItemViewType(int position, Cursor cursor) {
        return 0;
    }

    /**
     * The column holding each row's stable id.
     */
    public String getIdColumnName() {
        return "_id";
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, moveTo(position));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        onBindViewHolder(holder, moveTo(position), payloads);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewType(position, moveTo(position));
    }

    @Override
    public int getItemCount() {
        return isDataValid(cursor) ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        return moveTo(position).getLong(rowIdColumn);
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Shows newCursor's rows (none for null); the old cursor is left open for its owner to close.
     */
    public void swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return;
        }
        if (newCursor != null) {
            cursor = newCursor;
            rowIdColumn = cursor.getColumnIndexOrThrow(getIdColumnName());
            notifyDataSetChanged();
        } else {
            notifyItemRangeRemoved(0, getItemCount());
            cursor = null;
            rowIdColumn = -1;
        }
    }

    private Cursor moveTo(int position) {
        if (!isDataValid(cursor)) {
            throw new IllegalStateException("Cannot bind view holder when cursor is in invalid state.");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position + " when trying to bind view holder");
        }
        return cursor;
    }

    private boolean isDataValid(Cursor cursor) {
        return cursor != null && !cursor.isClosed();
    }
}
