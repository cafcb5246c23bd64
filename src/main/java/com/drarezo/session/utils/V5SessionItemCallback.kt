package com.drarezo.session.utils

import android.text.TextUtils
import androidx.recyclerview.widget.DiffUtil
import com.drarezo.im.api.model.IMSession
import core.common.session.payload.SessionPayloadHelper

class V5SessionItemCallback : DiffUtil.ItemCallback<IMSession>() {

    override fun areItemsTheSame(oldItem: IMSession, newItem: IMSession): Boolean {
        return TextUtils.equals(oldItem.sid, newItem.sid)
    }

    override fun areContentsTheSame(oldItem: IMSession, newItem: IMSession): Boolean {
        return oldItem == newItem
    }

    override fun getChangePayload(oldItem: IMSession, newItem: IMSession): Any {
        return SessionPayloadHelper.getPayload(oldItem, newItem)
    }
}
