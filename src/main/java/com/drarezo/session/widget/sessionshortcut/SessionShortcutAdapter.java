/*
 * Shows SessionShortcutType entries as rows of a RecyclerView, each a single text view with the
 * entry's label and a left icon. onCreateViewHolder inflates the row layout and keeps its text
 * view in a ViewHolder. onBindViewHolder tags the row for instrumentation and passes it to
 * bindItem, which picks a background by position and sets the click. A click uses whatever
 * listener setListener has stored when the click happens, so the listener can be set before or
 * after rows are bound.
 */
package com.drarezo.session.widget.sessionshortcut;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.connect.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class SessionShortcutAdapter extends RecyclerView.Adapter {
    /**
     * May be null, in which case getItemCount reports zero rows; the constructor stores the
     * caller's list reference as given.
     */
    public List<SessionShortcutType> items;
    public OnShortcutClickListener listener;

    public interface OnShortcutClickListener {
        void onShortcutClick(SessionShortcutType type);

    }

    public SessionShortcutAdapter(List<SessionShortcutType> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * A null entry leaves the holder as it is, so nothing is set for that row here.
     */
    public void bindItem(ViewHolder holder, int position) {
        final SessionShortcutType item = items.get(position);
        if (item != null) {
            // Position 0 is checked first, so a one-row list gets the top background; with three
            // rows, 0 is top, 2 is bottom and 1 is middle.
            if (position == 0) {
                holder.title.setBackgroundResource(R.drawable.selector_session_shortcut_item_bg_top);
            } else if (position == getItemCount() - 1) {
                holder.title.setBackgroundResource(R.drawable.selector_session_shortcut_item_bg_bottom);
            } else {
                holder.title.setBackgroundResource(R.drawable.selector_session_shortcut_item_bg);
            }
            holder.title.setText(item.getText());
            // The icon goes on the left; 0 for the other three sides means no drawable there.
            holder.title.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0,0);
            // The final item is captured, so the click reports the entry bound here; with a null
            // listener the click only runs the instrumentation calls.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (listener != null) {
                        listener.onShortcutClick(item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself, but parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_shortcut_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.title = view.findViewById(R.id.textview);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NBSActionInstrumentation.setRowTagForList(holder,position);
        // The cast holds because onCreateViewHolder only ever creates this class's ViewHolder.
        bindItem((ViewHolder) holder, position);
    }

    /**
     * title is set by onCreateViewHolder after construction, not by the constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;


        public ViewHolder(View view) {
            super(view);
        }
    }



    public void setListener(OnShortcutClickListener listener) {
        this.listener = listener;
    }
}
