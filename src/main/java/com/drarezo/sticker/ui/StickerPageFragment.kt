/*
 * Shows one sticker package as a grid, choosing its data source and extra behaviour from the
 * package id passed in its arguments. onCreate builds a StickerAdapter and wraps it in a
 * MergeAdapter, onViewCreated attaches that to a grid RecyclerView, and onResume loads the data
 * once per fragment instance. Id "-2" loads default emoticons and adds a backspace button, with a
 * pre-draw listener that fades grid items overlapping it. Id "-1" fills the grid from a view
 * model's LiveData and refetches custom stickers, and any other id loads that package's list from
 * the repository.
 */
package com.drarezo.sticker.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarezo.base.LifecycleFragment
import com.drarezo.http.result.Result
import com.drarezo.http.rx.McObserver
import com.drarezo.log.MLog
import com.drarezo.sticker.R
import com.drarezo.sticker.database.StickerRepository
import com.drarezo.sticker.emojicon.Emoticon
import com.drarezo.sticker.model.Sticker
import com.drarezo.sticker.model.StickerImageRender
import com.drarezo.sticker.viewmodels.StickerViewModel
import com.drarezo.sticker.viewmodels.StickerViewModelFactory
import com.drarezo.widget.McEmptyLayout
import com.drarezo.widget.adapter.MergeAdapter
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@NBSInstrumented
class StickerPageFragment : LifecycleFragment() {

    /**
     * Read once in onCreate; "-2" and "-1" select the emoji and custom modes, and any other value
     * is passed to getStickerList.
     */
    private var mPackageId: String = ""

    private var mStickerAdapter: StickerAdapter<StickerImageRender>? = null

    private var mAdapter: MergeAdapter? = null

    /**
     * Set in onCreate and cleared by the first onResume, so a view recreated from the back stack
     * keeps the existing adapter contents instead of reloading.
     */
    private var shouldLoadData = false

    /**
     * Kept here so a listener set before onCreate still reaches the adapter built there.
     */
    private var mOnItemClickListener: StickerAdapter.OnItemClickListener? = null

    /**
     * Held so onDestroyView can remove the same instance it added.
     */
    private var mPreDrawListener: ViewTreeObserver.OnPreDrawListener? = null

    companion object {
        const val EXTRA_PACKAGE_ID = "packageId"
        const val EXTRA_COL_COUNT = "colCount"
        const val DEFAULT_COLUMN = 4
        const val DEFAULT_EMOJI_COLUMN = 7


        /**
         * Values go through the arguments Bundle so they survive the fragment being recreated by
         * the system.
         */
        fun newInstance(packageId: String, colCount: Int = DEFAULT_COLUMN): StickerPageFragment {
            val fragment = StickerPageFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_COL_COUNT, colCount)
            bundle.putString(EXTRA_PACKAGE_ID, packageId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Lazy: it is only touched for package "-1" in onViewCreated, and the factory needs an
     * attached context through requireContext.
     */
    private val stickerViewModel by viewModels<StickerViewModel> {
        StickerViewModelFactory(StickerRepository.obtain(requireContext()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPackageId = arguments?.getString(EXTRA_PACKAGE_ID) ?: ""
        // The listener is copied at creation; later changes must go through setOnItemClickListener
        // to reach the adapter.
        val stickerAdapter = StickerAdapter<StickerImageRender>(mPackageId).apply {
            itemClickListener = mOnItemClickListener
        }
        mStickerAdapter = stickerAdapter

        // "-1" is the custom sticker package, which gets a settings header
        mAdapter = if (mPackageId == "-1") {
            val customSettingHeaderAdapter = CustomSettingHeaderAdapter().apply {
                clickHandler = {
                    val intent = Intent(context, StickerSortActivity::class.java)
                    startActivity(intent)
                }
            }
            // The header adapter comes first, so its item sits above the stickers in the merged
            // list.
            MergeAdapter(customSettingHeaderAdapter, stickerAdapter)
        } else {
            MergeAdapter(stickerAdapter)
        }

        shouldLoadData = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        val view = inflater.inflate(R.layout.fragment_sticker_page, container, false)
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view
    }

    override fun onResume() {
        NBSFragmentSession.fragmentResumeBegin(this)
        super.onResume()
        if (shouldLoadData) {
            shouldLoadData = false
            when (mPackageId) {
                // emoji package
                "-2" -> {
                    // Progress is hidden when the emoticon list is delivered, and the subscription
                    // ends with the lifecycle binding.
                    StickerRepository.obtain(requireContext())
                        .getDefaultEmoticons()
                        .compose(bindToLifecycle<List<Emoticon>>())
                        .subscribe { data ->
                            view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE

                            mStickerAdapter?.submitList(data)
                        }
                }
                // custom sticker package
                "-1" -> {
                    // Hidden at once because this package's list reaches the adapter through the
                    // stickers LiveData, not through this call.
                    view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
                    fetchCustomSticker()
                }
                else -> StickerRepository.obtain(requireContext()).getStickerList(mPackageId)
                    .subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        // doFinally hides the progress on success, on error and on disposal alike.
                        view?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
                    }
                    .subscribe({
                        mStickerAdapter?.submitList(it)
                    }, {
                        // Errors are only logged; the grid keeps whatever list it already had.
                        MLog.e("sticker package($mPackageId) get list error:${it.message}")
                    })
            }
        }
        NBSFragmentSession.fragmentResumeEnd(this);
    }

    private fun fetchCustomSticker() {

        // Work runs on the io scheduler and results come back on the main thread, and
        // bindToLifecycle ends the subscription with the fragment.
        StickerRepository.obtain(requireContext())
            .fetchCustomStickers()
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : McObserver<Result<List<Sticker>>>(context) {
                // onSuccess ignores the result, so this fetch never touches the adapter directly;
                // the LiveData observer in onViewCreated is what fills it.
                override fun onFailed(e: Throwable) {
                    MLog.e("getCustomStickerList error:${e.message}")
                }

                override fun onSuccess(result: Result<List<Sticker>>) {
                }

                // errors are only logged, not reported
                override fun report(context: Context, e: Throwable) {
                }
            })

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arguments = this.arguments
        // Falls back to DEFAULT_COLUMN (4) both when the key is absent and when arguments is null.
        val colCount = arguments?.getInt(EXTRA_COL_COUNT, DEFAULT_COLUMN) ?: DEFAULT_COLUMN
        val context = view.context
        val layoutManager = GridLayoutManager(context, colCount)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView?.let {
            it.adapter = mAdapter
            it.layoutManager = layoutManager
            // The touch helper works on the sticker adapter, not the merged one; the !! holds
            // because onCreate always runs before onViewCreated.
            val stickerItemTouch = StickerItemTouch(mStickerAdapter!!)
            stickerItemTouch.setRecyclerView(it)
            // Long presses select the pressed holder in the touch helper.
            mStickerAdapter!!.itemLongClickListener = StickerItemLongClickListener(stickerItemTouch)
        }

        val empty = view.findViewById<McEmptyLayout>(R.id.empty_layout)
        empty.bindAdapter(mAdapter)

        if (mPackageId == "-2") {
            recyclerView?.run {
                // Runs before every frame, so the fading is recomputed as the grid scrolls;
                // returning true lets the draw go ahead.
                mPreDrawListener = object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        val backspaceLayout = view.findViewById<FrameLayout>(R.id.backspace_layout)
                        backspaceLayout?.run {
                            val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
                            hideViewUnderBackspace(recyclerView, this)
                        }
                        return true
                    }
                }
                viewTreeObserver?.addOnPreDrawListener(mPreDrawListener)
                val itemPadding = resources.getDimensionPixelSize(R.dimen.mc_px_8)
                // The larger bottom padding with clipToPadding off lets items scroll into the
                // padded strip instead of being clipped at its edge.
                setPadding(itemPadding, 0, itemPadding, resources.getDimensionPixelSize(R.dimen.mc_px_50))
                clipToPadding = false
            }
            view.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
            val backspace = view.findViewById<ImageView>(R.id.backspace)
            backspace?.visibility= View.VISIBLE
            backspace?.setOnClickListener {
                NBSActionInstrumentation.onClickEventEnter(it)
                // A null item is what this click reports, distinguishing backspace from a real
                // emoticon click.
                mOnItemClickListener?.onItemClick(null)
                NBSActionInstrumentation.onClickEventExit()
            }

        } else if (mPackageId == "-1") {
            view.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
            // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so
            // a recreated view does not stack duplicates.
            stickerViewModel.stickers.observe(viewLifecycleOwner, Observer {
                mStickerAdapter?.submitList(it)
            })

            stickerViewModel.stickerChanges.observe(viewLifecycleOwner, Observer {
                // Changes that arrive while not resumed trigger no refetch, and onResume will not
                // refetch either because shouldLoadData is already false.
                if (it.forceUpdate&&isResumed) {
                    fetchCustomSticker()
                }
            })
        }
    }

    /**
     * Compares each attached child's translated right and bottom edges against the target's left
     * and top edges and fades the children that reach past both.
     */
    private fun hideViewUnderBackspace(recyclerView: RecyclerView, target: View) {
        val childCount = recyclerView?.let {
            it.childCount
        } ?: 0


        val left = target.left
        val top = target.top
        for (i in 0 until childCount) {
            val child = recyclerView?.getChildAt(i)
            child?.let {
                val x = it.translationX
                val y = it.translationY
                val right = it.right + x
                val bottom = it.bottom + y
                // fade out children that reach into the backspace area
                if (left <= right && top <= bottom) {

                    // Alpha drops linearly over half the child's height; for example height 100,
                    // bottom 560 and backspace top 520 give 1 - 40/50 = 0.2, and an overlap of 50
                    // or more reaches 0 and makes the child INVISIBLE. height / 2 is integer
                    // division.
                    it.alpha = (1.0f - (bottom - top) / (it.height / 2)).coerceAtLeast(0.0f)
                    if (it.alpha > 0) {
                        it.visibility = View.VISIBLE
                    } else {
                        it.visibility = View.INVISIBLE
                    }
                } else {
                    // Children outside the area are reset because recycled views would otherwise
                    // keep a previous fade.
                    it.visibility = View.VISIBLE
                    it.alpha = 1.0f
                }
            }
        }

    }

    /**
     * Stored for an adapter not yet created and applied at once to an existing one.
     */
    fun setOnItemClickListener(listener: StickerAdapter.OnItemClickListener?) {
        this.mOnItemClickListener = listener
        mStickerAdapter?.run {
            itemClickListener = listener
        }
    }

    override fun onDestroyView() {
        mPreDrawListener?.let {
            // Runs before super.onDestroyView, while view is still non-null, so the listener is
            // removed from the same tree it was added to.
            view?.findViewById<RecyclerView>(R.id.recycler_view)?.viewTreeObserver?.removeOnPreDrawListener(it)
        }
        mPreDrawListener = null
        super.onDestroyView()
    }

    override fun onStart() {
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart()
        NBSFragmentSession.fragmentStartEnd(this);
    }



    /**
     * Returning true consumes the long press after handing the holder to the touch helper.
     */
    class StickerItemLongClickListener(private val touch: StickerItemTouch) : StickerAdapter.OnItemLongClickListener {
        override fun <T> onItemLongClick(entry: T, viewHolder: RecyclerView.ViewHolder): Boolean {
            touch.setSelectedHolder(viewHolder)
            return true
        }

    }
}
