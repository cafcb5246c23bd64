/*
 * Shows app screenshots as a list of images and reports taps on them to a listener. setSnapshots
 * must run first: it stores the list, builds the urls array in the same order and announces the
 * rows. RecyclerView then calls onCreateViewHolder and onBindViewHolder, which hand each row to
 * bindSnapshot. A tap passes the whole urls array plus the tapped position, so the listener gets
 * every image, not just the one tapped.
 */
package com.drarezo.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.adapter.holder.AppSnapshotHolder;
import com.branoro.common.sdk.util.URL;
import com.branoro.connect.R;
import com.branoro.glide.GlideApp;
import com.branoro.map.sdk.rest.result.Snapshot;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AppSnapshotAdapter extends RecyclerView.Adapter {
    public List<Snapshot> snapshots = new ArrayList<>();
    /**
     * Holds one download URL per snapshot, at the same index as its snapshot; it stays null until
     * setSnapshots has run.
     */
    public String[] urls;

    public interface SnapshotClickListener {
        void onSnapshotClick(String[] urls, int position);
    }


    public SnapshotClickListener listener;


    @Override
    public int getItemCount() {
        return snapshots == null ? 0 : snapshots.size();
    }

    public void bindSnapshot(final AppSnapshotHolder holder, final int position) {
        Snapshot image = snapshots.get(position);
        // A null entry leaves the recycled holder's image and click handler as they were.
        if (image != null) {
            GlideApp.with(ConnectApplication.getInstance())
                    .load(URL.getDownloadUrl(URL.getDownloadUrl(image.getSnapshot())))
                    .placeholder(R.drawable.appicon)
                    .into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (listener != null) {
                        // The position is the one captured at bind time, so it indexes into urls
                        // as the list stood when this row was bound.
                        listener.onSnapshotClick(urls, position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            NBSActionInstrumentation.setRowTagForList(holder, position);
            bindSnapshot((AppSnapshotHolder) holder, position);
    }

    @Override
    public AppSnapshotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppSnapshotHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_simple_image_list_item, parent, false));
    }

    public void setSnapshots(List<Snapshot> snapshots) {
        this.snapshots = snapshots;
        // Rebuilt on every call so its length and order match the new list; for example, three
        // snapshots fill urls[0] to urls[2].
        this.urls = new String[snapshots.size()];
        for (int i = 0; i < snapshots.size(); i++) {
            urls[i] = URL.getDownloadUrl(snapshots.get(i).getSnapshot());
        }
        // Reports the rows as an insertion starting at 0 rather than as a full data reset.
        notifyItemRangeInserted(0, snapshots.size());
    }

    public void setListener(SnapshotClickListener listener) {
        this.listener = listener;
    }
}
