package com.branoro.filepicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.filepicker.model.FileInfo;
import com.branoro.filepicker.utils.PickerUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The files of one category: a tap picks or unpicks a file, a long press offers open and details. */
public class CommonAdapter extends RecyclerView.Adapter<CommonAdapter.ViewHolder> {
    public interface OnItemLongClickListener {
        void onLongClick(int position, FileInfo info);
    }

    private final Context context;
    private List<FileInfo> files = new ArrayList<>();
    private FilePickerAcitivty pickerActivity;
    private OnItemLongClickListener longClickListener;

    public CommonAdapter(Context context) {
        this.context = context;
    }

    public void setFiles(List<FileInfo> files) {
        this.files = files == null ? new ArrayList<>() : files;
    }

    public void setPickerActivity(FilePickerAcitivty pickerActivity) {
        this.pickerActivity = pickerActivity;
    }

    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.file_picker_item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FileInfo info = files.get(position);
        holder.icon.setImageResource(R.drawable.file_picker_file);
        holder.name.setText(new File(info.getData()).getName());
        // DATE_MODIFIED is in seconds.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(info.getModified() * 1000);
        holder.info.setText(PickerUtil.formatSize(info.getSize()) + "  " + date);
        holder.check.setChecked(pickerActivity != null && pickerActivity.containsPath(info.getData()));
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION || pickerActivity == null) {
                return;
            }
            String path = files.get(pos).getData();
            pickerActivity.handleFilePath(!pickerActivity.containsPath(path), path);
            notifyItemChanged(pos);
        });
        holder.itemView.setOnLongClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION || longClickListener == null) {
                return false;
            }
            longClickListener.onLongClick(pos, files.get(pos));
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView info;
        final CheckBox check;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.file_picker_item_icon);
            name = itemView.findViewById(R.id.file_picker_item_name);
            info = itemView.findViewById(R.id.file_picker_item_info);
            check = itemView.findViewById(R.id.file_picker_item_check);
            check.setClickable(false);
        }
    }
}
