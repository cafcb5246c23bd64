package com.branoro.filepicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.filepicker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The path bar above the folder list: its first entry stands for the storage root, each further
 * one is a folder path. Tapping an entry drops the entries after it.
 */
public class PhoneDirAdapter extends RecyclerView.Adapter<PhoneDirAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(List<String> paths, int postion, int count);
    }

    private final Context context;
    private final List<String> dirs = new ArrayList<>();
    private OnItemClickListener clickListener;

    public PhoneDirAdapter(Context context) {
        this.context = context;
        dirs.add(context.getString(R.string.file_picker_root));
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public List<String> getDirs() {
        return dirs;
    }

    public void addDir(String path) {
        dirs.add(path);
        notifyItemInserted(dirs.size() - 1);
    }

    public void removeLastDir() {
        if (!dirs.isEmpty()) {
            dirs.remove(dirs.size() - 1);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.file_picker_item_dir, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String dir = dirs.get(position);
        holder.name.setText(position == 0 ? dir : new File(dir).getName());
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            int count = dirs.size() - pos;
            while (dirs.size() > pos + 1) {
                dirs.remove(dirs.size() - 1);
            }
            if (clickListener != null) {
                clickListener.onItemClick(dirs, pos, count);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dirs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.file_picker_dir_name);
        }
    }
}
