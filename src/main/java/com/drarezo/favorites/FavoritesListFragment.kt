package com.drarezo.favorites

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType
import com.drarezo.log.MLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * One category page of FavoritesActivity: lists the user's favorites of the page's subtype (all on
 * the first page), filtered by the keyword FavoritesActivity passes to search, next pages loaded
 * when the list is scrolled to its end. Its arguments are the activity's extras (set by
 * FavoritesPagerAdapter), so a screen opened for a chat sends the tapped favorite to that chat;
 * otherwise an image opens the photo preview, which may delete it.
 */
class FavoritesListFragment : Fragment(), FavoritesListAdapter.KeywordProvider, FavoritesListAdapter.ItemActionListener {
    private var category = 0
    private var keyword: String? = null
    private val adapter = FavoritesListAdapter(this)
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            category = savedInstanceState.getInt(KEY_CATEGORY)
            keyword = savedInstanceState.getString(KEY_KEYWORD)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CATEGORY, category)
        outState.putString(KEY_KEYWORD, keyword)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        adapter.setItemListener(this)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val page = adapter.getPage()
                if (dy > 0 && !recyclerView.canScrollVertically(1) && page != null && page.hasNextPage) {
                    load(page.nextPage)
                }
            }
        })
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        load(1)
    }

    override fun onDestroyView() {
        loading?.dispose()
        super.onDestroyView()
    }

    /** Runs the query again from the first page with this keyword (null or empty: all). */
    fun search(keyword: String?) {
        this.keyword = keyword
        if (view != null) load(1)
    }

    override fun getKeyword(): String? = keyword

    private fun load(pageNum: Int) {
        val context = context ?: return
        val param = FavoritesParam.Builder()
            .setKeyword(if (keyword.isNullOrEmpty()) null else keyword)
            .setFavoriteSubtype(CATEGORY_SUBTYPES.getOrNull(category)?.value)
            .setPageNum(pageNum)
            .setPageSize(PAGE_SIZE)
            .build()
        loading?.dispose()
        loading = Favorites.getInstance(context).getFavoriteList(param)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.isSuccess()) adapter.updatePage(result.getData())
            }, { MLog.e(it) })
    }

    override fun onItemButtonClick(view: View, holder: FavoritesHolder, favorite: Favorite) {
        onItemClick(view, holder, favorite)
    }

    override fun onItemClick(view: View, holder: FavoritesHolder, favorite: Favorite) {
        val args = arguments
        val message = favorite.serial()
        if (args != null && args.getBoolean(FavoritesActivity.EXTRA_FOR_CHAT, false)) {
            if (message is IMMessage) {
                FavoriteSendDialog.show(parentFragmentManager, args.getString(EXTRA_SID) ?: "", args.getString(EXTRA_UID) ?: "", message)
            }
        } else if (favorite.favoriteSubtype == MessageType.SubType.MESSAGE_CHAT_IMAGE.value) {
            FavoritePhotoPreviewActivity.launchForResult(this, view, favorite, REQUEST_PREVIEW)
        }
    }

    override fun onItemLongClick(view: View, holder: FavoritesHolder, favorite: Favorite): Boolean = false

    override fun onItemCheckChanged(view: View, holder: FavoritesHolder, favorite: Favorite, checked: Boolean, list: HashSet<Favorite>) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The preview answers RESULT_OK, with the intent it was started with, after it deleted
        // the favorite.
        if (requestCode == REQUEST_PREVIEW && resultCode == Activity.RESULT_OK && data != null) {
            val deleted = data.getParcelableExtra<Favorite>(FavoritePhotoPreviewActivity.EXTRA_FAVORITE)
            if (deleted != null) adapter.removeItem(deleted)
        }
    }

    companion object {
        private const val REQUEST_PREVIEW = 1
        private const val KEY_CATEGORY = "category"
        private const val KEY_KEYWORD = "keyword"
        private const val PAGE_SIZE = 20
        /** The chat's extras (V5ChatActivity's EXTRA_SID / EXTRA_UID) that FavoritesActivity.openForChat carries. */
        private const val EXTRA_SID = "sid"
        private const val EXTRA_UID = "uid"

        /** The subtype of each page of R.array.p_favorites_category; the first page shows all. */
        private val CATEGORY_SUBTYPES = arrayOf(null,
            MessageType.SubType.MESSAGE_CHAT_COMMON,
            MessageType.SubType.MESSAGE_CHAT_IMAGE,
            MessageType.SubType.MESSAGE_CHAT_FILE,
            MessageType.SubType.MESSAGE_CHAT_SHARE,
            MessageType.SubType.MESSAGE_CHAT_AUDIO)

        fun newInstance(position: Int): FavoritesListFragment {
            return FavoritesListFragment().apply { category = position }
        }
    }
}
