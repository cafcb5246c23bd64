/*
 * RecyclerView adapter that shows a list of string keys as contact rows with avatar, name and
 * description. Each key is split into a user id and an org id. The row first shows the raw user id
 * with an empty description. Glide then loads the avatar and a contact record, whose name and
 * position overwrite that text through ContactInfoTarget. The listener receives the clicked
 * position and the split key parts.
 */
package com.drarezo.session.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarezo.im.api.MIMClient
import com.drarezo.im.impl.SidManagerImpl
import com.branoro.connect.R
import com.branoro.glide.GlideUtil

class MessageReadAdapterV5 : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<String> = ArrayList()
    /**
     * Receives the row position and the key's split parts, not the raw key.
     */
    var listener: ((Int, List<String>) -> Unit)? = null


    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ViewHolder, position)
    }

    fun bindItem(holder: ViewHolder, position: Int) {
        val key: String = items[position]
        // An entry holds the user id and optionally the app key, split by the sid delimiter
        val keys = key.split(SidManagerImpl.SID_DELIMITER)
        val userId: String = keys[0]
        // For example, "u1" plus the delimiter plus "o2" gives userId u1 and orgId o2, while a key
        // with no delimiter gives one part, so the client's app key is used.
        val orgId: String = if (keys.size > 1) keys[1] else MIMClient.getAppKey()

        val nameView = holder.nameView
        nameView.text = userId

        val descriptionView = holder.descriptionView
        // Cleared so a recycled row does not show the previous user's position while the contact
        // record loads.
        descriptionView.text = ""

        val imageView = holder.avatarView

        GlideUtil.createContactHead(imageView, userId, orgId)
        GlideUtil.loadContactInfo(ContactInfoTarget(holder, imageView), null, userId, orgId)
        holder.itemView.setOnClickListener {
            // The position is captured at bind time. It stays correct because setItems rebinds
            // every row.
            listener?.invoke(position, keys)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_contact_item_v5, parent, false))
    }

    fun setItems(items: List<String>) {
        this.items = items
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var nameView: TextView
        var avatarView: ImageView
        var descriptionView: TextView

        init {
            avatarView = itemView.findViewById<ImageView>(R.id.avatar)!!
            nameView = itemView.findViewById<TextView>(R.id.name)!!
            descriptionView = itemView.findViewById<TextView>(R.id.description)!!
        }

    }
}
