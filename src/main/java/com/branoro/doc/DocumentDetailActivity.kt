/*
 * Shows an official document's attachments in the inherited PDF pager. fetchData reads the
 * document id from the launching intent, fetchDocDetail loads the attachment list and picks the
 * main document, and fetchDocAttachment requests that file's page list and passes the page URLs to
 * the pager adapter. The attachment list and currentAttachmentIndex are shared with the options
 * menu. There, each attachment becomes an overflow item whose id is its list index, and choosing
 * one reloads the pager with that attachment. The lifecycle and input overrides only wrap the
 * superclass calls with instrumentation hooks.
 */
package com.branoro.doc

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import app.attachment.Attachment
import app.attachment.AttachmentPageList
import app.attachment.DetailResult
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.drarezo.http.rx.McObserver
import com.drarezo.log.MLog
import com.drarezo.mas.MasClient
import com.drarezo.muc.api.MucSdk
import com.drarezo.session.viewer.PdfPagerActivity
import com.drarezo.util.LocaleHelper
import com.drarezo.util.ToastUtils
import com.branoro.connect.R
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale

@NBSInstrumented
class DocumentDetailActivity : PdfPagerActivity() {
    /**
     * Null until fetchDocDetail receives a non-empty list; the menu is built from it, and its
     * indices double as menu item ids.
     */
    private var attachmentList: List<Attachment>? = null
    /**
     * Index in attachmentList of the attachment being shown; set from the main document on load
     * and from a chosen menu item, and read only to color menu titles.
     */
    private var currentAttachmentIndex = 0

    companion object {
        const val EXTRA_DOC_ID = "docId"
        const val EXTRA_TRANSFORM_TYPE = "transformType"
    }

    /**
     * Called by the superclass; without the docId extra nothing is requested.
     */
    override fun fetchData() {
        intent.getStringExtra(EXTRA_DOC_ID)?.let { fetchDocDetail(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The begin and end hooks bracket super.onCreate and the toolbar setup, so the measured
        // span covers both.
        NBSAppInstrumentation.activityCreateBeginIns(this)
        super.onCreate(savedInstanceState)
        toolbar?.popupTheme = com.exmidea.R.style.ToolbarPopupTheme
        // Swaps the overflow icon between pressed and normal drawables as the overflow menu opens
        // and closes.
        supportActionBar?.addOnMenuVisibilityListener {
            toolbar?.overflowIcon = if (it) ContextCompat.getDrawable(context, R.drawable.p_custom_attachment_icon_press) else
                ContextCompat.getDrawable(context, R.drawable.p_custom_attachment_icon_normal)
        }
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Cleared first because invalidateOptionsMenu after a load rebuilds the menu; with a null
        // or empty list the menu stays empty but is still shown.
        menu?.clear()
        attachmentList?.takeIf { it.isNotEmpty() }?.apply {
            for (i in indices) {
                // Attachment i gets item id i and order i, so item ids map straight back to
                // attachmentList indices; a null name becomes an empty title and every item sits
                // in the overflow.
                menu?.add(0, i, i, SpannableString(this[i].name ?: ""))?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            }
            toolbar?.overflowIcon = ContextCompat.getDrawable(context, R.drawable.p_custom_attachment_icon_normal)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item)
        // An attachment without fileId is ignored and currentAttachmentIndex is left unchanged, so
        // the highlight stays on the attachment already shown.
        attachmentList?.get(item.itemId)?.apply {
            fileId?.let {
                fetchDocAttachment(it, ext)
                currentAttachmentIndex = item.itemId
            }
        }
        NBSActionInstrumentation.onOptionsItemSelectedExit()
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Runs before the menu shows. With three attachments and currentAttachmentIndex 1, item
        // 1's whole title is tinted with color A06 and items 0 and 2 are black.
        attachmentList?.indices?.forEach {
            menu?.findItem(it)?.apply {
                var span = title
                if (span !is SpannableString) {
                    span = SpannableString(span)
                }
                span.setSpan(
                    ForegroundColorSpan(if (it == currentAttachmentIndex) ContextCompat.getColor(context, com.exmidea.R.color.A06) else Color.BLACK),
                    0,
                    span.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        NBSGestureInstrument.dispatchTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode)
        return super.onKeyDown(keyCode, event)
    }

    public override fun onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    public override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this)
        super.onResume()
        NBSAppInstrumentation.activityResumeEndIns()
    }

    public override fun onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    public override fun onStop() {
        NBSAppInstrumentation.activityStop(this)
        super.onStop()
    }

    private fun fetchDocAttachment(fileId: String, docType: String?) {
        // docType falls back to an empty string when the attachment has no ext, and the access
        // token is read anew on each call.
        val map = hashMapOf("alias" to "md.x2pr.file",
                "docType" to (docType ?: ""),
                "exParam" to fileId,
                "fdType" to "imip_official_doc",
                "access_token" to MucSdk.accessToken(),
                "quality" to "pdf")
        // doOnSubscribe sits below subscribeOn, so showLoading runs on the subscribing thread as
        // soon as the request starts; results arrive on the main thread.
        MasClient.MAS.proxy(map)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { showLoading() }
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<JsonElement>(context) {
                    override fun onSuccess(result: JsonElement) {
                        // Titles and URLs are collected independently and nulls are skipped, so
                        // the two arrays can differ in length: three pages where one lacks a title
                        // give two titles and three URLs.
                        Gson().fromJson(result, AttachmentPageList::class.java).apply {
                            pages?.let {
                                val list = mutableListOf<String>()
                                val urlList = mutableListOf<String>()
                                it.forEach {
                                    it.title?.let { title ->
                                        list.add(title)
                                    }
                                    it.url?.let { url ->
                                        urlList.add(url)
                                    }
                                }
                                titleArray = list.toTypedArray()
                                urlArray = urlList.toTypedArray()
                            }
                        }
                        // Runs even when pages is null, in which case the adapter is given the URL
                        // array as it stood before this response.
                        mAdapter.setData(urlArray)
                    }

                    override fun onFailed(e: Throwable) {
                        MLog.e(e)
                        ToastUtils.showShort(context, R.string.p_custom_doc_attachment_transform_failed)
                    }

                    override fun onFinal() {
                        // This is the only place the loading dialog is hidden for this request,
                        // including when fetchDocDetail started it.
                        hideTipsDialog()
                    }

                    override fun report(context: Context, e: Throwable) {
                    }
                })
    }

    private fun fetchDocDetail(id: String) {
        // The same access token is sent under both token keys.
        val map = hashMapOf("docId" to id, "midea_sso_token" to MucSdk.accessToken(), "mideatest_sso_token" to MucSdk.accessToken())
        MasClient.MAS.restful("newMip/mip-officialDoc/officialDoc/main/getAttachments", map)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { showLoading() }
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<JsonElement>(context) {
                    override fun onSuccess(json: JsonElement) {
                        // Stays false when the response is unsuccessful, the list is empty, or the
                        // main document has no fileId; in each of these cases nothing else hides
                        // the loading dialog.
                        var started = false
                        Gson().fromJson(json, DetailResult::class.java)?.apply {
                            if (success) {
                                data?.takeIf { it.isNotEmpty() }?.apply {
                                    attachmentList = this
                                    // data is non-empty here, so findMainDoc's fallback to the
                                    // first element always exists.
                                    val mainDoc = findMainDoc(this)
                                    mainDoc.fileId?.let {
                                        fetchDocAttachment(it, mainDoc.ext)
                                        started = true
                                    }
                                    // Set even when the main document has no fileId, so the menu
                                    // then highlights an attachment whose pages were not
                                    // requested.
                                    currentAttachmentIndex = indexOf(mainDoc)
                                    // Rebuilds the menu through onCreateOptionsMenu now that
                                    // attachmentList is set.
                                    invalidateOptionsMenu()
                                }
                            }
                        }
                        if (!started) hideTipsDialog()
                    }

                    // This observer has no onFinal, so the loading dialog is hidden here and in
                    // onSuccess when no attachment request starts; otherwise it stays until the
                    // attachment request ends.
                    override fun onFailed(e: Throwable) {
                        hideTipsDialog()
                        MLog.e(e)
                        ToastUtils.showShort(context, R.string.p_custom_fetch_doc_detail_failed)
                    }

                    override fun report(context: Context, e: Throwable) {
                    }
                })
    }

    /**
     * 找到文档中主文档，按当前语言、英文、简体中文的顺序选取，都没有则取第一个
     * fdRelMainFlag -> Y:主文档
     */
    private fun findMainDoc(docList: List<Attachment>): Attachment {
        // Only attachments flagged Y are grouped by fdLangType, whose keys take the form
        // language-country. A zh_CN device locale looks up zh-CN, then en-US, then zh-CN again
        // through the simplified Chinese locale. Within one language, the first matching
        // attachment in list order wins.
        docList.filter { it.fdRelMainFlag == "Y" }
                .groupBy { it.fdLangType }
                .apply {
                    val locale = LocaleHelper.getLocale(context)
                    val mainDoc = (get("${locale.language}-${locale.country}")?.get(0)
                            ?: get("${Locale.US.language}-${Locale.US.country}")?.get(0))
                            ?: get("${Locale.SIMPLIFIED_CHINESE.language}-${Locale.SIMPLIFIED_CHINESE.country}")?.get(0)
                    // If no flagged attachment matches these languages, or none is flagged, the
                    // first attachment is used.
                    return mainDoc ?: docList[0]
                }
    }
}
