/*
 * Shows a list of IMMessage entries in a RecyclerView with one layout per message subtype.
 * getItemViewType returns the message's subType, and onCreateViewHolder maps that value to a
 * layout. onBindViewHolder then passes the holder to bindMessage, which fills in source and date
 * for every row, attaches a click handler and branches on messageSubType to fill the subtype's
 * views. Audio and image rows start Glide loads keyed by the message's IM uri, with the message
 * passed as the IMUriLoader.MSG option. The messages list is public; addMessages appends to it and
 * refreshes the whole list.
 */
package com.drarezo.favorites

import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.drarezo.base.annotation.McAspect
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType
import com.drarezo.im.api.utils.ImMessageFileHelper
import com.drarezo.session.chat.ChatMessageHelper
import com.drarezo.session.widget.McAudioView
import com.drarezo.session.widget.RichTextView
import com.drarezo.util.FileUtils
import com.drarezo.util.SizeUtils
import com.drarezo.util.TimeUtil
import com.branoro.connect.R
import com.branoro.glide.GlideApp
import com.branoro.glide.GlideUtil
import com.branoro.glide.McUri
import com.branoro.glide.listener.ImImageRequestListener
import com.branoro.glide.model.IMUriLoader
import com.branoro.glide.target.FileTarget
import com.branoro.model.ImageSizeInfo
import com.branoro.utils.FileUtil
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.bumptech.glide.load.resource.bitmap.CenterCrop

@NBSInstrumented
class MergeMsgListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called; row clicks before then do nothing because
     * of the safe call in the click handler.
     */
    private var listener: OnItemClickListener? = null

    /**
     * getItemCount, getItemViewType and bindMessage all index this list by adapter position, so
     * direct edits to it need a matching notify call.
     */
    val messages = arrayListOf<IMMessage>()

    override fun getItemCount(): Int {
        return messages.size
    }

    /**
     * The raw subType int is the view type; onCreateViewHolder matches it against the
     * MessageType.SubType values, and any unmatched value gets the unknown layout.
     */
    override fun getItemViewType(position: Int): Int {
        val message = messages[position]
        return message.subType
    }

    /**
     * Used both for the row's own source and for each nested entry in a merge row.
     */
    @McAspect
    fun getSourceName(message: IMMessage): String {
        return message.fName
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        NBSActionInstrumentation.setRowTagForList(holder, position)
        // The cast holds because onCreateViewHolder is declared to return MergeMsgHolder.
        bindMessage(holder as MergeMsgHolder, position)
    }

    /**
     * bind 消息时，需要与回调里面的ViewHolder单纯逻辑绑定如: holder.itemView
     */
    fun bindMessage(holder: MergeMsgHolder, position: Int) {
        val message = messages[position]
        holder.itemView.findViewById<TextView>(R.id.source).text = getSourceName(message)
        val dateStr = TimeUtil.formatDateMDHM(message.millisTimestamp)
        holder.itemView.findViewById<TextView>(R.id.date).text = dateStr
        // Set again on every bind and captures this position's message, so a recycled holder
        // reports the message it currently shows.
        holder.itemView.setOnClickListener {
            NBSActionInstrumentation.onClickEventEnter(it)
            listener?.onItemClick(holder, message)
            NBSActionInstrumentation.onClickEventExit()
        }
        // Each branch looks up ids that must exist in the layout chosen for the same subtype. For
        // example, TRANSFER_AUDIO and VIDEO rows use the txt layout and reach the else branch,
        // which writes to R.id.description.
        when (message.messageSubType) {
            MessageType.SubType.MESSAGE_CHAT_COMMON -> {
                val description = holder.itemView.findViewById<TextView>(R.id.description)
                description.text = message.body
            }
            MessageType.SubType.MESSAGE_CHAT_AUDIO -> {
                // The view is tinted, given its duration and disabled before loading;
                // AudioFileLoadListener then sets its state from the load outcome.
                holder.itemView.findViewById<McAudioView>(R.id.audio_view).setTint(Color.WHITE)
                holder.itemView.findViewById<McAudioView>(R.id.audio_view).setDuration(ImMessageFileHelper.getDuration(message))
                holder.itemView.findViewById<McAudioView>(R.id.audio_view).isEnabled = false
                // Loads the message's file as a File into a FileTarget around the audio view.
                GlideApp
                        .with(holder.itemView)
                        .asFile()
                        .load(McUri.toImUri(message).build())
                        .apply(RequestOptions()
                                .set(IMUriLoader.MSG, message))
                        .listener(AudioFileLoadListener(holder))
                        .into(FileTarget(holder.itemView.findViewById(R.id.audio_view)))

            }
            MessageType.SubType.MESSAGE_CHAT_IMAGE -> {
                val container = holder.itemView.findViewById<ImageView>(R.id.icon)
                val iconLayoutParams = holder.itemView.findViewById<ImageView>(R.id.icon).layoutParams
                // In a ConstraintLayout a width of 0 means match constraints; with
                // adjustViewBounds the height follows the image's aspect ratio, capped at 200dp
                // converted to pixels.
                iconLayoutParams.width = 0
                iconLayoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                container.layoutParams = iconLayoutParams
                //width is flexible default
                container.maxHeight = SizeUtils.dp2px(holder.itemView.context, 200f)
                container.adjustViewBounds = true

                // The thum=1 query parameter asks for the thumbnail. The listener gets the expiry
                // and bucket-error tip strings to show on the icon view.
                GlideApp.with(holder.itemView.context)
                        .load(McUri.toImUri(message).appendQueryParameter("thum", "1").build())
                        .placeholder(GlideUtil.getImagePlaceholderDrawable(holder.itemView.context))
                        .error(GlideUtil.getImageErrorDrawable(holder.itemView.context))
                        .apply(RequestOptions()
                                .set(IMUriLoader.MSG, message))
                        .centerCrop()
                        .listener(ImImageRequestListener(holder.itemView.findViewById<ImageView>(R.id.icon), R.string.p_session_file_expire_tips, R.string.p_session_file_bucket_error_tips))
                        .into(holder.itemView.findViewById<ImageView>(R.id.icon))

            }
            MessageType.SubType.MESSAGE_CHAT_FILE -> {
                // Icon, name and size are set only when the file name is non-null; otherwise those
                // views keep their earlier content.
                val elementFile = ImMessageFileHelper.elementFile(message)
                val fName = elementFile.fName
                if (fName != null) {
                    val fileExtension = FileUtils.getFileExtension(fName)
                    // The icon is chosen from the file extension, and the size text is built from
                    // fSize by byte2FitMemorySize.
                    holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(FileUtil.getFileIcon(fileExtension))

                    holder.itemView.findViewById<TextView>(R.id.name).text = fName
                    holder.itemView.findViewById<TextView>(R.id.size).text = FileUtils.byte2FitMemorySize(elementFile.fSize)
                }
            }
            MessageType.SubType.MESSAGE_CHAT_SHARE -> {
                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.p_favorites_link_icon)
                holder.itemView.findViewById<TextView>(R.id.description).text = message.elementShareInfo.title
            }
            MessageType.SubType.MESSAGE_CHAT_LOCATION -> {
                // The location description goes into the R.id.name view.
                holder.itemView.findViewById<TextView>(R.id.name).text = message.elementLocation.desc
            }
            MessageType.SubType.MESSAGE_CHAT_RICHTEXT -> {
                val richTextView = holder.itemView.findViewById<RichTextView>(R.id.rich_text)
                // The view's tag works as a one-time setup flag. A null or false tag means the
                // view is not configured yet; after setup the tag is true, so later binds of the
                // same view only call render.
                val init = richTextView.tag ?: false
                if (init == false) {
                    // Inline images are 50dp squares, center-cropped; text is capped at three
                    // lines and touch is disabled.
                    val imgSize = SizeUtils.dp2px(holder.itemView.context, 50f)
                    richTextView.orientation = LinearLayout.HORIZONTAL
                    richTextView.setTransformation(CenterCrop())
                    richTextView.setImageSizeInfo(ImageSizeInfo(imgSize, imgSize))
                    richTextView.maxTextLine = 3
                    richTextView.setEnableTouch(false)

                    // Use a shape drawable so we can set an explicit size to the divider
                    val shapeDrawable = ShapeDrawable()
                    shapeDrawable.paint.color = Color.TRANSPARENT
                    // Makes a transparent 10dp square divider, shown only between children, so it
                    // acts as fixed spacing.
                    shapeDrawable.intrinsicWidth = SizeUtils.dp2px(richTextView.context, 10f)
                    shapeDrawable.intrinsicHeight = shapeDrawable.intrinsicWidth
                    richTextView.dividerDrawable = shapeDrawable
                    richTextView.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE

                    richTextView.setTextColor(Color.BLACK)
                    richTextView.setLinkTextColor(ContextCompat.getColor(richTextView.context, com.exmidea.R.color.A06))

                    richTextView.tag = true
                }
                holder.itemView.findViewById<RichTextView>(R.id.rich_text).render(message)
            }
            MessageType.SubType.MESSAGE_CHAT_MERGE -> {
                holder.itemView.findViewById<ImageView>(R.id.icon).visibility = View.GONE
                holder.itemView.findViewById<ConstraintLayout>(R.id.container).setBackgroundResource(R.drawable.p_favorites_recycler_item_container_bg)
                // If the nested list is null or empty, the loop is skipped and the preview lines
                // keep their earlier text and visibility.
                val mergeMsgList = message.elementMergeMsg
                if (mergeMsgList != null && mergeMsgList.size > 0) {
                    val itemView = holder.itemView.findViewById<ConstraintLayout>(R.id.container)
                    // Child 0 is skipped; child i shows nested message i-1. With childCount 4 and
                    // two nested messages, children 1 and 2 show "name:digest" for messages 0 and
                    // 1, and child 3 is hidden.
                    for (i in 1 until itemView.childCount) {
                        // Requires every child after the first in R.id.container to be a TextView.
                        val textView = itemView.getChildAt(i) as TextView
                        if (i - 1 < mergeMsgList.size) {
                            textView.visibility = View.VISIBLE
                            textView.text = getSourceName(mergeMsgList[i - 1]) + ":" + ChatMessageHelper.getDigest(itemView.context, mergeMsgList[i - 1])
                        } else {
                            textView.visibility = View.GONE
                        }
                    }
                }
            }
            else -> {
                // Every other subtype shows a text digest of the message in R.id.description.
                holder.itemView.findViewById<TextView>(R.id.description).text = ChatMessageHelper.getDigest(holder.itemView.context, message)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MergeMsgHolder {
        var layoutId = R.layout.p_favorites_recycler_item_txt
        // Every branch assigns layoutId. TRANSFER_AUDIO, COMMON and VIDEO share the txt layout,
        // and bindMessage fills all three through a description view.
        when (viewType) {
            MessageType.SubType.MESSAGE_CHAT_TRANSFER_AUDIO.value,
            MessageType.SubType.MESSAGE_CHAT_COMMON.value -> {
                layoutId = R.layout.p_favorites_recycler_item_txt
            }
            MessageType.SubType.MESSAGE_CHAT_AUDIO.value -> {
                layoutId = R.layout.p_favorites_recycler_item_audio
            }
            MessageType.SubType.MESSAGE_CHAT_IMAGE.value -> {
                layoutId = R.layout.p_favorites_recycler_item_image
            }
            MessageType.SubType.MESSAGE_CHAT_FILE.value -> {
                layoutId = R.layout.p_favorites_recycler_item_file
            }
            MessageType.SubType.MESSAGE_CHAT_SHARE.value -> {
                layoutId = R.layout.p_favorites_recycler_item_link
            }
            MessageType.SubType.MESSAGE_CHAT_LOCATION.value -> {
                layoutId = R.layout.p_favorites_recycler_item_location
            }
            MessageType.SubType.MESSAGE_CHAT_RICHTEXT.value -> {
                layoutId = R.layout.p_favorites_recycler_item_richtext
            }
            MessageType.SubType.MESSAGE_CHAT_MERGE.value -> {
                layoutId = R.layout.p_favorites_recycler_item_merge
            }
            MessageType.SubType.MESSAGE_CHAT_VIDEO.value -> {
                layoutId = R.layout.p_favorites_recycler_item_txt
            }
            else -> {
                layoutId = R.layout.p_favorites_recycler_item_unknown
            }
        }
        // The holder is built from the parent and the chosen layout id.
        return MergeMsgHolder(parent, layoutId)
    }

    fun addMessages(msgList: List<IMMessage>) {
        // Appends without removing duplicates and refreshes every row.
        this.messages.addAll(msgList)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        // Replaces any earlier listener; only one is kept.
        this.listener = listener
    }

    interface OnItemClickListener {
        /**
         * Gets the clicked row's holder and the message bound to it at bind time.
         */
        fun onItemClick(holder: MergeMsgHolder, message: IMMessage)
    }
}
