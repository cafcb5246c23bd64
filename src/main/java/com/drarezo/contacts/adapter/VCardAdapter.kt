/*
 * Feeds a RecyclerView from a UserVCardModel built for one organization user. The item count, the
 * view types and the bound items are all read from the model with the same isBaseMode flag. Each
 * view type is a layout resource, which onCreateViewHolder inflates into a plain VCardViewHolder.
 * The list stays empty until updateCard supplies a model.
 */
package com.drarezo.contacts.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.contacts.vcard.VCardItemProvider
import com.drarezo.contacts.model.UserVCardModel
import com.branoro.model.OrganizationUser
import com.branoro.model.VCardExtInfo
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

@NBSInstrumented
class VCardAdapter(var user: OrganizationUser, var isBaseMode: Boolean = true) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until updateCard runs. It can be read from outside, but only updateCard replaces it.
     */
    var vCardModel: UserVCardModel? = null
        private set

    override fun getItemCount(): Int {
        return vCardModel?.getItems(isBaseMode)?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // This is only reached when getItemCount is positive, which needs a non-null model, so the
        // !! holds on that path.
        return vCardModel?.findSeq(isBaseMode, position)!!
    }

    fun getCardModel(): VCardItemProvider? {
        return vCardModel
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns VCardViewHolder.
        bindItem(holder as VCardViewHolder, position)
    }

    fun bindItem(holder: VCardViewHolder, position: Int) {
        vCardModel?.apply {
            val cardItem = this.createItem(isBaseMode, position)
            // When the model yields no item for this position, the view is left unbound.
            if (cardItem != null) cardItem.bind(holder.itemView, position)
        }
    }

    // The view type is the layout resource to inflate.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VCardViewHolder {
        return VCardViewHolder(LayoutInflater.from(parent.context)
                .inflate(viewType, parent, false))
    }

    fun updateCard(context: Context, user: OrganizationUser, info: VCardExtInfo) {
        this.user = user
        vCardModel = UserVCardModel(context, user, info)
        // A full refresh, since the new model may change both the count and the view types.
        notifyDataSetChanged()
    }
}
