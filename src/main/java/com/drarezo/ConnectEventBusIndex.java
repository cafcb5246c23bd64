/*
 * Supplies greenrobot EventBus with a prebuilt table of which classes subscribe to which event
 * types, so the bus can register those classes without scanning their methods by reflection. A
 * static block fills one map keyed by subscriber class before any lookup can run. putIndex is the
 * only writer and getSubscriberInfo the only reader, which the library calls when it registers an
 * instance of a class. Each entry gives the handler method name and its single parameter type, the
 * delivery thread, and sometimes a priority and a sticky flag. The entries must match the
 * subscriber classes exactly, because the library looks each listed method up by name and
 * parameter type and fails registration if it is not declared there.
 */
package com.drarezo;

import com.drarezo.activity.CcsMainActivity;
import com.drarezo.activity.CcsModuleWebActivity;
import com.drarezo.aop.checker.MucChecker;
import com.drarezo.app.MamModuleObserver;
import com.drarezo.app.activity.ModuleDetailActivity;
import com.drarezo.app.activity.V5AppStoreActivity;
import com.drarezo.app.card.WPlaceAppCard;
import com.drarezo.app.card.WeexCard;
import com.drarezo.app.card.event.WeexCardPageAppearEvent;
import com.drarezo.app.card.event.WeexRefreshByUserEvent;
import com.drarezo.app.fragment.AppFragment;
import com.drarezo.app.fragment.AppStoreFragment;
import com.drarezo.app.fragment.WorkplaceFragment;
import com.drarezo.app.fragment.WorkplaceFragmentV2;
import com.drarezo.app.workplace.WorkplaceFragmentV5;
import com.drarezo.ccs.fragment.CcsBaseModuleWebFragment;
import com.drarezo.ccs.fragment.CcsEngineerModuleWebFragment;
import com.drarezo.ccs.fragment.CcsModuleWebFragment;
import com.drarezo.ccs.fragment.CcsOtherModuleFragment;
import com.drarezo.ccs.fragment.CcsOtherModuleWebFragment;
import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.contacts.choose.handler.SendFileHandler;
import com.drarezo.contacts.fragment.ContactsFragment;
import com.drarezo.contacts.fragment.OrganizationFragment;
import com.drarezo.event.UpdateTabUnreadEventEx;
import com.drarezo.event.WidgetResultEvent;
import com.drarezo.favorites.Favorites;
import com.drarezo.found.event.RefreshFoundCountEvent;
import com.drarezo.found.fragment.FoundFragment;
import com.drarezo.found.fragment.FoundListFragment;
import com.drarezo.found.fragment.FoundWebFragment;
import com.drarezo.im.api.events.FileErrorEvent;
import com.drarezo.main.HomeFragment;
import com.drarezo.main.MainHelper;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.main.event.HomeChangeTabEvent;
import com.drarezo.main.event.MucFailedEvent;
import com.drarezo.me.activity.AboutActivity;
import com.drarezo.me.activity.V5MeActivity;
import com.drarezo.me.events.HeadChangeEvent;
import com.drarezo.me.events.SignatureEvent;
import com.drarezo.me.fragment.V5MeFragment;
import com.drarezo.plugin.CssOutCommonPlugin;
import com.drarezo.plugin.FaceIdPlugin;
import com.drarezo.plugin.MideaCoursePlugin;
import com.drarezo.session.activity.V5AidActivity;
import com.drarezo.session.bean.V5SessionBean;
import com.drarezo.session.events.SessionHasReadEvent;
import com.drarezo.session.fragment.V5SessionFragment;
import com.drarezo.session.setting.GroupSettingActivity;
import com.drarezo.session.widget.SessionRefreshHeader;
import com.drarezo.start.activity.LoginActivityBak;
import com.branoro.ConnectApplication;
import com.branoro.activity.McBaseActivity;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.activity.SettingLockActivity;
import com.branoro.assistant.event.GroupAssistantEvent;
import com.branoro.commonui.event.FinanceEvent;
import com.branoro.commonui.event.SessionUpdateReadEvent;
import com.branoro.commonui.event.WTokenEvent;
import com.branoro.commonui.event.WTokenStartEvent;
import com.branoro.course.ui.VideoPlayActivity;
import com.branoro.event.FoundCountEvent;
import com.branoro.event.MucServerListOkEvent;
import com.branoro.event.WebViewOnResumeEvent;
import com.branoro.events.AidSessionRemoveEvent;
import com.branoro.events.AidlAppBackGroundEvent;
import com.branoro.events.AidlKickedEvent;
import com.branoro.events.AidlLoginFailedEvent;
import com.branoro.events.BottomBarEvent;
import com.branoro.events.ConnectionChangeEvent;
import com.branoro.events.ContactChangeEvent;
import com.branoro.events.FaceIdResultEvent;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.LoginEventMc;
import com.branoro.events.McLoginEvent;
import com.branoro.events.ModuleClickEvent;
import com.branoro.events.RecModeChangeEvent;
import com.branoro.events.RefreshModuleTaskCountEvent;
import com.branoro.events.RefreshThemeEventMc;
import com.branoro.events.RefreshWebEvent;
import com.branoro.events.ShowLoadingDialogEvent;
import com.branoro.events.TimeZoneChangeEvent;
import com.branoro.events.TitleBarEvent;
import com.branoro.events.UpdateTabUnreadEvent;
import com.branoro.fragment.AppUpdateFragment;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdateAppEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.receiver.ConnectionChangeReceiver;
import com.branoro.serviceno.event.ServiceDisableEvent;
import com.branoro.serviceno.event.ServiceFavEvent;
import com.branoro.serviceno.event.ServiceInSessionEvent;
import com.branoro.serviceno.event.ServiceRecModeChangeRequestEvent;
import com.branoro.serviceno.event.ServiceSavePushEvent;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.type.AppSortMode;
import com.branoro.web.WebService;
import com.branoro.web.WebServiceConnectEvent;
import com.branoro.web.events.ActionEvent;
import com.branoro.web.events.OpenWebviewEvent;
import com.branoro.web.events.WXPayEvent;
import com.branoro.web.plugin.MideaCommonPlugin;
import com.branoro.web.plugin.MideaFinancePlugin;
import com.branoro.web.plugin.MideaUserPlugin;
import com.branoro.web.plugin.PdfPlugin;

import java.util.HashMap;
import java.util.Map;

import megvii.event.IdCardEvent;
import megvii.event.IdCardResultEvent;
import megvii.plugin.PluginUtil;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Implements the library's SubscriberInfoIndex contract. For a class passed in during registration
 * it returns the description recorded below, or null, in which case the bus finds that class's
 * handlers by reflection. The bus asks once for each class while walking up a subscriber's
 * hierarchy. A class with an entry here is described only by that entry, so a new subscribing
 * method added to it is not delivered to until a matching row is added.
 */
public class ConnectEventBusIndex implements SubscriberInfoIndex {
    /**
     * Maps each subscriber class to its handler list. The key is the exact class being looked up,
     * so a subclass's own lookup never hits its parent's entry. The map is written only while this
     * class is being initialized.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Created before any putIndex call. The JVM finishes this whole static block before any
        // instance method of the class can run, so getSubscriberInfo only ever sees the finished
        // map.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Each SimpleSubscriberInfo names the subscriber class and passes true as the library's
        // shouldCheckSuperclass argument. It then lists handlers as method name, event type and
        // thread mode. Three-argument rows default to priority 0 and not sticky. MAIN runs the
        // handler on the Android main thread: a post from the main thread calls it at once, while
        // a post from another thread is queued to it.
        putIndex(new SimpleSubscriberInfo(CcsMainActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", UpdateAppEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", BottomBarEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdateTabUnreadEventEx.class, ThreadMode.MAIN),
        }));

        // Nine MAIN handlers, all overloads named onEvent. The library tells them apart only by
        // their single parameter type, so changing a parameter type in the activity without
        // changing the row here breaks registration of the whole class.
        putIndex(new SimpleSubscriberInfo(CcsModuleWebActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlKickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlAppBackGroundEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", OpenWebviewEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdateAppEvent.class, ThreadMode.MAIN),
        }));

        // The five-argument form adds priority and sticky. Sticky true means that when an instance
        // registers, the bus also hands it the last WebServiceConnectEvent posted with postSticky,
        // so a connection reported before this binder registered still reaches it. The same sticky
        // row is used for every nested BindWebService class in this index.
        putIndex(new SimpleSubscriberInfo(CcsModuleWebActivity.BindWebService.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", WebServiceConnectEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // The two-argument form means ThreadMode.POSTING, priority 0, not sticky. The handler runs
        // on whatever thread posted the event, whereas the other RefreshModuleProgressEvent
        // subscribers here get it on the main thread.
        putIndex(new SimpleSubscriberInfo(MamModuleObserver.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class),
        }));

        // McLoginEvent is sticky with priority 6. Priority orders subscribers of one event within
        // the same thread mode, higher first. No other entry in this index takes McLoginEvent, so
        // within the index the 6 orders nothing.
        putIndex(new SimpleSubscriberInfo(MainHelper.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", McLoginEvent.class, ThreadMode.MAIN, 6, true),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshAppUpdateProgressEvent.class, ThreadMode.MAIN),
        }));

        // Nested event types such as MdEvent.RefreshAppUpdateProgressEvent must be the handler's
        // exact declared parameter class, since that class is part of the method lookup.
        putIndex(new SimpleSubscriberInfo(AboutActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshAppUpdateProgressEvent.class, ThreadMode.MAIN),
        }));

        // DownloadInterruption is also taken by AppFragment, AppStoreFragment, WorkplaceFragment,
        // MainActivity and AppUpdateFragment. One post reaches every registered instance of all of
        // them, and since all use priority 0 this index sets no order among them.
        putIndex(new SimpleSubscriberInfo(ModuleDetailActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
        }));

        // MdEvent.RefreshModuleEvent is delivered on MAIN here and also to WPlaceAppCard,
        // AppFragment, AppStoreFragment, the three workplace fragments and SessionRefreshHeader.
        putIndex(new SimpleSubscriberInfo(V5AppStoreActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
        }));

        // SignatureEvent is also taken by V5MeFragment, so one post updates both when both are
        // registered.
        putIndex(new SimpleSubscriberInfo(V5MeActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SignatureEvent.class, ThreadMode.MAIN),
        }));

        // A card is indexed like any activity. The row applies when an instance of exactly this
        // class is registered with the bus.
        putIndex(new SimpleSubscriberInfo(WPlaceAppCard.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleTaskCountEvent.class, ThreadMode.MAIN),
        }));

        // Two of these three events, WeexRefreshByUserEvent and WeexCardPageAppearEvent, have no
        // other subscriber in this index.
        putIndex(new SimpleSubscriberInfo(WeexCard.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", WeexRefreshByUserEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", WeexCardPageAppearEvent.class, ThreadMode.MAIN),
        }));

        // Eight MAIN handlers. AppSortMode is used directly as an event type: any object can be
        // posted, and delivery goes by its class.
        putIndex(new SimpleSubscriberInfo(AppFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleTaskCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.ModuleDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AppSortMode.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ConnectionChangeEvent.class, ThreadMode.MAIN),
        }));

        // Row order does not set delivery order. Each row is a handler for a different event type,
        // so reordering rows changes nothing.
        putIndex(new SimpleSubscriberInfo(AppStoreFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.ModuleDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
        }));

        // Same eight events as AppFragment, in a different row order.
        putIndex(new SimpleSubscriberInfo(WorkplaceFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleTaskCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.ModuleDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AppSortMode.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ConnectionChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
        }));

        // Only MdEvent.RefreshModuleEvent, unlike the wider sets of the other workplace fragments.
        putIndex(new SimpleSubscriberInfo(WorkplaceFragmentV2.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
        }));

        // Three MAIN handlers: refresh, progress and task count, with no failure or delete
        // handler.
        putIndex(new SimpleSubscriberInfo(WorkplaceFragmentV5.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleTaskCountEvent.class, ThreadMode.MAIN),
        }));

        // POSTING with sticky. The handler runs on the posting thread, and at registration a
        // stored MucServerListOkEvent is delivered on the registering thread. ConnectApplication
        // takes the same event on BACKGROUND.
        putIndex(new SimpleSubscriberInfo(MucChecker.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MucServerListOkEvent.class, ThreadMode.POSTING, 0, true),
        }));

        // Nested binder classes have their own keys, separate from the fragment class that
        // declares them.
        putIndex(new SimpleSubscriberInfo(CcsBaseModuleWebFragment.BindWebService.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", WebServiceConnectEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Five MAIN handlers. CcsModuleWebFragment and CcsEngineerModuleWebFragment list these
        // same five plus the three RefreshModule change, progress and fail events.
        putIndex(new SimpleSubscriberInfo(CcsBaseModuleWebFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlKickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlAppBackGroundEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", OpenWebviewEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CcsEngineerModuleWebFragment.BindWebService.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", WebServiceConnectEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Same eight events and modes as CcsModuleWebFragment.
        putIndex(new SimpleSubscriberInfo(CcsEngineerModuleWebFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlKickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlAppBackGroundEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", OpenWebviewEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CcsModuleWebFragment.BindWebService.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", WebServiceConnectEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(CcsModuleWebFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlKickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlAppBackGroundEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", OpenWebviewEvent.class, ThreadMode.MAIN),
        }));

        // Only the three module change, progress and fail events, with no web or kick handlers.
        putIndex(new SimpleSubscriberInfo(CcsOtherModuleFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CcsOtherModuleWebFragment.BindWebService.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", WebServiceConnectEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Same five handlers as CcsBaseModuleWebFragment.
        putIndex(new SimpleSubscriberInfo(CcsOtherModuleWebFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlKickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlAppBackGroundEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", OpenWebviewEvent.class, ThreadMode.MAIN),
        }));

        // ContactChangeEvent.ChangeEvent is a nested type distinct from the AddContactEvent and
        // RemoveContactEvent that ContactsFragment takes. A handler for one does not receive the
        // others unless the classes inherit from one another.
        putIndex(new SimpleSubscriberInfo(V5VCardActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.ChangeEvent.class, ThreadMode.MAIN),
        }));

        // POSTING by default, so FileErrorEvent is handled on the thread that posted it.
        putIndex(new SimpleSubscriberInfo(SendFileHandler.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FileErrorEvent.class),
        }));

        // HideSyncLoadingEvent is also taken by OrganizationFragment and MainActivity, all on
        // MAIN.
        putIndex(new SimpleSubscriberInfo(ContactsFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.AddContactEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ContactChangeEvent.RemoveContactEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HideSyncLoadingEvent.class, ThreadMode.MAIN),
        }));

        // This is the only handler here not named onEvent. The string must equal the declared
        // method name, or registration of this fragment fails when the method is looked up.
        putIndex(new SimpleSubscriberInfo(OrganizationFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventSyncFinish", HideSyncLoadingEvent.class, ThreadMode.MAIN),
        }));

        // POSTING by default, so ServiceFavEvent is handled on the posting thread.
        putIndex(new SimpleSubscriberInfo(Favorites.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ServiceFavEvent.class),
        }));

        // Sticky on MAIN. A FoundCountEvent posted with postSticky before this fragment registers
        // is delivered to it right at registration.
        putIndex(new SimpleSubscriberInfo(FoundFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FoundCountEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // RefreshFoundCountEvent has no other subscriber in this index.
        putIndex(new SimpleSubscriberInfo(FoundListFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshFoundCountEvent.class, ThreadMode.MAIN),
        }));

        // Only TitleBarEvent is sticky here. The three module events reach this fragment only if
        // posted while it is registered.
        putIndex(new SimpleSubscriberInfo(FoundWebFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", TitleBarEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // BACKGROUND: posted from the main thread, the handler runs on the bus's single background
        // thread, one event after another. Posted from any other thread, it runs on that thread.
        // Sticky lets a MucServerListOkEvent stored before the application registers still reach
        // it.
        putIndex(new SimpleSubscriberInfo(ConnectApplication.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MucServerListOkEvent.class, ThreadMode.BACKGROUND, 0, true),
        }));

        // UpdateTabUnreadEvent comes on BACKGROUND while the other two come on MAIN. That one
        // handler may run off the main thread.
        putIndex(new SimpleSubscriberInfo(HomeFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", UpdateTabUnreadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", BottomBarEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HomeChangeTabEvent.class, ThreadMode.MAIN),
        }));

        // Eight MAIN handlers. Only MucFailedEvent is sticky, so a failure posted sticky before
        // the activity registers is still delivered to it.
        putIndex(new SimpleSubscriberInfo(MainActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshThemeEventMc.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", LoginEventMc.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshLanguageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdateAppEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HideSyncLoadingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MucFailedEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // HeadChangeEvent is also taken by V5SessionFragment, both on MAIN.
        putIndex(new SimpleSubscriberInfo(V5MeFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SignatureEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HeadChangeEvent.class, ThreadMode.MAIN),
        }));

        // Both handlers run on MAIN. WidgetResultEvent and WebViewOnResumeEvent have no other
        // subscriber here.
        putIndex(new SimpleSubscriberInfo(CssOutCommonPlugin.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", WidgetResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", WebViewOnResumeEvent.class, ThreadMode.MAIN),
        }));

        // FaceIdResultEvent also goes to WebService on MAIN. IdCardResultEvent goes only to this
        // plugin.
        putIndex(new SimpleSubscriberInfo(FaceIdPlugin.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", IdCardResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", FaceIdResultEvent.class, ThreadMode.MAIN),
        }));

        // POSTING by default. VideoPlayActivity.VideoPlayingProcessEvent is handled on whatever
        // thread posts it.
        putIndex(new SimpleSubscriberInfo(MideaCoursePlugin.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", VideoPlayActivity.VideoPlayingProcessEvent.class),
        }));

        // PluginUtil takes IdCardEvent on MAIN. The matching IdCardResultEvent is handled by
        // FaceIdPlugin.
        putIndex(new SimpleSubscriberInfo(PluginUtil.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", IdCardEvent.class, ThreadMode.MAIN),
        }));

        // Indexed under its own class. A subclass being registered reaches this row when the bus
        // walks up to McBaseActivity.
        putIndex(new SimpleSubscriberInfo(McBaseActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ShowLoadingDialogEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ModuleWebActivity.BindWebService.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", WebServiceConnectEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Same eight events as CcsModuleWebFragment, with OpenWebviewEvent and
        // AidlAppBackGroundEvent in swapped rows, which changes nothing.
        putIndex(new SimpleSubscriberInfo(ModuleWebActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlKickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", OpenWebviewEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlAppBackGroundEvent.class, ThreadMode.MAIN),
        }));

        // Priority 6 and sticky. A stored MdEvent.GestureTrainEvent is delivered when the activity
        // registers.
        putIndex(new SimpleSubscriberInfo(SettingLockActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", MdEvent.GestureTrainEvent.class, ThreadMode.MAIN, 6, true),
        }));

        // UpdateAppEvent also goes to CcsMainActivity, CcsModuleWebActivity and MainActivity, all
        // on MAIN.
        putIndex(new SimpleSubscriberInfo(AppUpdateFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", UpdateAppEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshAppUpdateProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
        }));

        // A nested Observer class is keyed separately from ConnectionChangeReceiver.
        // ConnectionChangeEvent also reaches AppFragment and WorkplaceFragment.
        putIndex(new SimpleSubscriberInfo(ConnectionChangeReceiver.Observer.class, true,
                new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onEvent", ConnectionChangeEvent.class, ThreadMode.MAIN),
        }));

        // AidSessionRemoveEvent has no other subscriber in this index.
        putIndex(new SimpleSubscriberInfo(V5AidActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", AidSessionRemoveEvent.class, ThreadMode.MAIN),
        }));

        // Six handlers, every one on BACKGROUND. Events posted from the main thread are handled
        // one at a time on the bus's background thread, and none of them run on the main thread
        // when posted from elsewhere.
        putIndex(new SimpleSubscriberInfo(V5SessionBean.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ServiceSavePushEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", ServiceDisableEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", ServiceSubscribeChangeEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", ServiceRecModeChangeRequestEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", ServiceInSessionEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", GroupAssistantEvent.class, ThreadMode.BACKGROUND),
        }));

        // Mixed modes: SessionUpdateReadEvent and RecModeChangeEvent arrive on BACKGROUND, and the
        // other three on MAIN.
        putIndex(new SimpleSubscriberInfo(V5SessionFragment.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", TimeZoneChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", SessionUpdateReadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", RecModeChangeEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", SessionHasReadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", HeadChangeEvent.class, ThreadMode.MAIN),
        }));

        // RecModeChangeEvent runs on MAIN here but on BACKGROUND in V5SessionFragment. The two
        // handlers for one post may run on different threads.
        putIndex(new SimpleSubscriberInfo(GroupSettingActivity.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RecModeChangeEvent.class, ThreadMode.MAIN),
        }));

        // Both handlers are sticky. At registration the header receives the last stored
        // ModuleClickEvent and MdEvent.RefreshModuleEvent, if any were posted sticky.
        putIndex(new SimpleSubscriberInfo(SessionRefreshHeader.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ModuleClickEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // LoginEvent is also taken by WebService and the user plugin, all on MAIN.
        putIndex(new SimpleSubscriberInfo(LoginActivityBak.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", LoginEvent.class, ThreadMode.MAIN),
        }));

        // Twelve MAIN handlers, the largest entry. ActionEvent is handled here on MAIN, while
        // PdfPlugin takes the same event on BACKGROUND.
        putIndex(new SimpleSubscriberInfo(WebService.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlKickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlLoginFailedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", WXPayEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", FaceIdResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", ActionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlAppBackGroundEvent.class, ThreadMode.MAIN),
        }));

        // Two MAIN handlers for module progress and failure, with no change handler.
        putIndex(new SimpleSubscriberInfo(MideaCommonPlugin.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
        }));

        // Nested plugin classes LiveDetect and WToken are indexed separately from their outer
        // plugin class, which has no entry of its own.
        putIndex(new SimpleSubscriberInfo(MideaFinancePlugin.LiveDetect.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", FinanceEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MideaFinancePlugin.WToken.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", WTokenEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", WTokenStartEvent.class, ThreadMode.MAIN),
        }));

        // Takes LoginEvent and AidlLoginFailedEvent on MAIN. WebService takes both of these as
        // well.
        putIndex(new SimpleSubscriberInfo(MideaUserPlugin.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", AidlLoginFailedEvent.class, ThreadMode.MAIN),
        }));

        // The only BACKGROUND subscriber of ActionEvent. When it is posted from the main thread,
        // this handler runs off it while WebService's runs on it.
        putIndex(new SimpleSubscriberInfo(PdfPlugin.class, true,
                new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", ActionEvent.class, ThreadMode.BACKGROUND),
        }));

    }

    /**
     * Keys each description by the class it reports through getSubscriberClass. A second put for
     * the same class would replace the first; each class in the block above appears once.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Called by the bus for each class in a subscriber's hierarchy during registration. A null
     * result makes the bus find that class's handlers by reflection.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Exact-class lookup: for a class with no row, such as an unlisted subclass, get returns
        // null.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
