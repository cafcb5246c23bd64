/*
 * Shows one contact's card. onCreate reads the target uid, appkey and deptId, falling back to the
 * signed-in user. It wires the collapsing app bar effects and the toolbar menu, then
 * initRecyclerView builds the list with its chat, call, mail and sms action header and starts
 * handlerBaseData. That loader fetches the user and fills the header. It then serves extended card
 * info from an MMKV cache or the network, and that info decides which action buttons are visible.
 * barStatus, set by the app bar listener, together with the friend check picks the menu icons each
 * time the menu is prepared.
 */
package com.drarezo.contacts.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Fade
import androidx.transition.TransitionManager

import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.drarezo.base.annotation.McAspect
import com.drarezo.contacts.adapter.VCardAdapter
import com.drarezo.contacts.fragment.ProfilePictureFragment
import com.drarezo.contacts.utils.AppBarStateChangeListener
import com.drarezo.contacts.utils.AppBarStateChangeListener.State
import com.drarezo.http.error.IgnoreException
import com.drarezo.http.result.Result
import com.drarezo.http.rx.AbstractOnHttpError
import com.drarezo.http.rx.McFunction
import com.drarezo.http.rx.McObserver
import com.drarezo.im.api.MIMClient
import com.drarezo.log.MLog
import com.drarezo.me.activity.MyQrCodeActivity
import com.drarezo.muc.api.MucSdk
import com.drarezo.session.chat.V5ChatActivity
import com.drarezo.session.widget.AppbarZoomBehavior
import com.drarezo.util.LocaleHelper
import com.drarezo.util.MMKVExtension
import com.drarezo.util.ToastUtils
import com.drarezo.widget.dialog.McActionSheet
import com.branoro.activity.McBaseActivity
import com.branoro.adapter.HeaderAdapter
import com.branoro.bean.ContactBean
import com.branoro.bean.UserAppAccess
import com.branoro.commonui.CommonApplication
import com.branoro.commonui.util.ClassUtil
import com.branoro.connect.R
import com.branoro.core.impl.Organization
import com.branoro.database.factory.OrgDaoFactory
import com.branoro.events.ContactChangeEvent
import com.branoro.glide.GlideUtil
import com.branoro.model.EmpExtInfo
import com.branoro.model.OrganizationUser
import com.branoro.model.VCardExtInfo
import com.branoro.rest.OrgRequestHeaderBuilder
import com.branoro.rest.result.OrgObserver
import com.branoro.utils.AvChatUtil
import com.branoro.utils.MailUtil
import com.branoro.utils.OrgUtils
import com.branoro.widget.watermark.WaterContainer

import com.jakewharton.rxbinding2.view.RxView
import app.im.manager.SidManagerAccessor
import app.display.StatusBarHelper
import app.config.rx.transformer.BindingTransformer
import app.contacts.vcard.VCardClickableItem
import app.chat.util.WaterMarkBuilder

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 联系人详情
 */
class V5VCardActivity : McBaseActivity() {

    /**
     * Target user id, set in onCreate from the "uid" extra; when that is empty it becomes
     * MucSdk.uid(), so the activity shows the signed-in user's own card.
     */
    var uid: String? = null
    /**
     * Target appkey from the "appkey" extra; when that is empty it becomes MucSdk.appKey(). It is
     * passed with uid to every lookup and contact request.
     */
    var mamAppkey: String? = null
    /**
     * Assigned in initRecyclerView. clickPhoneCall and refreshVCardExtInfo read it, so both must
     * run after initRecyclerView.
     */
    lateinit var adapter: VCardAdapter
    /**
     * fl_mail, fl_call and fl_sms live inside header. refreshVCardExtInfo shows or hides them once
     * the extended info arrives.
     */
    var fl_mail: View? = null
    var fl_call: View? = null
    var fl_sms: View? = null
    /**
     * Action header inflated in initRecyclerView; customHeader is handed it with header!!, so it
     * must be inflated before a user is loaded.
     */
    var header: View? = null
    var vcard_action_bar: View? = null
    var headerAdapter: HeaderAdapter? = null
    /**
     * Stays null until handlerBaseData's doOnNext stores the fetched user; clickSendMessage,
     * clickSendSms and refreshVCard do nothing useful before then.
     */
    var user: OrganizationUser? = null
    /**
     * Sent with uid and appkey to Organization.getUser in handlerBaseData.
     */
    var deptId: String? = null
    /**
     * Last EXPANDED or COLLAPSED state reported by the app bar; onPrepareOptionsMenu and
     * refreshCollapsedState read it to pick icons, title and status bar style.
     */
    var barStatus: AppBarStateChangeListener.State =
        AppBarStateChangeListener.State.EXPANDED
    /**
     * Passed to the VCardAdapter constructor; nothing in this class changes it from false.
     */
    var baseMode: Boolean = false


    /**
     * The local user is the signed-in user's info and only gates the action; the mail goes to
     * this.user's cn and mail address. A toast is shown when the signed-in info is unavailable.
     */
    private fun clickEmail() {
        val user = MucSdk.curUserInfo()
        if (user != null) {
            MailUtil.sendMail(this, this.user?.cn, this.user?.mail)
        } else {
            ToastUtils.showShort(getActivity(), com.branoro.connect.R.string.mc_get_user_info_error)
        }
    }

    /**
     * 添加或删除联系人
     */
    private fun clickFollow() {
        // The same ContactBean.isFriend check drives the follow icon in onPrepareOptionsMenu, so
        // the tap adds when the icon shows not followed and removes otherwise.
        if (!ContactBean.getInstance(context).isFriend(uid, mamAppkey)) {
            requestAdd()
        } else {
            requestDelete()
        }
    }

    /**
     * Lists every item of the card model in an action sheet. Picking one opens the dialer
     * prefilled through ACTION_DIAL, which does not place the call itself.
     */
    private fun clickPhoneCall() {
        val adapter = McActionSheet.ListAdapter(this.adapter.vCardModel?.getAllItems())
        adapter.setOnItemClickListener { sheet, holder, uri1 ->
            with(uri1) {
                // The chosen item's value is put straight after "tel:", so the item must hold a
                // dialable number.
                val uri = Uri.parse("tel:$this")
                val it = Intent(Intent.ACTION_DIAL, uri)
                startActivity(it)
            }
        }
        // The sheet only appears when the adapter's user has a mobile; otherwise the no-mobile
        // hint is shown even if other items exist.
        if (!TextUtils.isEmpty(this.adapter.user.mobile)) {
            McActionSheet.Builder()
                    .setAdapter(adapter)
                    .build()
                    .show(supportFragmentManager)
        } else {
            ToastUtils.showLong(getActivity(), getString(com.branoro.connect.R.string.p_contacts_vcard_no_mobile_hints))
        }
    }

    /**
     * Opens a chat with the loaded user; tapping before handlerBaseData has stored user does
     * nothing.
     */
    private fun clickSendMessage() {
        if (user == null) {
            return
        }
        // Starts from the chat sid between the target uid and the current lastUid. createUniqueSid
        // then combines it with this app's key and the target's appkey.
        var sid = SidManagerAccessor.getSidManager().getChatSid(uid, appContext.lastUid)
        if (user != null) {
            sid = SidManagerAccessor.getSidManager()
                    .createUniqueSid(sid, MIMClient.getAppKey(), user?.appkey)
        }
        // Mode 2 is passed as-is; the chat title is OrgUtils.getShowName of the loaded user.
        V5ChatActivity.intent(this)
            .sid(sid)
            .uid(uid)
            .mode(2)
            .name(if (user == null) uid else OrgUtils.getShowName(user!!)).start()
    }

    /**
     * Opens an SMS composer addressed to the user's mobile with an empty body. Any exception from
     * startActivity, such as no app handling smsto, turns into the no_support_sms toast.
     */
    private fun clickSendSms() {
        if (user != null && !TextUtils.isEmpty(user?.mobile)) {
            try {
                val uri = Uri.parse("smsto:${this.user?.mobile}")
                val it = Intent(Intent.ACTION_SENDTO, uri)
                it.putExtra("sms_body", "")
                startActivity(it)
            } catch (e: Exception) {
                ToastUtils.showShort(this, com.branoro.connect.R.string.no_support_sms)
            }
            return
        }
        // Reached when the user is not loaded yet or has no mobile.
        ToastUtils.showLong(getActivity(),
                CommonApplication.getApp().getString(com.branoro.connect.R.string.p_contacts_vcard_no_mobile_hints))
    }

    /**
     * Body is empty here. It receives the header view and loaded user on every refreshVCard and
     * invalidateOptionsMenu call.
     */
    @McAspect
    private fun customHeader(header: View, organizationUser: OrganizationUser) {
    }

    override fun getToolbarId(): Int {
        return com.branoro.wrap.R.id.toolbar
    }

    /**
     * Reads the extended info saved by handlerBaseData under the key "<own empId>_<target empId>",
     * so each viewer keeps a separate entry per contact. Callers treat a null result as no cache.
     */
    private fun getExtCache(): VCardExtInfo? {
        val sp = MMKVExtension.defaultMMKV()
        val string = sp.getString("${MucSdk.empId()}_${user?.empId}", "")
        return Gson().fromJson(string, VCardExtInfo::class.java)
    }

    /**
     * Shows the photo at once, from the URL or as a generated head, then fetches EmpExtInfo to
     * refresh it. Success stores photo and signature locally, sets the signature text and updates
     * the head cache. onFinal reloads the head either way.
     */
    private fun getHeadInfoData(orgUser: OrganizationUser) {
        //初始化基础UI，进入名片页面首先显示用户信息缓存中数据
        if (!TextUtils.isEmpty(orgUser.photo)) {
            GlideUtil.loadHeadFromUrl(findViewById<ImageView>(R.id.iv_profile_picture)!!, orgUser.photo)
        } else {
            GlideUtil.createContactHead(findViewById<ImageView>(R.id.iv_profile_picture)!!, orgUser.uid, orgUser.appkey)
        }

        // Request runs on io, is bound to the activity lifecycle and delivers on the main thread
        // so the views below can be touched.
        Organization.getInstance(this).orgClient.getPersonalExtInfoObservable(mamAppkey, uid)
            .subscribeOn(Schedulers.io())
            .compose(BindingTransformer())
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : OrgObserver<Result<EmpExtInfo>>(this) {
                    override fun onSuccess(t: Result<EmpExtInfo>) {
                        if (t.data != null) {
                            updateProfile(t.data)

                            // An empty sign falls back to the default signature string, the same
                            // rule refreshVCard applies to user.signature.
                            if (TextUtils.isEmpty(t.data!!.sign)) {
                                findViewById<TextView>(R.id.signature)!!.let {
                                    it.text = resources.getString(R.string.p_contacts_vcard_default_signature)
                                }
                            } else {
                                findViewById<TextView>(R.id.signature)!!.let {
                                    it.text = t.data!!.sign
                                }
                            }
                            // uid!! is safe here only because onCreate always fills uid before
                            // loading starts.
                            GlideUtil.updateHeaderCache(context, uid!!)
                        }
                    }

                    // Failures are ignored; onFinal still reloads the head from orgUser.
                    override fun onFailed(e: Throwable) {
                    }

                    override fun onFinal() {
                        GlideUtil.loadContactHead(findViewById<ImageView>(R.id.iv_profile_picture)!!, orgUser, null)
                    }
                })
    }

    /**
     * Two-stage load. getUser on io shows loading when subscribed, unwraps through McFunction,
     * then on the main thread stores user and fills the header. It then switches back to io and
     * fetches extended card info for the action buttons.
     */
    private fun handlerBaseData() {
        Organization.getInstance(this).getUser(OrgRequestHeaderBuilder.max().withOtherPosition(), uid!!, mamAppkey, deptId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    showLoading()
                }
                .concatMap(McFunction(context))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // The rest of the class relies on user being set here before refreshVCard and
                    // any later extended info step.
                    user = it
                    refreshVCard()
                    getHeadInfoData(it)
                    AvChatUtil.otherAppUserIcon(findViewById<ImageView>(R.id.link_app_img), it.appkey)
                }
                .observeOn(Schedulers.io())
                .concatMap final@{
                    // Cache check on io. It is valid when lastUpdateTime is positive and its age
                    // in ms is under cacheInterval seconds × 1000. Example: cacheInterval 300 and
                    // saved 100 s ago gives 100000 < 300000, so the cache is used. Saved 400 s
                    // ago, it is not.
                    val extCache: VCardExtInfo? = getExtCache()
                    if (extCache != null) {
                        //缓存有效直接返回
                        if (extCache.lastUpdateTime > 0 && System.currentTimeMillis() - extCache.lastUpdateTime < extCache.cacheInterval * 1000) {
                            // The cached info is wrapped in an empty Result so both paths deliver
                            // the same type to onSuccess.
                            val empty = Result.empty<VCardExtInfo>()
                            empty.data = extCache
                            return@final Observable.just(empty)
                        }
                    }
                    //缓存无效获取最新的信息
                    Organization.getInstance(this).orgClient.checkUserDetailAccess(LocaleHelper.getLocale(context).toString(), it.empId)
                        .onErrorResumeNext(object : AbstractOnHttpError<VCardExtInfo>(context) {
                            // Empty report keeps errors from this request from being reported.
                            override fun report(context: Context, e: Throwable) {
                            }

                            // After the base handling, the error is swallowed and replaced with an
                            // empty Result, so the chain still completes through onSuccess.
                            override fun apply(throwable: Throwable): ObservableSource<Result<VCardExtInfo>> {
                                super.apply(throwable)
                                //忽略异常
                                return Observable.just(Result.empty<VCardExtInfo>())
                            }
                        })
                }
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : OrgObserver<Result<VCardExtInfo>>(context) {
                    // IgnoreException failures stay silent; any other error may show a toast.
                    override fun showToast(e: Throwable): Boolean {
                        return e !is IgnoreException
                    }

                    override fun onSuccess(result: Result<VCardExtInfo>) {
                        // Stamps the save time before writing under the same key getExtCache
                        // reads, so the next visit can reuse it within cacheInterval.
                        result.data.lastUpdateTime = System.currentTimeMillis()
                        val sp = MMKVExtension.defaultMMKV()
                        sp.putString("${MucSdk.empId()}_${user?.empId}", Gson().toJson(result.data))
                        refreshVCardExtInfo(result.data)
                    }

                    // On failure, falls back to whatever info is cached, even if it is stale, so
                    // the buttons still get set.
                    override fun onFailed(e: Throwable) {
                        getExtCache()?.let { refreshVCardExtInfo(it) }
                        MLog.e(e)
                    }

                    // Runs after success or failure.
                    override fun onFinal() {
                        hideTipsDialog()
                    }
                })
    }

    /**
     * Inflates the action header, binds throttled clicks and creates the adapter with an empty
     * OrganizationUser placeholder. It wraps them in HeaderAdapter, optionally adds a watermark
     * and then starts handlerBaseData. It has to run after the content view is set.
     */
    private fun initRecyclerView() {
        // Inflated with no parent; HeaderAdapter takes care of placing it in the list.
        header = LayoutInflater.from(context).inflate(com.branoro.connect.R.layout.p_contacts_vcard_action, null).also {
            vcard_action_bar = it.findViewById(R.id.vcard_action_bar)
            fl_mail = it.findViewById(com.branoro.connect.R.id.fl_mail)
            fl_call = it.findViewById(com.branoro.connect.R.id.fl_call)
            fl_sms = it.findViewById(com.branoro.connect.R.id.fl_sms)

            (it.findViewById<View>(R.id.btn_chat) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.p_contacts_vcard_btn_chat), null, null)
            (it.findViewById<View>(com.exmidea.R.id.btn_call) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.p_contacts_vcard_btn_call), null, null)
            (it.findViewById<View>(com.branoro.connect.R.id.btn_mail) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.p_contacts_vcard_btn_mail), null, null)
            (it.findViewById<View>(R.id.btn_sms) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.p_contacts_vcard_btn_sms), null, null)

            // throttleFirst passes the first tap and drops others within one second, so a quick
            // double tap opens chat once.
            RxView.clicks(it.findViewById<View>(R.id.fl_chat)!!).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                clickSendMessage()
            }
            RxView.clicks(fl_call!!).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                clickPhoneCall()
            }
            RxView.clicks(fl_mail!!).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                clickEmail()
            }
            RxView.clicks(fl_sms!!).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                clickSendSms()
            }

        }
        // A blank placeholder user until refreshVCardExtInfo calls updateCard with the real one.
        adapter = VCardAdapter(OrganizationUser(), baseMode)
        headerAdapter = HeaderAdapter(header, adapter)
        with(findViewById<RecyclerView>(R.id.recyclerView)!!) {
            layoutManager = LinearLayoutManager(this@V5VCardActivity.context)
            adapter = headerAdapter
        }

        // The watermark shows the signed-in uid and name and is only applied when UserAppAccess
        // allows image watermarks.
        if (UserAppAccess.hasImageWaterMark()) {
            WaterContainer.wrap(findViewById<FrameLayout>(R.id.baseViewContent)!!, WaterMarkBuilder.buildDefaultWaterMark(context, MucSdk.uid(), MucSdk.curUserInfo().name))
        }

        // Called last so adapter and header exist before any result reaches refreshVCard or
        // refreshVCardExtInfo.
        handlerBaseData()
    }

    override fun initStatusBar() {
        // Transparent bar lets the header image draw under it.
        StatusBarHelper.setTransparent(this)
        StatusBarHelper.setLightStatusBar(this)
    }

    /**
     * Every menu refresh also re-runs customHeader with the loaded user. header!! holds because
     * user is only set after initRecyclerView inflates it.
     */
    override fun invalidateOptionsMenu() {
        super.invalidateOptionsMenu()
        user?.let {
            customHeader(header!!, it)
        }
    }

    /**
     * Only forwards to the base class.
     */
    @McAspect
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Order matters: content view, then extras and defaults, then listeners and toolbar, and
     * initRecyclerView last because it starts the network load using uid and mamAppkey.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.p_contacts_activity_vcard)
        intent?.extras?.let {
            uid = it.getString("uid")
            mamAppkey = it.getString("appkey")
            deptId = it.getString("deptId")
        }
        if (TextUtils.isEmpty(mamAppkey)) {
            mamAppkey = MucSdk.appKey()
        }
        if (TextUtils.isEmpty(uid)) {
            uid = MucSdk.uid()
        }

        findViewById<AppBarLayout>(R.id.app_bar_layout)!!.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
                // Fraction of the scroll range used up. Example: totalScrollRange 300 and offset
                // -150 give 0.5, so the background and rl_bar fade to alpha 0.5; at -300 they
                // reach 0.
                val value = Math.abs(offset.toFloat() / appBarLayout.totalScrollRange)
                findViewById<ImageView>(R.id.iv_bg)!!.alpha = 1 - value
                findViewById<RelativeLayout>(R.id.rl_bar)!!.alpha = 1 - value
            }
        })

        // The 0.7f threshold is passed to AppBarStateChangeListener. Only EXPANDED and COLLAPSED
        // update barStatus; other states keep the previous value.
        findViewById<AppBarLayout>(R.id.app_bar_layout)!!.addOnOffsetChangedListener(object : AppBarStateChangeListener(0.7f) {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
                when (state) {
                    State.EXPANDED -> {
                        barStatus = State.EXPANDED
                        refreshCollapsedState()
                    }
                    State.COLLAPSED -> {
                        barStatus = State.COLLAPSED
                        refreshCollapsedState()
                    }
                    else -> {
                    }
                }
            }
        })

        // Tapping the picture opens ProfilePictureFragment for this uid and appkey, with false as
        // its last argument.
        findViewById<ImageView>(R.id.iv_profile_picture)!!.setOnClickListener {
            ProfilePictureFragment.show(this, findViewById<ImageView>(R.id.iv_profile_picture)!!, uid!!, mamAppkey, false)

        }
        // Follow toggles the contact. Share opens MyQrCodeActivity for the shown user. Other items
        // return false so default handling still applies.
        toolbar?.let { toolbar ->
            toolbar.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_follow -> {
                        clickFollow()
                        true
                    }
                    com.branoro.wrap.R.id.action_share -> {
                        val intent = Intent(this, MyQrCodeActivity::class.java)
                        intent.putExtra("uid", uid)
                        intent.putExtra("appkey", mamAppkey)
                        startActivity(intent)
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
        }

        // Fades the app bar's next layout change instead of snapping it.
        TransitionManager.beginDelayedTransition(findViewById<AppBarLayout>(R.id.app_bar_layout)!!, Fade())
        StatusBarHelper.setLightStatusBar(activity)
        val params = findViewById<AppBarLayout>(R.id.app_bar_layout)!!.layoutParams as? CoordinatorLayout.LayoutParams
        params?.let {
            // Assumes the app bar's behavior is AppbarZoomBehavior.
            val behavior = params.behavior as AppbarZoomBehavior
            behavior.setZoomListener { appBarLayout, verticalOffset ->
                if (verticalOffset >= behavior.headerHeight) {
                    // Only the stretch past headerHeight moves rl_bar. Example: headerHeight 600
                    // and offset 650 give translationY 50.
                    val dy = verticalOffset - behavior.headerHeight
                    findViewById<RelativeLayout>(R.id.rl_bar)!!.translationY = dy.toFloat()
                }
            }
        }
        initRecyclerView()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Clearing first keeps repeated calls from adding the items twice.
        menu?.clear()
        menuInflater.inflate(R.menu.p_contacts_menu_vcard, menu)
        return true
    }

    override fun hasActionbar(): Boolean {
        return true
    }

    /**
     * On the main thread, hides the dialog and rebuilds the menu so the follow icon matches the
     * new friend state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ContactChangeEvent.ChangeEvent) {
        hideTipsDialog()
        invalidateOptionsMenu()
    }

    /**
     * Chooses the icon set and back-button colour from barStatus, then lets the friend check
     * override only the follow icon.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        // A null menu has nothing to style.
        if (menu == null) {
            return true
        }
        val actionFollow = menu.findItem(com.branoro.connect.R.id.action_follow)
        val actionShare = menu.findItem(com.branoro.wrap.R.id.action_share)

        when (barStatus) {
            State.EXPANDED -> {
                actionFollow?.setIcon(R.drawable.p_contacts_vcard_follow_off_dark)
                actionShare?.setIcon(R.drawable.p_contacts_vcard_share_dark)
                val drawable = ContextCompat.getDrawable(context, R.drawable.p_contacts_vcard_back_dark)
                toolbar?.let {
                    val view = it.findViewById<AppCompatTextView>(com.drarezo.contacts.R.id.toolbar_navigation_button)
                    view?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

                }
               navigationButton?.setTextColor(Color.WHITE)
            }
            State.COLLAPSED -> {
                actionFollow?.setIcon(R.drawable.p_contacts_vcard_follow_off_light)
                actionShare?.setIcon(R.drawable.p_contacts_vcard_share_light)
                val drawable = ContextCompat.getDrawable(context, R.drawable.p_contacts_vcard_back_light)
                toolbar?.let {
                    val view = it.findViewById<AppCompatTextView>(com.drarezo.contacts.R.id.toolbar_navigation_button)
                    view?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

                }
                navigationButton?.setTextColor(ContextCompat.getColor(this, R.color.p_contacts_fore_bar_light))
            }
            else -> {
            }
        }

        // Applied after the state branch so a friend always gets the follow_on icon in both app
        // bar states.
        if (ContactBean.getInstance(context).isFriend(uid, mamAppkey)) {
            actionFollow?.setIcon(R.drawable.p_contacts_vcard_follow_on)
        }
        return true
    }

    /**
     * Collapsed shows the toolbar title copied from tv_name, hides rl_bar and uses a light status
     * bar; expanded reverses all three. Both branches rebuild the menu so onPrepareOptionsMenu
     * swaps the icons for the new barStatus.
     */
    fun refreshCollapsedState() {
        if (barStatus == State.COLLAPSED) {
            setWindowLightStatusBar(true)
            toolbar?.findViewById<TextView>(toolbarTitleId)?.let {
                it.visibility = View.VISIBLE
            }
            toolbar?.findViewById<TextView>(toolbarTitleId)?.let {
                it.text = findViewById<TextView>(R.id.tv_name)!!.text
            }
            findViewById<RelativeLayout>(R.id.rl_bar)!!.visibility = View.GONE
            invalidateOptionsMenu()

        } else {
            setWindowLightStatusBar(false)
            toolbar?.findViewById<TextView>(toolbarTitleId)?.let {
                it.visibility = View.GONE
            }
            toolbar?.findViewById<TextView>(toolbarTitleId)?.let {
                it.text = ""
            }
            findViewById<RelativeLayout>(R.id.rl_bar)!!.visibility = View.VISIBLE
            invalidateOptionsMenu()
        }
    }

    /**
     * Fills name, toolbar title, signature and gender icon from user. Without a user only the
     * gender branch runs, and it hides the icon.
     */
    private fun refreshVCard() {
        user?.let {
            customHeader(header!!, it)
            vcard_action_bar?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_name)!!.text = OrgUtils.getShowName(it)
            (toolbar?.findViewById<TextView>(toolbarTitleId))?.let {
                it.text = findViewById<TextView>(R.id.tv_name)!!.text
            }
            if (TextUtils.isEmpty(it.signature)) {
                findViewById<TextView>(R.id.signature)!!.let {
                    it.text = resources.getString(R.string.p_contacts_vcard_default_signature)
                }
            } else {
                findViewById<TextView>(R.id.signature)!!.let { view ->
                    view.text = it.signature
                }
            }
            invalidateOptionsMenu()
        }
        // Gender "1" shows the male icon and "2" the female icon. Any other value, or null, hides
        // the view.
        when (user?.gender) {
            "1" -> {
                findViewById<AppCompatImageView>(R.id.iv_gender)!!.setImageResource(R.drawable.p_contacts_vcard_gender_male)
            }
            "2" -> {
                findViewById<AppCompatImageView>(R.id.iv_gender)!!.setImageResource(R.drawable.p_contacts_vcard_gender_female)
            }
            else -> {
                findViewById<AppCompatImageView>(R.id.iv_gender)!!.visibility = View.GONE
            }
        }
    }

    /**
     * Hands the info to the adapter. Call and sms show only when the card model has items. Mail
     * needs email access, the mail module present, and an enabled clickable item with text.
     */
    private fun refreshVCardExtInfo(info: VCardExtInfo) {
        // user!! relies on handlerBaseData having stored the user before extended info arrives.
        adapter.updateCard(context, user!!, info)
        if (adapter.vCardModel != null && !adapter.vCardModel!!.getAllItems().isEmpty()) {
            fl_call?.visibility = View.VISIBLE
            fl_sms?.visibility = View.VISIBLE
        } else {
            fl_call?.visibility = View.GONE
            fl_sms?.visibility = View.GONE
        }

        //如果权限不足不显示邮件菜单
        if (!UserAppAccess.hasEmailAccess() || !ClassUtil.isMailPresent()) {
            fl_mail?.visibility = View.GONE
            return
        }
        // getItems(true) is searched for any enabled VCardClickableItem with non-empty text. When
        // vCardModel is null the result is null, and the == true test below hides the mail button.
        val hasValidMail = adapter.vCardModel?.getItems(true)?.any {
            it is VCardClickableItem && it.isEnabled() && !TextUtils.isEmpty(it.text)
        }
        if (hasValidMail == true) {
            fl_mail?.visibility = View.VISIBLE
        } else {
            fl_mail?.visibility = View.GONE
        }
    }

    /**
     * Adds the target as a contact of the signed-in user. On success it posts AddContactEvent from
     * the io thread, then on the main thread rebuilds the menu and shows a toast.
     */
    private fun requestAdd() {
        Organization.getInstance(context)
                .orgClient
                .addContact(MucSdk.appKey(), MucSdk.uid(), uid, mamAppkey, null)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle<Result<*>>())
                .map(Function<Result<*>, Result<*>> {
                    // The event is posted only for a successful Result; the item still flows on
                    // either way.
                    if (it.isSuccess) {
                        EventBus.getDefault().post(ContactChangeEvent.AddContactEvent())
                    }
                    it
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<Result<*>>(applicationContext) {
                    override fun onSuccess(result: Result<*>) {
                        invalidateOptionsMenu()
                        ToastUtils.showShort(this@V5VCardActivity, com.branoro.connect.R.string.p_contacts_vcard_add_friend_success)
                    }

                    // showToast true lets errors show a toast, while the empty report suppresses
                    // reporting; onFailed logs.
                    override fun showToast(e: Throwable): Boolean {
                        return true
                    }

                    override fun report(context: Context, e: Throwable) {
                    }

                    override fun onFailed(e: Throwable) {
                        MLog.e(e)
                    }
                })
    }

    /**
     * Removes the contact. On success it posts RemoveContactEvent and drops the pair from
     * ContactBean, so isFriend turns false before onSuccess rebuilds the menu.
     */
    private fun requestDelete() {
        Organization.getInstance(context)
                .orgClient
                .removeContact(MucSdk.appKey(), MucSdk.uid(), uid, mamAppkey)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle<Result<*>>())
                .map { it ->
                    if (it.isSuccess) {
                        EventBus.getDefault().post(ContactChangeEvent.RemoveContactEvent())
                        ContactBean.getInstance(context).removeContact(uid, mamAppkey)
                    }
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<Result<*>>(applicationContext) {
                    override fun onSuccess(t: Result<*>) {
                        invalidateOptionsMenu()
                        ToastUtils.showShort(this@V5VCardActivity, com.branoro.connect.R.string.p_contacts_vcard_delete_friend_success)
                    }

                    override fun showToast(e: Throwable): Boolean {
                        return true
                    }

                    override fun report(context: Context, e: Throwable) {
                    }

                    override fun onFailed(e: Throwable) {
                        MLog.e(e)
                    }
                })
    }

    /**
     * Writes the fetched photo and signature to the local user table on io so later screens read
     * the new values. Errors are only logged, and the work is disposed with the lifecycle.
     */
    private fun updateProfile(extInfo: EmpExtInfo) {
        //本地数据库存储一份
        Observable.fromCallable {
            OrgDaoFactory.getUserDao(context).updateUserPhoto(uid, mamAppkey, extInfo.headPhoto)
            OrgDaoFactory.getUserDao(context).updateUserSignature(uid, mamAppkey, extInfo.sign)
            true
        }
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .subscribe(Functions.emptyConsumer(), Consumer<Throwable> { MLog.e(it) })
    }
}
