package com.drarezo.session.utils

import android.text.TextUtils
import androidx.recyclerview.widget.DiffUtil
import com.drarezo.im.api.model.IMSession
import core.common.session.payload.SessionPayloadHelper

class V5SessionDiffCallback(mOldDatas: List<IMSession>, mNewDatas: List<IMSession>) : DiffUtil.Callback() {
    var oldDatas: List<IMSession>
    var newDatas: List<IMSession>

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return TextUtils.equals(oldDatas[oldItemPosition].sid, newDatas[newItemPosition].sid)
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldDatas[oldItemPosition] == newDatas[newItemPosition]
    }

    override fun getNewListSize(): Int {
        return newDatas.size
    }

    override fun getOldListSize(): Int {
        return oldDatas.size
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return SessionPayloadHelper.getPayload(oldDatas[oldItemPosition], newDatas[newItemPosition])
    }

    init {
        oldDatas = mOldDatas
        newDatas = mNewDatas
    }
}
