/*
 * Shows a list of sticker packages with ListAdapter's background diffing, and draws each row in
 * one of three layouts chosen by mode. onItemMove and onItemDismiss edit a copy of the list and
 * submit it. pendingList keeps the newest edited list until the differ commits it, so fast
 * back-to-back moves build on each other instead of on the older currentList. Button and handle
 * events go out through PackageActionListener. The caller then sends download progress back to a
 * row's holder through updateProgress.
 */
package com.drarezo.sticker.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drarezo.sticker.R
import com.drarezo.sticker.model.StickerPackage
import h.f0.sticker.ui.ItemTouchListener
import h.f0.sticker.ui.StickerPackageDiffCallback

class StickerPackageListAdapter : ListAdapter<StickerPackage, RecyclerView.ViewHolder>(StickerPackageDiffCallback()),
    ItemTouchListener {
    /**
     * Every bind reads mode, so the setter rebinds all rows to switch their layout.
     */
    var mode: Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var listener: PackageActionListener? = null

    // Latest edited list handed to submitList but not yet committed by the async differ.
    private var pendingList: List<StickerPackage>? = null

    /**
     * Runs when the differ commits a list. The next edit then starts again from currentList.
     */
    override fun onCurrentListChanged(previousList: List<StickerPackage>, currentList: List<StickerPackage>) {
        pendingList = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageListViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_package, parent, false)
        return PackageListViewHolder(root)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates PackageListViewHolder.
        bindPackage(holder as PackageListViewHolder, position)
    }

    override fun onItemDismiss(position: Int) {
        // Example: with [A, B, C], dismissing position 1 submits [A, C]. A position outside the
        // list throws IndexOutOfBoundsException.
        val packages = (pendingList ?: currentList).toMutableList()
        packages.removeAt(position)
        pendingList = packages
        submitList(packages)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Example: with [A, B, C], moving 0 to 2 first removes A to get [B, C], then inserts it at
        // 2 to get [B, C, A]. The method always reports the move as handled.
        val packages = (pendingList ?: currentList).toMutableList()
        val pack = packages.removeAt(fromPosition)
        packages.add(toPosition, pack)
        pendingList = packages
        submitList(packages)
        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    fun bindPackage(holder: PackageListViewHolder, position: Int) {
        val pack = getItem(position)
        val nameView = holder.itemView.findViewById<TextView>(R.id.name)
        nameView.text = pack.getDisplayName(holder.itemView.context)

        val descView = holder.itemView.findViewById<TextView>(R.id.description)
        descView.text = pack.getSummary(holder.itemView.context)

        val icon = holder.itemView.findViewById<ImageView>(R.id.icon)

        // Glide ties the load to the row view and shows the default package icon until the image
        // arrives.
        Glide.with(holder.itemView)
            .load(pack.bigPicUrl).placeholder(R.drawable.sticker_ic_default_package)
            .into(icon)

        // Only ACTION_DOWN is forwarded. Returning true for every event keeps the whole gesture on
        // the handle, so the row itself does not receive it.
        holder.itemView.findViewById<ImageView>(R.id.handle).setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                listener?.onHandleTouched(holder)
            }
            true
        }
        // Listeners are set again on every bind, so each click carries the package now bound at
        // this position and the holder updateProgress will target.
        holder.itemView.findViewById<TextView>(R.id.add_btn).setOnClickListener {
            listener?.onAddClicked(holder, pack)
        }

        holder.itemView.findViewById<TextView>(R.id.remove_btn).setOnClickListener {
            listener?.onRemoveClicked(holder, pack)
        }

        // 0: add buttons, 1: remove buttons, other: drag handles
        when (mode) {
            0 -> {
                // Packages the user has already added show the label instead of the add button.
                if (pack.isUserAdd) {
                    holder.itemView.findViewById<TextView>(R.id.add_btn).setVisibility(View.GONE)
                    holder.itemView.findViewById<TextView>(R.id.label).setVisibility(View.VISIBLE)
                    holder.itemView.findViewById<ProgressBar>(R.id.progress).setVisibility(View.GONE)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.add_btn).setVisibility(View.VISIBLE)
                    holder.itemView.findViewById<TextView>(R.id.label).setVisibility(View.GONE)
                    holder.itemView.findViewById<ProgressBar>(R.id.progress).setVisibility(View.GONE)
                }
                holder.itemView.findViewById<TextView>(R.id.remove_btn).setVisibility(View.GONE)
                holder.itemView.findViewById<ImageView>(R.id.handle).setVisibility(View.GONE)
            }
            1 -> {
                holder.itemView.findViewById<TextView>(R.id.add_btn).setVisibility(View.GONE)
                holder.itemView.findViewById<TextView>(R.id.remove_btn).setVisibility(View.VISIBLE)
                holder.itemView.findViewById<TextView>(R.id.label).setVisibility(View.GONE)
                holder.itemView.findViewById<ProgressBar>(R.id.progress).setVisibility(View.GONE)
                holder.itemView.findViewById<ImageView>(R.id.handle).setVisibility(View.GONE)
            }
            else -> {
                holder.itemView.findViewById<TextView>(R.id.add_btn).setVisibility(View.GONE)
                holder.itemView.findViewById<TextView>(R.id.remove_btn).setVisibility(View.GONE)
                holder.itemView.findViewById<TextView>(R.id.label).setVisibility(View.GONE)
                holder.itemView.findViewById<ProgressBar>(R.id.progress).setVisibility(View.GONE)
                holder.itemView.findViewById<ImageView>(R.id.handle).setVisibility(View.VISIBLE)
            }
        }
    }

    interface PackageActionListener {
        fun onAddClicked(holder: RecyclerView.ViewHolder, sp: StickerPackage)
        fun onRemoveClicked(holder: RecyclerView.ViewHolder, sp: StickerPackage)
        fun onHandleTouched(holder: RecyclerView.ViewHolder)
    }

    // -1 shows the add button again, 100 shows the label, other values show the progress
    fun updateProgress(holder: RecyclerView.ViewHolder, progress: Int) {
        // Visibility is changed whatever the mode is. Both end states reset the bar to 0, so the
        // next download starts empty. For example, 42 shows the bar at 42 and hides the add button
        // and label.
        when (progress) {
            -1 -> {
                holder.itemView.findViewById<ProgressBar>(R.id.progress).setProgress(0)
                holder.itemView.findViewById<TextView>(R.id.add_btn).setVisibility(View.VISIBLE)
                holder.itemView.findViewById<TextView>(R.id.label).setVisibility(View.GONE)
                holder.itemView.findViewById<ProgressBar>(R.id.progress).setVisibility(View.GONE)
            }
            100 -> {
                holder.itemView.findViewById<ProgressBar>(R.id.progress).setProgress(0)
                holder.itemView.findViewById<TextView>(R.id.add_btn).setVisibility(View.GONE)
                holder.itemView.findViewById<TextView>(R.id.label).setVisibility(View.VISIBLE)
                holder.itemView.findViewById<ProgressBar>(R.id.progress).setVisibility(View.GONE)
            }
            else -> {
                holder.itemView.findViewById<ProgressBar>(R.id.progress).setProgress(progress)
                holder.itemView.findViewById<TextView>(R.id.add_btn).setVisibility(View.GONE)
                holder.itemView.findViewById<TextView>(R.id.label).setVisibility(View.GONE)
                holder.itemView.findViewById<ProgressBar>(R.id.progress).setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Holds no fields. Bind and progress code look up every view by id each time.
     */
    inner class PackageListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
