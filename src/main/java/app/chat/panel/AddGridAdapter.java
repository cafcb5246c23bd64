package app.chat.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.connect.R;

import app.core.chat.panel.AddItem;

/** The cells of the chat's add panel, one per action, in the order given; a tap reports the item. */
public class AddGridAdapter extends RecyclerView.Adapter<AddGridAdapter.Holder> {

    public interface Listener {
        void onItemClick(AddItem item);
    }

    private final AddItem[] items;
    private Listener listener;

    public AddGridAdapter(AddItem... items) {
        this.items = items;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_add_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AddItem item = items[position];
        holder.name.setText(item.getName());
        holder.icon.setImageResource(item.getIcon());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView icon;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.add_item);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
