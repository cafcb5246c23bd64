/*
 * Builds and places a popup menu anchored to a view. show borrows an unshown PopupMenu only to get
 * a MenuInflater and an empty Menu, lets a MenuCreator fill it, and does nothing when no item is
 * visible. Otherwise the creator supplies a width and a content view, which is measured before the
 * PopupWindow is sized and configured; the creator then positions it. DefaultMenuCreator draws the
 * visible items as a grid inside a MenuBubbleLayout and points the bubble's arrow at the anchor.
 * The anchor stays selected while the popup is open.
 */
package com.drarezo.widget.menu

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.display.StatusBarHelper
import com.drarezo.ui.R
import com.drarezo.util.SizeUtils
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

object McPopupMenu {

    @JvmStatic
    fun show(author: View, creator: MenuCreator) {
        // The null anchor is fine because this PopupMenu is never shown; only its inflater and
        // menu are used.
        val menu = PopupMenu(author.context, null)
        val menuInflater = menu.menuInflater
        val optionsMenu = menu.menu
        creator.onCreateOptionMenu(menuInflater, optionsMenu)
        // Counts only visible items, so a menu whose items are all hidden opens nothing.
        if (getMenuVisibleSize(menu.menu) > 0) {
            val pop = PopupWindow()
            val width = creator.getWidth(author.context, menu.menu)
            val contentView = creator.onCreateView(author.context, pop, menu.menu)
            // Measuring must come first, because the width and height set below are read from the
            // measured size.
            contentView.measure(makeDropDownMeasureSpec(width),  makeDropDownMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT))
            // MATCH_PARENT is kept as a flag so the window can fill the width; any other width
            // becomes the measured pixel width.
            pop.width = if (width == ViewGroup.LayoutParams.MATCH_PARENT)
                ViewGroup.LayoutParams.MATCH_PARENT
            else
                contentView.measuredWidth
            pop.contentView = contentView
            val root = author.rootView
            // Caps the height at 90% of the root view, e.g. root 2000 px and content 2400 px gives
            // 1800 px.
            pop.height = pop.contentView.measuredHeight.coerceAtMost(root.height * 9 / 10)
            // Undoes the selected state set just before showing, so the anchor's highlight lasts
            // only while the popup is open.
            pop.setOnDismissListener { author.isSelected = false }
            pop.setBackgroundDrawable(ColorDrawable())
            pop.isFocusable = true
            pop.isOutsideTouchable = true
            pop.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
            pop.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
            author.isSelected = true
            // Runs last because DefaultMenuCreator reads window.height and the measured content
            // size to place the window.
            creator.showAtLocation(pop, author)
        }
    }

    /**
     * Turns a layout size into a measure spec: WRAP_CONTENT becomes UNSPECIFIED, MATCH_PARENT
     * becomes AT_MOST, and a pixel width such as 300 becomes EXACTLY 300.
     */
    private fun makeDropDownMeasureSpec(measureSpec: Int): Int {
        val mode = when (measureSpec) {
            ViewGroup.LayoutParams.WRAP_CONTENT -> View.MeasureSpec.UNSPECIFIED
            ViewGroup.LayoutParams.MATCH_PARENT -> View.MeasureSpec.AT_MOST
            else -> View.MeasureSpec.EXACTLY
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode)
    }

    /**
     * Shared by show, the adapter's item count and the grid's span count, so all three agree on
     * the number of visible items.
     */
    fun getMenuVisibleSize(menu: Menu): Int {
        var count = 0
        val size = menu.size()
        for (i in 0 until size) {
            val item = menu.getItem(i)
            if (item.isVisible)
                count += 1
        }
        return count
    }

    /**
     * show calls these in order: onCreateOptionMenu, getWidth, onCreateView, then showAtLocation;
     * DefaultMenuCreator calls onOptionsItemSelected on a click.
     */
    abstract class MenuCreator {

        abstract fun onCreateView(context: Context, popupWindow: PopupWindow, menu: Menu): View

        abstract fun showAtLocation(window: PopupWindow, author: View)

        abstract fun getWidth(context: Context, menu: Menu): Int

        abstract fun onCreateOptionMenu(menuInflater: MenuInflater, menu: Menu)

        abstract fun onOptionsItemSelected(item: MenuItem, position: Int)
    }

    @NBSInstrumented
    open class ListAdapter(val menu: Menu, val orientation: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Set by DefaultMenuCreator.onCreateView; with no listener, clicks do nothing.
         */
        var onItemClickListener: ((MenuItem, position: Int) -> Unit)? = null

        override fun getItemCount(): Int {
            return getMenuVisibleSize(menu)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast relies on every holder coming from onCreateViewHolder.
            NBSActionInstrumentation.setRowTagForList(holder, position);
            onBindViewHolder(holder as OptionViewHolder, position)
        };

        open fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            // Positions index only the visible items, matching getItemCount.
            val item = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }[position]
            holder.itemView.findViewById<ImageView>(R.id.icon)!!
                    .setImageDrawable(item.icon)
            holder.itemView.findViewById<TextView>(R.id.text)!!.text = item.title
            holder.itemView.findViewById<TextView>(R.id.text)!!.setTextColor(Color.WHITE)
            // The listener captures the item and position from this bind, so a rebound holder gets
            // a fresh listener.
            holder.itemView.setOnClickListener { view ->
                NBSActionInstrumentation.onClickEventEnter(view)
                onItemClickListener?.invoke(item, position)
                NBSActionInstrumentation.onClickEventExit()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            // The parent is passed for layout params, but the view is not attached; RecyclerView
            // attaches it.
            return OptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.mc_ui_recycler_item_menu_option, parent, false))
        }
    }

    /**
     * Uses a wrap-content width and a grid of visible items inside a padded, rounded bubble.
     */
    abstract class DefaultMenuCreator : MenuCreator() {

        override fun getWidth(context: Context, menu: Menu): Int {
            return ViewGroup.LayoutParams.WRAP_CONTENT
        }

        override fun onCreateView(context: Context, popupWindow: PopupWindow, menu: Menu): View {
            val popView = MenuBubbleLayout(context)
            // This direction is only a starting value; showAtLocation replaces it once it has
            // chosen where to place the window.
            popView.setDirection(0)
            val padding = SizeUtils.dp2px(context, 16f)
            popView.setPadding(padding, padding, padding, padding)
            popView.setBackgroundColor(getBackgroundColor(context))
            popView.setRadius(SizeUtils.dp2px(context, 4f))
            val recyclerView = RecyclerView(context)
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
            val margin = SizeUtils.dp2px(context, 5f)
            recyclerView.setPadding(margin, margin, margin, margin)
            recyclerView.layoutManager = getLayoutManager(context, menu)
            val adapter = getAdapter(menu)
            // Reports the choice first, then closes the popup.
            adapter.onItemClickListener = { item, position ->
                onOptionsItemSelected(item, position)
                popupWindow.dismiss()
            }
            recyclerView.adapter = adapter
            popView.addView(recyclerView)
            return popView
        }

        open fun getAdapter(menu: Menu) : ListAdapter{
            return ListAdapter(menu, getOrientation(menu))
        }

        open fun getOrientation(menu: Menu): Int {
            return RecyclerView.VERTICAL
        }

        open fun getLayoutManager(context: Context, menu: Menu): RecyclerView.LayoutManager {
            // Columns are min(5, visible count): 3 items give one row of 3, and 8 items give rows
            // of 5 and 3.
            return GridLayoutManager(context, DEFAULT_SPAN_COUNT.coerceAtMost(getMenuVisibleSize(menu)))
        }

        @ColorInt
        open fun getBackgroundColor(context: Context) : Int{
            return ContextCompat.getColor(context, R.color.M10)
        }

        companion object {
            const val DEFAULT_SPAN_COUNT = 5
        }

        override fun showAtLocation(window: PopupWindow, author: View) {
            val location = IntArray(2)
            val root = author.rootView
            author.getLocationInWindow(location)
            // If there is room above the anchor for the content plus the status bar, the window
            // goes above, e.g. anchor top 900, content 600 and status bar 80 gives 900 ≥ 680.
            if (location[1] >= window.contentView.measuredHeight + StatusBarHelper.getStatusBarHeight(author.context)) {//往上
                location[1] -= window.height
                (window.contentView as MenuBubbleLayout).setDirection(3)
            } else {
                val height = location[1] + window.height
                // If the window would not fit above or below, it is centred vertically in the
                // root.
                if (height > root.height) { //屏幕小
                    location[1] = root.height / 2 - window.height / 2
                    (window.contentView as MenuBubbleLayout).setDirection(3)
                } else {
                    // Otherwise the window starts just below the anchor.
                    location[1] += author.height
                    (window.contentView as MenuBubbleLayout).setDirection(1)
                }
            }
            // horizontal center of the anchor view
            val center = location[0] + author.width / 2
            // Half the popup width, used to centre the popup on the anchor.
            val width = when (window.width) {
                ViewGroup.LayoutParams.MATCH_PARENT -> root.width / 2
                ViewGroup.LayoutParams.WRAP_CONTENT -> window.contentView.measuredWidth / 2
                else -> window.width / 2
            }
            val right = center + width
            // With a root 1080 wide, a centre at 1000 and a half-width of 200, the right edge
            // would be 1200, so x becomes 680.
            if (right > root.width) {
                location[0] = root.width - width * 2
            } else if (center >= width) {
                location[0] = center - width
            } else {
                location[0] = 0
            }
            (window.contentView as MenuBubbleLayout).setTriangleOffset(center - (location[0] + width))
            // The coordinates come from getLocationInWindow, so NO_GRAVITY places the window at
            // them directly.
            window.showAtLocation(
                            author,
                            Gravity.NO_GRAVITY,
                            location[0],
                            location[1])
        }
    }

    class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
