/*
 * Shows a paged list of favorites in a RecyclerView. Each item gets a row layout chosen from its
 * favorite type and subtype, and a per-layout bind method fills that row. updatePage replaces the
 * list for a first page and appends any other page, while removeItem drops one entry. Selection
 * state lives in selectEnabled, allSelected and selectedItems, and changes to it rebind only the
 * visible rows with integer payloads that touch just the checkbox. Clicks, long clicks and
 * checkbox toggles go to an ItemActionListener, and keyword highlighting uses the KeywordProvider
 * given to the constructor.
 */
package com.drarezo.favorites

import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.drarezo.util.StringUtils
import com.drarezo.util.TimeUtil
import com.drarezo.widget.McCheckBox
import com.branoro.connect.R
import com.branoro.glide.GlideApp
import com.branoro.glide.GlideUtil
import com.branoro.glide.McUri
import com.branoro.glide.listener.ImImageRequestListener
import com.branoro.glide.model.IMUriLoader
import com.branoro.glide.target.FileTarget
import com.branoro.model.ImageSizeInfo
import com.branoro.utils.FileUtil
import app.im.switchmap.SelectModeCallback
import com.bumptech.glide.load.resource.bitmap.CenterCrop

class FavoritesListAdapter constructor(private var keywordProvider: KeywordProvider?) : RecyclerView.Adapter<FavoritesHolder>(),
    SelectModeCallback {
    /**
     * Queried on every setKeywordText call, so a changed keyword shows on the next bind; a null
     * provider or a null keyword becomes an empty string.
     */
    interface KeywordProvider {
        fun getKeyword(): String?
    }

    companion object {
        // Payloads for partial rebinds of the checkbox
        const val PAYLOAD_SELECT_MODE = 0
        const val PAYLOAD_CHECKED = 1
    }

    /**
     * Only stored here and handed back by getPage; updatePage decides between replacing and
     * appending from its parameter, not from this field.
     */
    private var page: Page? = null
    /**
     * Backing list in display order; every position passed to the bind methods, getItemId,
     * getItemViewType and getItem indexes into it.
     */
    private val items = ArrayList<Favorite>()
    private var selectEnabled = false
    /**
     * Set while attached and null otherwise; refreshPayload returns without notifying when it is
     * null.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Bind code ORs this with set membership, so while it is true every row's checkbox is shown
     * checked.
     */
    private var allSelected = false
    private var listener: ItemActionListener? = null

    /**
     * Ticked favorites, found through Favorite's equals and hashCode; getSelectedItems and
     * onItemCheckChanged hand out this same set.
     */
    private val selectedItems = HashSet<Favorite>()

    interface ItemActionListener {
        fun onItemButtonClick(view: View, holder: FavoritesHolder, favorite: Favorite)
        fun onItemClick(view: View, holder: FavoritesHolder, favorite: Favorite)
        fun onItemLongClick(view: View, holder: FavoritesHolder, favorite: Favorite): Boolean
        fun onItemCheckChanged(
            view: View,
            holder: FavoritesHolder,
            favorite: Favorite,
            checked: Boolean,
            list: HashSet<Favorite>
        )
    }

    /**
     * viewType is the layout resource id returned by getItemViewType, and FavoritesHolder receives
     * it as is.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoritesHolder {
        return FavoritesHolder(parent, viewType)
    }

    /**
     * The favorite must serialize to an IMMessage. When the file element has no name, the icon,
     * name and size views are left untouched and keep whatever they held before.
     */
    private fun bindFile(holder: FavoritesHolder, position: Int, favorite: Favorite) {
        val elementFile = ImMessageFileHelper.elementFile(favorite.serial() as IMMessage)
        val fileName = elementFile.fName
        if (fileName != null) {
            holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(
                FileUtil.getFileIcon(
                    FileUtils.getFileExtension(fileName)
                )
            )
            setKeywordText(holder.itemView.findViewById<TextView>(R.id.name), fileName)
            holder.itemView.findViewById<TextView>(R.id.size).text =
                FileUtils.byte2FitMemorySize(elementFile.fSize)
        }
    }

    /**
     * Colors occurrences of the current keyword in value and sets the text as SPANNABLE so the
     * colored spans survive, then applies end ellipsizing to the spannable text.
     */
    private fun setKeywordText(textView: TextView, value: String) {
        textView
            .setText(
                StringUtils.setKeywordColor(
                    textView.context,
                    value, keywordProvider?.getKeyword() ?: "",
                    com.exmidea.R.color.A06
                ),
                TextView.BufferType.SPANNABLE
            )
        StringUtils.setTextViewSpannableEllipsizeEnd(textView)
    }

    /**
     * Resets the audio view before the asynchronous load: the view is tinted, given the duration,
     * disabled and unbound from playback, and its clicks go to onItemButtonClick.
     * AudioLoadListener finishes the setup once Glide delivers the file.
     */
    private fun bindAudio(holder: FavoritesHolder, position: Int, favorite: Favorite) {
        holder.itemView.findViewById<McAudioView>(R.id.audio_view).setTint(Color.WHITE)
        holder.itemView.findViewById<McAudioView>(R.id.audio_view).setDuration(ImMessageFileHelper.getDuration((favorite.serial() as IMMessage)))
        holder.itemView.findViewById<McAudioView>(R.id.audio_view).isEnabled = false
        holder.itemView.findViewById<McAudioView>(R.id.audio_view).unBindAudioListener()
        holder.itemView.findViewById<McAudioView>(R.id.audio_view)
            .setOnClickListener { listener?.onItemButtonClick(it, holder, favorite) }
        val message = favorite.serial() as IMMessage
        // The message travels with the request as an option under IMUriLoader.MSG, next to the URI
        // built from it, and the result goes into a FileTarget wrapping the audio view.
        GlideApp.with(holder.itemView)
            .asFile()
            .load(McUri.toImUri(message).build())
            .apply(RequestOptions().set(IMUriLoader.MSG, message))
            .listener(AudioLoadListener(holder))
            .into(FileTarget(holder.itemView.findViewById<McAudioView>(R.id.audio_view)))
    }

    /**
     * Chat images load a thumbnail URI built from the message with thum=1, and their listener
     * handles expiry and bucket errors with tip strings. Any other value is loaded from its string
     * form with only the placeholder and error drawables.
     */
    private fun bindImage(holder: FavoritesHolder, position: Int, favorite: Favorite) {
        val value = favorite.serial()
        if (value is IMMessage) {
            val message = value
            GlideApp.with(holder.itemView.context)
                .load(McUri.toImUri(message).appendQueryParameter("thum", "1").build())
                .placeholder(GlideUtil.getImagePlaceholderDrawable(holder.itemView.context))
                .error(GlideUtil.getImageErrorDrawable(holder.itemView.context))
                .apply(RequestOptions().set(IMUriLoader.MSG, message))
                .centerCrop()
                .listener(
                    ImImageRequestListener(
                        holder.itemView.findViewById<ImageView>(R.id.icon),
                        R.string.p_session_file_expire_tips,
                        R.string.p_session_file_bucket_error_tips
                    )
                )
                .into(holder.itemView.findViewById<ImageView>(R.id.icon))
        } else {
            GlideApp.with(holder.itemView.context)
                .load(value.toString())
                .placeholder(GlideUtil.getImagePlaceholderDrawable(holder.itemView.context))
                .error(GlideUtil.getImageErrorDrawable(holder.itemView.context))
                .centerCrop()
                .into(holder.itemView.findViewById<ImageView>(R.id.icon))
        }
    }

    /**
     * Both branches show the share title: an IMMessage supplies it through getElementShareInfo,
     * and any other value is cast straight to ElementShareInfo, which throws ClassCastException
     * for a different type.
     */
    private fun bindLink(holder: FavoritesHolder, position: Int, favorite: Favorite) {
        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.p_favorites_link_icon)
        val value = favorite.serial()
        if (value is IMMessage) {
            setKeywordText(holder.itemView.findViewById<TextView>(R.id.description), value.getElementShareInfo().title)
        } else {
            setKeywordText(holder.itemView.findViewById<TextView>(R.id.description), (value as IMMessage.ElementShareInfo).title)
        }
    }

    /**
     * Shows only the location description; the value must be an IMMessage.
     */
    private fun bindLocation(holder: FavoritesHolder, position: Int, favorite: Favorite) {
        holder.itemView.findViewById<TextView>(R.id.name).text =
            (favorite.serial() as IMMessage).getElementLocation().desc
    }

    /**
     * Shows at most one thumbnail and a fixed number of text rows for a merged message list. A
     * null or empty list returns before anything is set, so the row keeps its earlier content.
     */
    private fun bindMerge(holder: FavoritesHolder, position: Int, favorite: Favorite) {
        val value = favorite.serial()
        val messages = (value as IMMessage).getElementMergeMsg()
        if (messages == null || messages.size <= 0) {
            return
        }
        // An image as first message takes the icon slot, so text rows start at index 1
        var startIndex = 0
        val startMessage = messages[0] as IMMessage
        if (startMessage.getMessageSubType() === MessageType.SubType.MESSAGE_CHAT_IMAGE) {
            startIndex = 1
            holder.itemView.findViewById<ImageView>(R.id.icon).visibility = View.VISIBLE
            GlideApp.with(holder.itemView.context)
                .load(McUri.toImUri(messages[0] as IMMessage).appendQueryParameter("thum", "1").build())
                .placeholder(GlideUtil.getImagePlaceholderDrawable(holder.itemView.context))
                .error(GlideUtil.getImageErrorDrawable(holder.itemView.context))
                .apply(RequestOptions().set(IMUriLoader.MSG, (messages[0] as IMMessage)))
                .centerCrop()
                .listener(
                    ImImageRequestListener(
                        holder.itemView.findViewById<ImageView>(R.id.icon),
                        R.string.p_session_file_expire_tips,
                        R.string.p_session_file_bucket_error_tips
                    )
                )
                .into(holder.itemView.findViewById<ImageView>(R.id.icon))
        } else {
            holder.itemView.findViewById<ImageView>(R.id.icon).visibility = View.GONE
        }
        // Child 0 is never used as a text row and every later child is cast to TextView, so the
        // container holds childCount - 1 text rows.
        val container = holder.itemView.findViewById<View>(R.id.container) as ConstraintLayout
        // Worked example: with 4 children and startIndex 1, the loop runs i = 1..3 and length =
        // min(size, 4). A merge of 2 messages fills child 1 with message 1 and hides children 2
        // and 3.
        val length = Math.min(messages.size, container.childCount - 1 + startIndex)
        for (i in startIndex until container.childCount - 1 + startIndex) {
            // Both branches address child i + 1 - startIndex, so text rows always begin at child 1
            // while the message index i skips the image message when startIndex is 1.
            val textView: TextView = if (startIndex == 1) {
                container.getChildAt(i) as TextView
            } else {
                container.getChildAt(i + 1) as TextView
            }
            // The loop covers every text row. Rows beyond the message count are hidden, so a
            // recycled holder does not keep text from an earlier merge item.
            if (i < length) {
                textView.visibility = View.VISIBLE
                // Each row joins getFileName's value and the message digest with a colon; i stays
                // below length, so messages[i] exists.
                textView.text = getFileName(messages, i) + ":" + ChatMessageHelper.getDigest(holder.itemView.context,
                    messages[i] as IMMessage
                )
            } else {
                textView.visibility = View.GONE
            }
        }
    }

    @McAspect
    fun getFileName(messages: IMMessage.ElementMergeMsg, i: Int): String {
       return (messages[i] as IMMessage).getFName()
    }

    /**
     * Configures the RichTextView once per view instance and renders the message on every bind.
     */
    private fun bindRichText(holder: FavoritesHolder, position: Int, favorite: Favorite) {
        val msg = favorite.serial() as IMMessage
        val richTextView = holder.itemView.findViewById<RichTextView>(R.id.rich_text)
        // The tag marks a view that is already configured
        val initialized = richTextView.tag ?: false
        // An untagged view yields false from the elvis, so setup runs; once the tag is true,
        // recycled holders skip it.
        if (initialized == false) {
            // Images are shown as center-cropped 50 dp squares, with at most 3 lines of text and
            // touch disabled.
            val size = SizeUtils.dp2px(holder.itemView.context, 50f)
            richTextView.orientation = RichTextView.HORIZONTAL
            richTextView.setTransformation(CenterCrop())
            richTextView.setImageSizeInfo(ImageSizeInfo(size, size))
            richTextView.setMaxTextLine(3)
            richTextView.setEnableTouch(false)
            // A transparent 10 dp square set as the middle divider only adds spacing between the
            // rich text children.
            val shapeDrawable = ShapeDrawable()
            shapeDrawable.paint.color = Color.TRANSPARENT
            shapeDrawable.intrinsicWidth = SizeUtils.dp2px(richTextView.context, 10f)
            shapeDrawable.intrinsicHeight = shapeDrawable.intrinsicWidth
            richTextView.dividerDrawable = shapeDrawable
            richTextView.showDividers = RichTextView.SHOW_DIVIDER_MIDDLE
            richTextView.setTextColor(Color.BLACK)
            richTextView.setLinkTextColor(
                ContextCompat.getColor(
                    richTextView.context,
                    com.exmidea.R.color.A06
                )
            )
            // Set last so the setup counts as done; any non-false tag value on this view, not only
            // true, also skips the setup.
            richTextView.tag = true
        }
        holder.itemView.findViewById<RichTextView>(R.id.rich_text).render(msg)
    }

    /**
     * Shows the message digest with keyword highlighting; video favorites also arrive here because
     * getItemViewType maps them to the text layout.
     */
    private fun bindText(holder: FavoritesHolder, position: Int, favorite: Favorite) {
        val description = ChatMessageHelper.getDigest(
            holder.itemView.context,
            favorite.serial() as IMMessage
        )
        setKeywordText(holder.itemView.findViewById<TextView>(R.id.description), description)
    }

    /**
     * Full bind: sets the source, date and listeners, syncs the checkbox with the selection state,
     * then dispatches on the holder's view type. The unknown layout has no branch, so only these
     * common fields are set for it.
     */
    fun bindItem(holder: FavoritesHolder, position: Int) {
        val favorite = items[position]
        // With a null sourceName the source view is not touched and keeps its previous text.
        if (favorite.sourceName != null) {
            setKeywordText(holder.itemView.findViewById<TextView>(R.id.source), getSourceText(favorite))
        }
        holder.itemView.findViewById<TextView>(R.id.date).text =
            TimeUtil.transformMessageTimeFor12(
                holder.itemView.context,
                favorite.favoriteTime
            )
        // In select mode a row click triggers the checkbox click, so both paths run the same
        // toggle code.
        holder.itemView.setOnClickListener { v ->
            if (!isSelectEnabled()) {
                listener?.onItemClick(v, holder, favorite)
            } else {
                holder.itemView.findViewById<McCheckBox>(R.id.checkbox).performClick()
            }
        }
        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {

            // Always consumes the long press; in select mode the press is swallowed without
            // calling the listener.
            override fun onLongClick(v: View): Boolean {
                if (!isSelectEnabled()) {
                    listener?.onItemLongClick(v, holder, favorite)
                }
                return true
            }
        })
        // Toggles the favorite's membership in selectedItems and sets the checkbox to match, then
        // reports the new checked state together with the live set.
        holder.itemView.findViewById<McCheckBox>(R.id.checkbox).setOnClickListener { v ->
            val checkBox = v as Checkable
            val selectedItems = selectedItems
            if (selectedItems.contains(favorite)) {
                selectedItems.remove(favorite)
                checkBox.isChecked = false
            } else {
                selectedItems.add(favorite)
                checkBox.isChecked = true
            }
            listener?.onItemCheckChanged(v, holder, favorite, checkBox.isChecked, selectedItems)
        }
        holder.itemView.findViewById<McCheckBox>(R.id.checkbox).visibility =
            if (selectEnabled) View.VISIBLE else View.GONE
        // allSelected is ORed in, so the row shows checked while it is true whatever the set
        // holds.
        holder.itemView.findViewById<McCheckBox>(R.id.checkbox).isChecked =
            allSelected || selectedItems.contains(favorite)

        when (holder.itemViewType) {
            R.layout.p_favorites_recycler_item_file -> bindFile(holder, position, favorite)
            R.layout.p_favorites_recycler_item_txt -> bindText(holder, position, favorite)
            R.layout.p_favorites_recycler_item_image -> bindImage(holder, position, favorite)
            R.layout.p_favorites_recycler_item_link -> bindLink(holder, position, favorite)
            R.layout.p_favorites_recycler_item_audio -> bindAudio(holder, position, favorite)
            R.layout.p_favorites_recycler_item_merge -> bindMerge(holder, position, favorite)
            R.layout.p_favorites_recycler_item_location -> bindLocation(holder, position, favorite)
            R.layout.p_favorites_recycler_item_richtext -> bindRichText(holder, position, favorite)
        }
    }

    /**
     * Only the first payload is read and cast to Int, and an empty list means a full bind.
     * PAYLOAD_SELECT_MODE shows or hides the checkbox and resyncs its checked state when shown,
     * while PAYLOAD_CHECKED only resyncs the checked state.
     */
    fun bindItemWithPayloads(holder: FavoritesHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            bindItem(holder, position)
        } else when (payloads[0] as Int) {
            PAYLOAD_SELECT_MODE -> if (selectEnabled) {
                holder.itemView.findViewById<McCheckBox>(R.id.checkbox).visibility = View.VISIBLE
                holder.itemView.findViewById<McCheckBox>(R.id.checkbox).isChecked =
                    allSelected || selectedItems.contains(items[position])
            } else {
                holder.itemView.findViewById<McCheckBox>(R.id.checkbox).visibility = View.GONE
            }
            PAYLOAD_CHECKED -> holder.itemView.findViewById<McCheckBox>(R.id.checkbox).isChecked =
                allSelected || selectedItems.contains(items[position])
        }
    }

    /**
     * A first page replaces the list and redraws everything; any other page is appended and only
     * the new range is announced. For example, 20 items plus a page of 10 inserts positions 20 to
     * 29. A null page is stored but leaves the list unchanged.
     */
    fun updatePage(page: Page?) {
        this.page = page
        if (page != null && (page.isFirstPage)) {
            items.clear()
            items.addAll(page.list)
            notifyDataSetChanged()
        } else if (page != null && (!page.isFirstPage)) {
            val start = items.size
            items.addAll(page.list)
            notifyItemRangeInserted(start, page.list.size)
        }
    }

    /**
     * indexOf relies on equality to find the entry; the favorite must be present, since a -1 index
     * makes removeAt throw.
     */
    fun removeItem(favorite: Favorite) {
        val index = items.indexOf(favorite)
        items.removeAt(index)
        notifyItemRemoved(index)
    }

    /**
     * Only stores the flag and triggers no rebind, unlike enableSelect, so visible checkboxes
     * change on their next bind.
     */
    fun setSelectEnabled(selectEnabled: Boolean) {
        this.selectEnabled = selectEnabled
    }

    fun setItemListener(listener: ItemActionListener) {
        this.listener = listener
    }

    /**
     * Stores the page without touching items or notifying, unlike updatePage.
     */
    fun setPage(page: Page?) {
        this.page = page
    }

    /**
     * Rebinds only the visible range with a payload, and needs an attached RecyclerView with a
     * LinearLayoutManager, otherwise it returns. Example: first visible 3 and last visible 8 give
     * a count of 8 + 1 - 3 = 6 starting at position 3.
     */
    private fun refreshPayload(payload: Int) {
        val manager = recyclerView?.layoutManager as LinearLayoutManager? ?: return
        val firstVisibleItemPosition = manager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = manager.findLastVisibleItemPosition()
        notifyItemRangeChanged(
            firstVisibleItemPosition,
            lastVisibleItemPosition + 1 - firstVisibleItemPosition,
            payload
        )
    }

    /**
     * Does nothing when the flag is unchanged. Clearing empties selectedItems, while setting adds
     * every current item. Passing refresh as false skips the visible rebind, leaving it to the
     * caller.
     */
    fun setAllSelected(allSelected: Boolean, refresh: Boolean = true) {
        if (this.allSelected != allSelected) {
            this.allSelected = allSelected
            if (!allSelected) {
                selectedItems.clear()
            } else {
                selectedItems.addAll(items)
            }
            if (refresh) {
                refreshPayload(PAYLOAD_CHECKED)
            }
        }
    }

    /**
     * A real change rebinds the visible rows with PAYLOAD_SELECT_MODE so checkboxes appear or
     * vanish without a full bind; selectedItems and allSelected are left as they are.
     */
    override fun enableSelect(enable: Boolean) {
        if (selectEnabled != enable) {
            selectEnabled = enable
            refreshPayload(PAYLOAD_SELECT_MODE)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return items[position].id.toLong()
    }

    fun isSelectEnabled(): Boolean {
        return selectEnabled
    }

    /**
     * The layout resource id itself serves as the view type, and onCreateViewHolder and bindItem
     * read it back. Example: a CHAT favorite with the video subtype maps to the text layout. A
     * SUBSCRIPTION favorite whose subtype is neither share nor image maps to the unknown layout,
     * and any other favorite type falls back to the text layout.
     */
    override fun getItemViewType(position: Int): Int {
        val favorite = items[position]
        // Type 1 holds chat messages, type 2 shared links and images
        when (favorite.favoriteType) {
            Favorite.CHAT -> {
                when (favorite.favoriteSubtype) {
                    MessageType.SubType.MESSAGE_CHAT_COMMON.value -> {
                        return R.layout.p_favorites_recycler_item_txt
                    }
                    MessageType.SubType.MESSAGE_CHAT_IMAGE.value -> {
                        return R.layout.p_favorites_recycler_item_image
                    }
                    MessageType.SubType.MESSAGE_CHAT_AUDIO.value -> {
                        return R.layout.p_favorites_recycler_item_audio
                    }
                    MessageType.SubType.MESSAGE_CHAT_FILE.value -> {
                        return R.layout.p_favorites_recycler_item_file
                    }
                    MessageType.SubType.MESSAGE_CHAT_SHARE.value -> {
                        return R.layout.p_favorites_recycler_item_link
                    }
                    MessageType.SubType.MESSAGE_CHAT_MERGE.value -> {
                        return R.layout.p_favorites_recycler_item_merge
                    }
                    MessageType.SubType.MESSAGE_CHAT_LOCATION.value -> {
                        return R.layout.p_favorites_recycler_item_location
                    }
                    MessageType.SubType.MESSAGE_CHAT_RICHTEXT.value -> {
                        return R.layout.p_favorites_recycler_item_richtext
                    }
                    MessageType.SubType.MESSAGE_CHAT_VIDEO.value -> {
                        return R.layout.p_favorites_recycler_item_txt
                    }
                    else -> {
                        return R.layout.p_favorites_recycler_item_unknown
                    }
                }
            }
            Favorite.SUBSCRIPTION -> {
                when (favorite.favoriteSubtype) {
                    MessageType.SubType.MESSAGE_CHAT_SHARE.value -> {
                        return R.layout.p_favorites_recycler_item_link
                    }
                    MessageType.SubType.MESSAGE_CHAT_IMAGE.value -> {
                        return R.layout.p_favorites_recycler_item_image
                    }
                    else -> {
                        return R.layout.p_favorites_recycler_item_unknown
                    }
                }
            }
            else -> {
                return R.layout.p_favorites_recycler_item_txt
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Kept so refreshPayload can reach the layout manager; onDetachedFromRecyclerView clears
        // it.
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: FavoritesHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun onBindViewHolder(
        holder: FavoritesHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        bindItemWithPayloads(holder, position, payloads)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    fun getItem(position: Int): Favorite {
        return items[position]
    }

    fun getPage(): Page? {
        return page
    }

    fun isAllSelected(): Boolean {
        return allSelected
    }

    /**
     * Returns the live set rather than a copy, so callers see later toggles.
     */
    fun getSelectedItems(): HashSet<Favorite> {
        return selectedItems
    }

    @McAspect
    fun getSourceText(item: Favorite): String {
        return item.sourceName
    }

}
