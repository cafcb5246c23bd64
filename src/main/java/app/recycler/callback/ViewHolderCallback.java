/*
 * Declares one hook that receives a RecyclerView view holder for the implementer to handle.
 */
package app.recycler.callback;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderCallback {

    void handleViewHolder(final RecyclerView.ViewHolder holder);
}
