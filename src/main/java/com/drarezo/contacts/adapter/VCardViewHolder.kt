/*
 * Wraps an inflated vCard row view, with no extra state or binding.
 */
package com.drarezo.contacts.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class VCardViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView)
