package com.branoro.filepicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.filepicker.model.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The pictures tab: a grid of thumbnails; a tap picks or unpicks, a long press offers open and details. */
public class GalleryGridAdapter extends RecyclerView.Adapter<GalleryGridAdapter.ViewHolder> {
    public interface OnItemLongClickListener {
        void onItemLongClick(int position, FileInfo file);
    }

    private final Context context;
    private List<FileInfo> files = new ArrayList<>();
    private FilePickerAcitivty pickerActivity;
    private OnItemLongClickListener longClickListener;

    public GalleryGridAdapter(Context context) {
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
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.file_picker_item_picture, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FileInfo info = files.get(position);
        Glide.with(context).load(new File(info.getData())).centerCrop().into(holder.image);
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
            longClickListener.onItemLongClick(pos, files.get(pos));
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final CheckBox check;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.file_picker_picture_image);
            check = itemView.findViewById(R.id.file_picker_picture_check);
            check.setClickable(false);
        }
    }
}
