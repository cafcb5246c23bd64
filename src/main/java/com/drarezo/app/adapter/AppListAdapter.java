/*
 * Builds a flat row list of modules, inserting a category header row wherever the category
 * changes, and binds it with sticky headers. replaceModules resets the state and calls buildRows.
 * buildRows appends module rows in input order, then inserts header rows at positions computed
 * during the same pass. Progress events update the matching module in place and rebind that row.
 * Taps on the row, the name or the download button go to one ItemClickListener along with the
 * tapped view.
 */
package com.drarezo.app.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.log.MLog;
import com.branoro.utils.FileUtil;
import com.drarezo.widget.sticky.layoutmanager.StickyHeaders;
import com.branoro.adapter.holder.AppListHolder;
import com.branoro.adapter.holder.AppListStickyHolder;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;

import com.jakewharton.rxbinding2.view.RxView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyHeaders, StickyHeaders.ViewSetup {

    /**
     * Rows in display order; each holds a ModuleInfo or, for a header, the category name.
     */
    public List<Row> rows = new ArrayList<>();
    public static final int TYPE_STICKY_HEADER = 1;
    public static final int TYPE_ITEM = 0;
    public ItemClickListener itemClickListener;
    public String currentCategory = "";
    public int stickyHeaderCount = 0;
    public int pendingCount = 0;

    public AppListAdapter() {
    }

    public void replaceModules(List<ModuleInfo> moduleInfos) {
        // A null or empty list returns early and leaves the current rows on screen.
        if (moduleInfos == null || moduleInfos.isEmpty()) {
            return;
        }
        // 全量变化 先清空
        rows.clear();
        currentCategory = null;
        pendingCount = 0;
        stickyHeaderCount = 0;
        // The clear above is needed because buildRows only appends.
        buildRows(moduleInfos);
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {

        void onItemClick(View view, ModuleInfo moduleInfo);

    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < rows.size()) {
            Row row = rows.get(position);
            if (row.isHeader) {
                return TYPE_STICKY_HEADER;
            }
            return TYPE_ITEM;
        }
        return super.getItemViewType(position);
    }

    @Override
    public boolean isStickyHeader(int i) {
        return i < getItemCount() && getItemViewType(i) == TYPE_STICKY_HEADER;
    }

    /**
     * Appends to rows without clearing; callers clear first.
     */
    public void buildRows(List<ModuleInfo> moduleInfos) {
        Iterator<ModuleInfo> iterator = moduleInfos.iterator();
        SparseArray<String> headerPositions = new SparseArray<>();
        String oldCategory = null;
        // position is the index each row will have once headers are added; each header found bumps
        // it by one more, so later header keys already count the headers before them.
        int position = 0;
        while (iterator.hasNext()) {
            ModuleInfo moduleInfo = iterator.next();
            // Stores the counter before any header bump, so in the example below A stores 0 even
            // though it ends at index 1.
            rows.add(new Row(position, false, moduleInfo));
            // While oldCategory is empty, each module opens a header, so a module with an empty
            // category name leaves it empty and the next module opens another header.
            if (TextUtils.isEmpty(oldCategory)) {
                oldCategory = moduleInfo.getCategoryName();
                headerPositions.put(position, moduleInfo.getCategoryName());
                position++;
            } else {
                if (!TextUtils.equals(oldCategory, moduleInfo.getCategoryName())) {
                    oldCategory = moduleInfo.getCategoryName();
                    headerPositions.put(position, oldCategory);
                    position++;
                }
            }
            position++;
        }
        // Example: A and B in category X and C in Y give keys 0 and 3. Rows start as [A, B, C];
        // header X at 0 gives [X, A, B, C], and header Y at 3 gives [X, A, B, Y, C]. SparseArray
        // keeps its keys ascending, so each insert lands at its final index.
        for (int i = 0; i < headerPositions.size(); i++) {
            int headerPosition = headerPositions.keyAt(i);
            rows.add(headerPositions.keyAt(i), new Row(headerPosition, true, headerPositions.get(headerPosition)));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Row row = rows.get(position);
        // Header rows hold a String, and its text is the category name.
        if (holder instanceof AppListStickyHolder) {
            ((AppListStickyHolder) holder).tv_category.setText(row.data.toString());
        } else {
            final ModuleInfo moduleInfo = (ModuleInfo) row.data;
            final AppListHolder appListHolder = (AppListHolder) holder;
            appListHolder.itemView.setTag(moduleInfo.getIdentifier());
            appListHolder.tv_name.setText(moduleInfo.getName());
            GlideUtil.loadModuleIcon(appListHolder.imgIcon, moduleInfo.getIcon());
            ModuleUIHelper.updateProgressButton(moduleInfo, appListHolder.btn_download);
            // The size is multiplied by 1024 before formatting, so 2048 is passed as 2097152; a
            // size of 0 hides the label.
            appListHolder.tv_size.setText(FileUtil.formatFileSize(moduleInfo.getSize() * 1024));
            if (moduleInfo.getSize() == 0) {
                appListHolder.tv_size.setVisibility(View.GONE);
            } else {
                appListHolder.tv_size.setVisibility(View.VISIBLE);
            }

            // Each tap target gets its own throttled stream that drops repeats within 500 ms and
            // hands over the tapped view.
            RxView.clicks(appListHolder.btn_download).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(appListHolder.btn_download, moduleInfo);
                }
            });
            RxView.clicks(appListHolder.itemView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(appListHolder.itemView, moduleInfo);
                }
            });
            RxView.clicks(appListHolder.tv_name).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(appListHolder.tv_name, moduleInfo);
                }
            });
            // An empty or null summary hides the description line.
            if (TextUtils.isEmpty(moduleInfo.getSummary())) {
                appListHolder.tv_describe.setVisibility(View.GONE);
            } else {
                appListHolder.tv_describe.setVisibility(View.VISIBLE);
                appListHolder.tv_describe.setText(moduleInfo.getSummary());
            }
            if (ModuleUIHelper.needUpdate(appListHolder.itemView.getContext(), moduleInfo)) {
                appListHolder.tv_update.setVisibility(View.GONE);
            } else {
                appListHolder.tv_update.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_STICKY_HEADER) {
            return new AppListStickyHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_adapter_app_list_sticky_header, viewGroup, false));
        }
        return new AppListHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_adapter_app_list, viewGroup, false));
    }

    @Override
    public void setupStickyHeaderView(final View view) {
        ViewCompat.setElevation(view, 5);
    }

    @Override
    public void teardownStickyHeaderView(final View view) {
        ViewCompat.setElevation(view, 0);
    }

    public void onModuleProgress(RefreshModuleProgressEvent event) {
        // Linear search; only the first module row with the event's identifier is changed.
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (!row.isHeader) {
                if (TextUtils.equals(((ModuleInfo) row.data).getIdentifier(), event.getModuleId())) {
                    ModuleInfo moduleInfo = (ModuleInfo) row.data;
                    moduleInfo.setState(event.getState());
                    // Display type is set to 2, and the progress is stored uncapped as the tag.
                    moduleInfo.setDisplayType(2);
                    moduleInfo.setTag(event.getProgress());
                    if (moduleInfo.getState() == 3) {
                        // On state 3, the current build number becomes the old one.
                        moduleInfo.setOldBuildNo(moduleInfo.getBuildNo());
                    }
                    MLog.d(String.format(Locale.getDefault(), "%s notify index:%d,state:%d,progress:%d;", moduleInfo.getName(), i, event.getState(), event.getProgress()));
                    // Full rebind of that row, with no payload.
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * One row: display data, a header flag and the position counter from buildRows.
     */
    public final static class Row {

        public int position;
        public boolean isHeader;
        public Object data;

        public Row(int position, boolean isHeader, Object data) {
            this.position = position;
            this.isHeader = isHeader;
            this.data = data;
        }
    }
}
