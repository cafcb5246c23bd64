/*
 * Binds each OrganizationUser to a list row showing the department path and the position name
 * joined by an underscore. The text is right-aligned when it fits on one line and left-aligned
 * when it wraps.
 */
package com.drarezo.me.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.branoro.connect.R
import com.branoro.model.OrganizationUser
import me.codeboy.android.aligntextview.AlignTextView
import me.codeboy.android.aligntextview.AlignTextView.Align.ALIGN_LEFT
import me.codeboy.android.aligntextview.AlignTextView.Align.ALIGN_RIGHT

class MePositionAdapter(data: List<OrganizationUser>?) : BaseQuickAdapter<OrganizationUser, BaseViewHolder>(R.layout.item_me_position, data) {

    override fun convert(helper: BaseViewHolder?, item: OrganizationUser?) {
        // The nullable cast turns a missing view or a null helper into null, so the row is skipped
        // instead of throwing.
        val tv = helper?.itemView?.findViewById(R.id.my_info_position) as AlignTextView?

        if (item != null && tv != null) {
            // For example, department path Sales/East and position Manager are shown as
            // Sales/East_Manager.
            val text = "${item.departmentPathName}_${item.positionname}"
            tv.text = text
            if (tv.lineCount <= 1) {//单行时右对齐
                tv.setAlign(ALIGN_RIGHT)
            } else {//多行时左对齐
                tv.setAlign(ALIGN_LEFT)
            }
        }
    }
}
