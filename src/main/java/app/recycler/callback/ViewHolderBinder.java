/*
 * Extends the view holder callback with a second hook for binding a RecyclerView holder.
 */
package app.recycler.callback;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderBinder extends ViewHolderCallback {

    void bindViewHolder(final RecyclerView.ViewHolder holder);
}
