/*
 * RecyclerView adapter that lists department groups, showing each one's name and member count and
 * choosing which action button the row offers. Callers replace the whole list with setGroups,
 * which redraws every row, and register an ItemActionListener that receives create and view button
 * clicks along with the row's holder and group. Departments over the member limit show a tip
 * instead of either button.
 */
package com.drarezo.session.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarezo.im.model.DepartmentGroup
import com.branoro.connect.R

class DepartGroupAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty, so no rows show until setGroups is called.
     */
    private var groups: List<DepartmentGroup> = ArrayList()
    /**
     * Null until setListener is called; button clicks before then do nothing.
     */
    private var listener: ItemActionListener?=null


    override fun getItemCount(): Int = groups.size

    fun setGroups(groups: List<DepartmentGroup>) {
        this.groups = groups
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        bindItem(holder as DepartGroupAdapter.ViewHolder, position)
    }

    fun bindItem(holder: DepartGroupAdapter.ViewHolder, position: Int) {
        val item = groups[position];
        val nameView = holder.nameView
        nameView.text = item.deptName
        val size = holder.sizeView
        // The member count is filled into the group_num string resource.
        size.text = String.format(holder.itemView.context.getString(R.string.group_num), item.deptMemberCount)
        // For example, 3001 members takes the tip branch and hides both buttons, while exactly
        // 3000 still shows one button.
        val overCount = item.deptMemberCount.toInt()
        // Departments with more than 3000 members only show the size tip
        if (overCount > 3000) {
            holder.tipView.visibility = View.VISIBLE
            holder.createButton.visibility = View.GONE
            holder.viewButton.visibility = View.GONE
        } else {

            holder.tipView.visibility = View.GONE

            // A department that already has a group gets the view button; otherwise it gets the
            // create button.
            if (item.isExistGroup) {
                holder.createButton.visibility = View.GONE
                holder.viewButton.visibility = View.VISIBLE
            } else {
                holder.createButton.visibility = View.VISIBLE
                holder.viewButton.visibility = View.GONE
            }
        }
        // Listeners are set again on every bind, so a recycled holder reports the item it
        // currently shows, not an earlier one.
        holder.createButton.setOnClickListener { v ->
            listener?.onCreateClick(v, holder, item)
        }
        holder.viewButton.setOnClickListener { v -> listener?.onViewClick(v, holder, item) }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_department_group_item, parent, false))
    }

    fun setListener(listener: ItemActionListener) {
        this.listener = listener
    }

    interface ItemActionListener {
        fun onCreateClick(createView: View, holder: ViewHolder, item: DepartmentGroup)
        fun onViewClick(view: View, holder: ViewHolder, item: DepartmentGroup)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var nameView: TextView
        var sizeView: TextView
        var tipView: TextView
        var createButton: Button
        var viewButton:Button
            init {
            // Each !! throws when the holder is created if the layout lacks that id.
            nameView = itemView.findViewById<TextView>(R.id.depart_name)!!
            sizeView = itemView.findViewById<TextView>(R.id.depart_size)!!
            tipView = itemView.findViewById<TextView>(R.id.over_tip)!!
            createButton = itemView.findViewById<Button>(R.id.btn_create)!!
            viewButton = itemView.findViewById<Button>(R.id.btn_view)!!
        }

    }


}
