/*
 * Glide target for a message-read row: once a contact's organization user record loads, its name
 * and position replace the text in that row's holder.
 */
package com.drarezo.session.adapter

import android.view.View
import com.bumptech.glide.request.transition.Transition
import com.branoro.glide.target.UserTarget
import com.branoro.model.OrganizationUser

class ContactInfoTarget(private val holder: MessageReadAdapterV5.ViewHolder, view: View) : UserTarget<View>(view) {
    /**
     * The transition is ignored, and only the holder's two text views change.
     */
    override fun onResourceReady(resource: OrganizationUser, transition: Transition<in OrganizationUser>?) {
        holder.nameView.text = resource.name
        holder.descriptionView.text = resource.positionname
    }
}
