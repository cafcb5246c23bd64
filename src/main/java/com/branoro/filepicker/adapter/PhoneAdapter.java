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
import com.branoro.filepicker.utils.PickerUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The entries of one folder: a folder row opens it through the click listener, a file row is
 * picked or unpicked in the picker screen.
 */
public class PhoneAdapter extends RecyclerView.Adapter<PhoneAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(File f, int postion);
    }

    private final Context context;
    private List<File> files;
    private FilePickerAcitivty pickerActivity;
    private OnItemClickListener clickListener;

    public PhoneAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files == null ? new ArrayList<>() : files;
    }

    public void setFiles(List<File> files) {
        this.files = files == null ? new ArrayList<>() : files;
    }

    public List<File> getFiles() {
        return files;
    }

    public void setPickerActivity(FilePickerAcitivty pickerActivity) {
        this.pickerActivity = pickerActivity;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.file_picker_item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        File f = files.get(position);
        holder.name.setText(f.getName());
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(f.lastModified());
        if (f.isDirectory()) {
            holder.icon.setImageResource(R.drawable.file_picker_folder);
            holder.info.setText(date);
            holder.check.setVisibility(View.GONE);
        } else {
            holder.icon.setImageResource(R.drawable.file_picker_file);
            holder.info.setText(PickerUtil.formatSize(f.length()) + "  " + date);
            holder.check.setVisibility(View.VISIBLE);
            holder.check.setChecked(pickerActivity != null && pickerActivity.containsPath(f.getPath()));
        }
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            File clicked = files.get(pos);
            if (!clicked.isDirectory() && pickerActivity != null) {
                pickerActivity.handleFilePath(!pickerActivity.containsPath(clicked.getPath()), clicked.getPath());
                notifyItemChanged(pos);
            }
            if (clickListener != null) {
                clickListener.onItemClick(clicked, pos);
            }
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
            // The row handles the click, so the box only shows the state.
            check.setClickable(false);
        }
    }
}
