/*
 * Shows recently used app modules as RecyclerView tiles followed by a final "more" tile.
 * updateModules copies ModuleHistoryInfo entries into the shared modules list and always appends a
 * null, and getItemViewType treats the last position as the more tile. onBindViewHolder fills app
 * tiles from each entry's ModuleInfo (name, icon, identifier tag) and fills the more tile from
 * fixed resources. Clicks on either kind go to the OnAppClickListener. updateModules does not
 * notify the adapter, so the caller must refresh it afterwards.
 */
package com.drarezo.session.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.session.adapter.holder.SessionAppHolder;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SessionAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public OnAppClickListener listener;
    public List<ModuleHistoryInfo> modules;

    public static final int VIEW_TYPE_APP = 0;
    public static final int VIEW_TYPE_MORE = 1;

    public SessionAppAdapter(Context context) {
        this.context = context;
    }

    /**
     * Creates the list on first access, so all methods work on one non-null list even before
     * updateModules runs.
     */
    private List<ModuleHistoryInfo> getData() {
        return modules == null ? modules = new ArrayList<>() : modules;
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the position, not the content. For example, two modules plus the
        // appended null give a count of 3: positions 0 and 1 are apps and position 2 is more.
        return position != getItemCount() - 1 ? VIEW_TYPE_APP : VIEW_TYPE_MORE;
    }

    /**
     * The null sentinel is always appended, so null or empty data still yields one item: the more
     * tile.
     */
    public void updateModules(List<ModuleHistoryInfo> data) {
        getData().clear();
        if (data != null && !data.isEmpty()) {
            getData().addAll(data);
        }
        getData().add(null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NBSActionInstrumentation.setRowTagForList(holder, position);
        if (holder.getItemViewType() == VIEW_TYPE_APP) {
            SessionAppHolder viewHolder = (SessionAppHolder) holder;
            ModuleHistoryInfo moduleHistoryInfo = getData().get(position);
            // Entries that are null, or that carry no module, are left unbound and get no click
            // listener here.
            if (moduleHistoryInfo == null || moduleHistoryInfo.getModule() == null) {
                return;
            }
            ModuleInfo moduleInfo = moduleHistoryInfo.getModule();
            // The module identifier is kept as the item view's tag so code holding the view can
            // tell which module it shows.
            viewHolder.itemView.setTag(moduleInfo.getIdentifier());
            viewHolder.name.setText(moduleInfo.getName());
            GlideUtil.loadModuleIcon(viewHolder.icon, moduleInfo.getIcon());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The enter and exit calls bracket the listener call so the instrumentation
                    // agent records the click.
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        // The position given is the one captured when the row was bound.
                        listener.onAppClick(moduleInfo, position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (holder.getItemViewType() == VIEW_TYPE_MORE) {
            SessionAppHolder viewHolder = (SessionAppHolder) holder;
            GlideUtil.loadFromResId(viewHolder.icon, R.drawable.p_session_pull_app_more);
            viewHolder.name.setText(R.string.p_session_more);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onMoreClick();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both tile kinds share one layout, so viewType is not consulted.
        return new SessionAppHolder(LayoutInflater.from(context).inflate(R.layout.view_session_app_item, parent, false));
    }

    public void setOnAppClickListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    public interface OnAppClickListener {
        void onAppClick(ModuleInfo moduleInfo, int position);

        void onMoreClick();
    }
}
