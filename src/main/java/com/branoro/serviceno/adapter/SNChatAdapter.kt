/*
 * Displays a service account's chat messages in a RecyclerView, backed by the mutable list `data`.
 * Callers feed messages through addData, insertPush, addPush or updateMessages, and each one
 * changes `data` and then sends the matching RecyclerView notification. Binding gets the view type
 * from ChatTypeResolver and the holder from ChatViewHolderFactory. It then fills in timestamps,
 * avatars and click handlers before passing the item to the holder's bindData. Tapping an image
 * opens a viewer over every image in the list, while tapping an article item posts an EventBus
 * event and marks the message read on a background thread.
 */
package com.branoro.serviceno.adapter

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import h.i0.u0.chat.ChatTypeResolver
import h.i0.u0.chat.ChatViewHolderFactory
import com.core.serviceno.util.DateUtils
import com.core.serviceno.util.RxSchedulers
import com.drarezo.log.MLog
import com.branoro.commonui.CommonApplication
import com.branoro.serviceno.R
import com.branoro.serviceno.adapter.helper.SNChatViewHolder
import com.branoro.serviceno.bean.ServiceBean
import com.branoro.serviceno.event.ServiceOpenContentEvent
import com.branoro.serviceno.info.ServiceInfo
import com.branoro.serviceno.info.ServiceMessageInfo
import com.branoro.serviceno.info.ServicePushInfo
import com.branoro.serviceno.util.SNPopupMenuHelper
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus

@NBSInstrumented
class SNChatAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Gives the avatar icon for incoming messages and is passed on to the open-content event, the
     * popup menu and bindData.
     */
    var serviceInfo: ServiceInfo? = null
    var data: MutableList<ServicePushInfo> = ArrayList()

    /**
     * A single pool that is handed to every holder the factory creates.
     */
    var viewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()

    // 时间信息格式
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

    // 是否反转顺序填充
    var reverseOrder = false

    // 自定义点击处理，返回true时不再执行默认处理
    var longClickHandler: ((view: View, push: ServicePushInfo?, content: ServiceMessageInfo?) -> Boolean)? =
        null


    @Synchronized
    fun addData(list: List<ServicePushInfo>) {
        // The start index is taken before addAll so the notification covers exactly the new rows.
        // For example, 5 existing rows plus 3 new ones notifies positions 5 to 7. Unlike
        // insertPush, this method does not check for duplicates.
        val startIndex = data.size
        data.addAll(startIndex, list)
        notifyItemRangeInserted(startIndex, list.size)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        val push = getPushAt(position)
        return ChatTypeResolver.getItemViewType(push)
    }

    @Synchronized
    fun insertPush(position: Int, push: ServicePushInfo?) {
        if (push == null) {
            return
        }

        // Duplicates are matched by pushId. A push whose id is invalid always passes this check,
        // so it can appear more than once.
        if (containsPush(push)) {
            return
        }
        data.add(position, push)
        notifyItemInserted(position)
    }

    /**
     * 追加一个消息到列表
     */
    @Synchronized
    fun addPush(push: ServicePushInfo?) {
        // Goes through insertPush, so the null and duplicate filtering applies. The @Synchronized
        // lock is reentrant, so the nested call does not block.
        insertPush(data.size, push)
    }

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): SNChatViewHolder {
        return ChatViewHolderFactory().setParent(parent).setItemType(itemType)
            .setRecycledPool(viewPool).createHolder()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        NBSActionInstrumentation.setRowTagForList(holder, position)
        bindItem(holder as SNChatViewHolder, position)
    }

    /**
     * Read once, in pixels, when the adapter is constructed, and then shared by every avatar
     * transform.
     */
    var cornerRadius: Int =
        CommonApplication.getAppContext().resources.getDimensionPixelSize(com.branoro.serviceno.R.dimen.wrap_profile_rounded_corner_radius)

    /**
     * 绑定ViewHolder
     */
    fun bindItem(holder: SNChatViewHolder, position: Int) {

        val push = getPushAt(position)

        // Layouts differ by view type, so the timestamp and the avatar are bound only when the
        // layout contains them.
        if (holder.itemView?.findViewById<TextView>(R.id.datetime) != null) {
            val timeTv = holder.itemView.findViewById<TextView>(R.id.datetime)
            if (push != null)
                bindTime(timeTv, position, push)
        }

        if (holder.itemView?.findViewById<AppCompatImageView>(R.id.avatar) != null) {

            if (push != null)
                // The user's own messages show the current user's picture (lastUid) and get no
                // click listener.
                if (push.isSend) {
                    //自己发送的消息头像不可点击
                    CommonApplication.getAppContext().loadProfilePicture(
                        holder.itemView.findViewById<AppCompatImageView>(
                            R.id.avatar
                        ), CommonApplication.getAppContext().lastUid, null
                    )
                } else {
                    Glide.with(holder.itemView.context).load(serviceInfo?.icon).apply(
                        RequestOptions().placeholder(R.drawable.wrap_default_profile_icon)
                            .transforms(CenterCrop(), RoundedCorners(cornerRadius))
                    ).into(holder.itemView.findViewById<AppCompatImageView>(R.id.avatar))

                    // Opens the service detail screen by class name. The sid extra is null when
                    // the push has no subscribe info.
                    holder.itemView.findViewById<AppCompatImageView>(R.id.avatar).setOnClickListener {
                        val intent = Intent()
                        val sid = push.subscribe?.sid
                        intent.putExtra("sid", sid)
                        intent.setClassName(
                            CommonApplication.getAppContext().packageName,
                            "com.branoro.serviceno.ServiceDetailActivity"
                        )
                        holder.itemView.context?.startActivity(intent)
                    }

                }
        }

        holder.setOnItemClick { view, push, info ->
            val longClickRet = longClickHandler?.invoke(view, push, info)
            // A custom handler that returns true skips the default behaviour. A null handler or a
            // false result falls through to the pushType switch.
            if (longClickRet != null && longClickRet) {
                // 已由自定义处理器处理
            } else {
                if (push?.pushType != null) {
                    when (push.pushType) {
                        "img" -> {
                            val activity  = CommonApplication.getAppContext()
                            val intent: Intent = Intent(activity.packageName + ".PicViewerActivity")
                            // 获取当前列表中的所有图片
                            val urlList: MutableList<String> = java.util.ArrayList()
                            val pushList: MutableList<ServicePushInfo> = java.util.ArrayList()
                            // Collects image pushes in list order. For example, with data [text,
                            // imgA, text, imgB], tapping imgB sends urls [A, B] and url_pos 1.
                            val allPushList = data
                            for (item in allPushList) {
                                if (item.pushType == "img") {
                                    urlList.add(item.content)
                                    pushList.add(item)
                                }
                            }
                            
                            intent.putExtra("urls", urlList.toTypedArray())
                            // The position is found in the filtered image list using equals, not
                            // in the full adapter list.
                            val curPos = pushList.indexOf(push)
                            intent.putExtra("url_pos", curPos)

                            view.context?.startActivity(intent)
                        }
                        "imgtext", "h5_imgtext" -> {
                            if (info != null) {
                                EventBus.getDefault().post(ServiceOpenContentEvent(info, serviceInfo))
                                // The message is marked read only after the open event has been
                                // posted with non-null content.
                                push?.let { updatePushReadState(it) }
                            }
                        }
                    }
                }
            }
        }
        holder.setOnItemLongClick { view, push, _ ->
            SNPopupMenuHelper.showPopupMenu(holder, serviceInfo, push, position)
        }

        // 绑定数据
        holder.bindData(getPushAt(position), serviceInfo, reverseOrder)
    }

    /**
     * 标记消息已读
     */
    private fun updatePushReadState(push: ServicePushInfo) {
        // Already-read messages skip the database write and the refresh.
        if (push.isRead) {
            // 已经被标记过已读了
            return
        }

        // The read-state write runs on the io scheduler and the refresh runs on the main thread.
        // lastIndexOf looks up the row again because `data` may have changed in the meantime.
        Observable.just(push).map { servicePushInfo ->
            ServiceBean.updateReadState(servicePushInfo, true)
            servicePushInfo
        }.subscribeOn(RxSchedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ messageInfo ->
                // 刷新该消息的已读状态
                val index = data.lastIndexOf(messageInfo)
                notifyItemChanged(index)
            }, { err ->
                MLog.e(err)
            })
    }

    private fun bindTime(timeView: TextView, position: Int, push: ServicePushInfo) {
        try {
            // In reverse mode every row shows its own full timestamp, with no grouping.
            if (reverseOrder) {
                timeView.text = dateFormat.format(push.pushTime?.time)
                timeView.visibility = View.VISIBLE
            } else if (position > 0) {
                val last = getPushAt(position - 1)
                // Shows the time only when it differs from the previous row by more than one
                // minute. For example, 10:00:00 then 10:00:45 gives 45000 ms, so the time is
                // hidden, while 10:02:00 gives 75000 ms, so it is shown.
                if (abs(push.pushTime.time - last!!.pushTime.time) > 60000) {

                    timeView.visibility = View.VISIBLE
                    timeView.text =
                        DateUtils.formatTime(CommonApplication.getAppContext(), push.pushTime.time)
                } else {
                    timeView.visibility = View.GONE
                }
            } else {
                // The first row in normal order always shows its time.
                timeView.visibility = View.VISIBLE
                timeView.text =
                    DateUtils.formatTime(CommonApplication.getAppContext(), push.pushTime.time)
            }
        } catch (e: Exception) {
            // Any failure here, such as a missing pushTime, is printed and the view keeps whatever
            // it showed before.
            e.printStackTrace()
        }
    }

    /**
     * Keeps the first item for each pushId and preserves the order. Items with invalid ids are all
     * kept.
     */
    private fun distinctPushes(data: List<ServicePushInfo>): List<ServicePushInfo> {
        val result: MutableList<ServicePushInfo> = ArrayList(data.size)
        for (i in data.indices) {
            if (!containsPushId(data[i], result)) {
                result.add(data[i])
            }
        }
        return result
    }

    private fun getPushAt(position: Int): ServicePushInfo? {
        return data[position]
    }

    private fun containsPushId(
        item: ServicePushInfo?, list: List<ServicePushInfo>
    ): Boolean {
        if (item == null) {
            // A null item counts as already present, so callers drop it.
            return true
        }
        if (item.isInvalidPushId) {
            // Invalid ids are never treated as matches.
            return false
        }
        return list.any { it.pushId == item.pushId }
    }

    private fun containsPush(item: ServicePushInfo?): Boolean {
        return containsPushId(item, data)
    }



    fun updateMessages(append: Boolean, msgList: MutableList<ServicePushInfo>) {
        if (append) {
            // In reverse mode, new messages go at the end and only the inserted range is notified.
            if (reverseOrder) {
                val start = data.size
                data.addAll(msgList)
                notifyItemRangeInserted(start, msgList.size)
            } else {
                // In normal order, older messages are prepended, which shifts every position, so
                // the whole list is refreshed.
                data.addAll(0, msgList)
                notifyDataSetChanged()
            }
        } else {
            // A non-append call replaces the list with the caller's list object and redraws
            // everything.
            data = msgList
            notifyDataSetChanged()
        }
    }
}
