/*
 * Exposes the rows of an Android Cursor to a RecyclerView, and subclasses bind each row from a
 * cursor already moved to that row. The cursorValid flag gates every read: it is set when a
 * non-null cursor is installed or the observer reports a change, and cleared when the cursor is
 * invalidated or replaced by null. The nested observer is registered only on the current cursor,
 * so swapCursor moves it from the old cursor to the new one, and each change refreshes the whole
 * list.
 */
package com.branoro.adapter;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.provider.BaseColumns;

import androidx.recyclerview.widget.RecyclerView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * False when there is no cursor or it has been invalidated; getItemCount then reports zero
     * rows.
     */
    public boolean cursorValid;
    public Cursor cursor;
    public DataSetObserver observer;


    public CursorRecyclerViewAdapter(Cursor cursor) {
        this.cursor = cursor;
        cursorValid = cursor != null;
        observer = new CursorObserver();
        setHasStableIds(true);
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(observer);
        }

    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getItemCount() {
        if (cursorValid && cursor != null) {
            return cursor.getCount();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Uses the row's _id value when that column exists; a cursor without it, or a position the
        // cursor cannot reach, falls back to the position itself, so position 3 gets id 3.
        if (cursorValid && cursor != null && cursor.moveToPosition(position)) {
            int idColumn = cursor.getColumnIndex(BaseColumns._ID);
            if (idColumn >= 0) {
                return cursor.getLong(idColumn);
            }
        }
        return position;
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Ignores the argument and always enables stable ids, so callers cannot turn them off.
        super.setHasStableIds(true);
    }

    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null)
            old.close();
    }

    public Cursor getCursorAt(int position) {
        if (cursorValid && cursor != null) {
            cursor.moveToPosition(position);
            return cursor;
        } else {
            return null;
        }
    }

    public Cursor swapCursor(Cursor newCursor) {
        // Returning null for the same cursor keeps changeCursor from closing the cursor that is
        // still in use.
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        if (oldCursor != null && observer != null) {
            oldCursor.unregisterDataSetObserver(observer);
        }
        cursor = newCursor;
        if (cursor != null) {
            if (observer != null) {
                cursor.registerDataSetObserver(observer);
            }
            cursorValid = true;
            this.notifyDataSetChanged();
        } else {
            cursorValid = false;
            this.notifyDataSetChanged();
        }
        return oldCursor;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        if (!cursorValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // Subclass binding reads columns from the current row, so a position past the end of the
        // cursor fails here instead of reading the wrong row.
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        onBindViewHolder(holder, cursor);
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    public class CursorObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            cursorValid = true;
            CursorRecyclerViewAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            cursorValid = false;
            CursorRecyclerViewAdapter.this.notifyDataSetChanged();
        }
    }
}
