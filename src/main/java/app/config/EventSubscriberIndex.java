/*
 * Gives EventBus a prebuilt table of subscriber methods, so registering one of the listed classes
 * needs no reflective scan for annotated handlers. A static initializer runs once when the class
 * loads. It passes one SimpleSubscriberInfo per subscriber class through putIndex into the shared
 * static map, keyed by that class. EventBus calls getSubscriberInfo with the class being
 * registered. Every entry here passes true for superclass checking, so EventBus may call it again
 * for that class's ancestors. A class missing from the map yields null, and EventBus then falls
 * back to finding that class's handlers by reflection.
 */
package app.config;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/** Maps each subscriber class to the event handler methods it declares. */
public class EventSubscriberIndex implements SubscriberInfoIndex {
    /**
     * Lookup table from subscriber class to its handler list. It is public and mutable, so entries
     * added later through putIndex are seen by later lookups. Keys are exact Class objects, so a
     * nested class such as ModuleWebActivity.ModuleWebActivitySubscriber is a different key from
     * its enclosing class.
     */
    public static final Map<Class<?>, SubscriberInfo> subscriberInfos = new HashMap<Class<?>, SubscriberInfo>();

    static {

        // Each SubscriberMethodInfo names a method that the subscriber class must declare with one
        // parameter of the given event type. EventBus resolves it by name and parameter type when
        // it reads this entry, and a mismatch makes registration throw an EventBusException
        // instead of being skipped. UpdateTabUnreadEvent is BACKGROUND: posted from the main
        // thread it runs on EventBus's background thread, and posted from any other thread it runs
        // inline on that thread.
        putIndex(new SimpleSubscriberInfo(com.drarezo.main.HomeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.UpdateTabUnreadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", com.branoro.events.BottomBarEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.drarezo.main.event.HomeChangeTabEvent.class, ThreadMode.MAIN),
        }));

        // SignatureEvent is also indexed for V5MeFragment, so one post reaches both when both are
        // registered.
        putIndex(new SimpleSubscriberInfo(com.drarezo.me.activity.V5MeActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.drarezo.me.events.SignatureEvent.class, ThreadMode.MAIN),
        }));

        // All twelve handlers are overloads of onEvent, told apart only by parameter type, so each
        // listed event type needs its own matching overload in WebService. All are MAIN: a post
        // from the main thread runs the handler inline, blocking the poster, while a post from a
        // worker thread is queued to the main looper.
        putIndex(new SimpleSubscriberInfo(com.branoro.web.WebService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlKickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlLoginFailedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.web.events.WXPayEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.FaceIdResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.web.events.ActionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlAppBackGroundEvent.class, ThreadMode.MAIN),
        }));

        // The trailing 0 and true are priority and sticky. On registration, sticky makes EventBus
        // at once deliver the latest WebServiceConnectEvent posted with postSticky. A subscriber
        // registered after that event was posted still receives it, while events sent with plain
        // post are not replayed.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.ModuleWebActivity.ModuleWebActivitySubscriber.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.web.WebServiceConnectEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // This class shares the change/progress/fail trio with several other entries below, so a
        // single post fans out to every registered instance of any of those classes.
        putIndex(new SimpleSubscriberInfo(com.drarezo.ccs.fragment.CcsOtherModuleFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleFailEvent.class, ThreadMode.MAIN),
        }));

        // The two-argument constructor leaves thread mode POSTING, priority 0 and not sticky. The
        // handler runs on whatever thread posts the progress event, unlike the MAIN handlers other
        // classes declare for the same event type.
        putIndex(new SimpleSubscriberInfo(com.drarezo.app.MamModuleObserver.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleProgressEvent.class),
        }));

        // HeadChangeEvent is also indexed for V5SessionFragment; thread mode is set per method,
        // and both entries use MAIN.
        putIndex(new SimpleSubscriberInfo(com.drarezo.me.fragment.V5MeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.drarezo.me.events.SignatureEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.drarezo.me.events.HeadChangeEvent.class, ThreadMode.MAIN),
        }));

        // TimeZoneChangeEvent, SessionHasReadEvent, HeadChangeEvent and ServiceSubscribeChangeEvent
        // are handled on MAIN.
        // SessionUpdateReadEvent and RecModeChangeEvent are handled in BACKGROUND, so the two
        // groups can run concurrently.
        putIndex(new SimpleSubscriberInfo(com.drarezo.session.fragment.V5SessionFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.TimeZoneChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.commonui.event.SessionUpdateReadEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", com.branoro.events.RecModeChangeEvent.class, ThreadMode.BACKGROUND),
            new SubscriberMethodInfo("onEvent", com.drarezo.session.events.SessionHasReadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.drarezo.me.events.HeadChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.serviceno.event.ServiceSubscribeChangeEvent.class, ThreadMode.MAIN),
        }));

        // RefreshAppUpdateProgressEvent is nested in MdEvent, and EventBus matches on this exact
        // nested class.
        putIndex(new SimpleSubscriberInfo(com.drarezo.me.activity.AboutActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.MdEvent.RefreshAppUpdateProgressEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.drarezo.session.activity.V5AidActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidSessionRemoveEvent.class, ThreadMode.MAIN),
        }));

        // DownloadInterruption is also handled by MainActivity and AppUpdateFragment, each on the
        // main thread.
        putIndex(new SimpleSubscriberInfo(com.drarezo.app.activity.ModuleDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.DownloadInterruption.class, ThreadMode.MAIN),
        }));

        // Priority 6 puts this McLoginEvent handler ahead of priority-0 subscribers of the same
        // event on the same delivery thread. Sticky also replays the latest sticky McLoginEvent at
        // registration. For example, a McLoginEvent sent with postSticky before MainHelper
        // registers is handed to it during register. The second handler keeps the defaults of
        // priority 0 and not sticky.
        putIndex(new SimpleSubscriberInfo(com.drarezo.main.MainHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.McLoginEvent.class, ThreadMode.MAIN, 6, true),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.MdEvent.RefreshAppUpdateProgressEvent.class, ThreadMode.MAIN),
        }));

        // No thread mode means POSTING, so FileErrorEvent is handled on the poster's thread, which
        // may be a worker thread. Any UI work in the handler needs its own switch to the main
        // thread.
        putIndex(new SimpleSubscriberInfo(com.drarezo.contacts.choose.handler.SendFileHandler.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.drarezo.im.api.events.FileErrorEvent.class),
        }));

        // Keyed by this nested connector class only, separate from the enclosing fragment's own
        // entry further down. Sticky lets a connector registered after the service event still
        // receive the latest sticky WebServiceConnectEvent.
        putIndex(new SimpleSubscriberInfo(com.drarezo.ccs.fragment.CcsModuleWebFragment.WebServiceConnector.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.web.WebServiceConnectEvent.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(com.drarezo.ccs.fragment.CcsOtherModuleWebFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlKickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlAppBackGroundEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.web.events.OpenWebviewEvent.class, ThreadMode.MAIN),
        }));

        // Keyed by the nested helper class, not by ConnectionChangeReceiver itself, so only
        // registered helper instances receive ConnectionChangeEvent through this entry.
        putIndex(new SimpleSubscriberInfo(com.branoro.receiver.ConnectionChangeReceiver.NetChangeDialogHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.ConnectionChangeEvent.class, ThreadMode.MAIN),
        }));

        // Both handlers are sticky. At registration the header receives the last ModuleClickEvent
        // and RefreshModuleEvent sent with postSticky, if any exist, in addition to later posts.
        putIndex(new SimpleSubscriberInfo(com.drarezo.session.widget.SessionRefreshHeader.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.ModuleClickEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // This entry's nine handlers repeat the fragment entries' web and module events and add
        // UpdateAppEvent, which MainActivity, CcsMainActivity and AppUpdateFragment also handle.
        putIndex(new SimpleSubscriberInfo(com.drarezo.activity.CcsModuleWebActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlKickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlAppBackGroundEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.web.events.OpenWebviewEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.UpdateAppEvent.class, ThreadMode.MAIN),
        }));

        // POSTING together with sticky means a stored MucServerListOkEvent is delivered inside the
        // register call, on the registering thread. Later posts run synchronously on the posting
        // thread.
        putIndex(new SimpleSubscriberInfo(app.jalvobex.MucServerListWaiter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.event.MucServerListOkEvent.class, ThreadMode.POSTING, 0, true),
        }));

        // Like the other connectors, a sticky MAIN handler for WebServiceConnectEvent. It is a
        // separate key from CcsModuleWebFragment.WebServiceConnector, because lookup is by exact
        // class.
        putIndex(new SimpleSubscriberInfo(com.drarezo.ccs.fragment.CcsBaseModuleWebFragment.WebServiceConnector.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.web.WebServiceConnectEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Default POSTING, priority 0 and not sticky: ServiceFavEvent is handled on the posting
        // thread.
        putIndex(new SimpleSubscriberInfo(com.drarezo.favorites.Favorites.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.serviceno.event.ServiceFavEvent.class),
        }));

        // This is the only entry whose method is not named onEvent. The string must match the
        // declared method exactly; renaming the method without updating it makes registration of
        // this fragment fail.
        putIndex(new SimpleSubscriberInfo(com.drarezo.contacts.fragment.OrganizationFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventSyncFinish", com.branoro.events.HideSyncLoadingEvent.class, ThreadMode.MAIN),
        }));

        // This entry has the same five handlers as CcsModuleWebFragment minus its module refresh
        // trio. Which of these events reach a given instance depends on its runtime class and on
        // the superclass walk.
        putIndex(new SimpleSubscriberInfo(com.drarezo.ccs.fragment.CcsBaseModuleWebFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlKickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlAppBackGroundEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.web.events.OpenWebviewEvent.class, ThreadMode.MAIN),
        }));

        // Only MucFailedEvent is sticky here. A failure posted with postSticky before MainActivity
        // registers is still delivered, while the other seven events reach it only if posted after
        // registration.
        putIndex(new SimpleSubscriberInfo(com.drarezo.main.activity.MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.RefreshThemeEventMc.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.LoginEventMc.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.DownloadInterruption.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.MdEvent.RefreshLanguageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.UpdateAppEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.HideSyncLoadingEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.drarezo.main.event.MucFailedEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // UpdateTabUnreadEventEx is a different class from the UpdateTabUnreadEvent indexed for
        // HomeFragment, and it is handled on the main thread rather than in BACKGROUND.
        putIndex(new SimpleSubscriberInfo(com.drarezo.activity.CcsMainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.UpdateAppEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.BottomBarEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.drarezo.event.UpdateTabUnreadEventEx.class, ThreadMode.MAIN),
        }));

        // This entry has the same eight handlers as CcsModuleWebFragment and ModuleWebActivity, in
        // a different order. The listing order does not set delivery order; only priority does.
        putIndex(new SimpleSubscriberInfo(com.drarezo.ccs.fragment.CcsEngineerModuleWebFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlKickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlAppBackGroundEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.web.events.OpenWebviewEvent.class, ThreadMode.MAIN),
        }));

        // This entry covers the app-update flow: the update notice, progress updates and an
        // interrupted download, all on the main thread.
        putIndex(new SimpleSubscriberInfo(com.branoro.fragment.AppUpdateFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.UpdateAppEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.MdEvent.RefreshAppUpdateProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.DownloadInterruption.class, ThreadMode.MAIN),
        }));

        // RecModeChangeEvent is MAIN here but BACKGROUND for V5SessionFragment. Thread mode is per
        // subscriber method, so one post can run these two handlers on different threads.
        putIndex(new SimpleSubscriberInfo(com.drarezo.session.setting.GroupSettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.RecModeChangeEvent.class, ThreadMode.MAIN),
        }));

        // This is a third nested connector with the same sticky WebServiceConnectEvent handler,
        // keyed separately from CcsModuleWebActivity itself.
        putIndex(new SimpleSubscriberInfo(com.drarezo.activity.CcsModuleWebActivity.WebServiceBinder.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.web.WebServiceConnectEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // This fragment is indexed apart from its nested WebServiceConnector. Registering the
        // fragment does not register the connector, and registering the connector does not
        // register the fragment.
        putIndex(new SimpleSubscriberInfo(com.drarezo.ccs.fragment.CcsModuleWebFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlKickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlAppBackGroundEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.web.events.OpenWebviewEvent.class, ThreadMode.MAIN),
        }));

        // AddContactEvent and RemoveContactEvent are nested in ContactChangeEvent, and each needs
        // its own onEvent overload.
        putIndex(new SimpleSubscriberInfo(com.drarezo.contacts.fragment.ContactsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.ContactChangeEvent.AddContactEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.ContactChangeEvent.RemoveContactEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.HideSyncLoadingEvent.class, ThreadMode.MAIN),
        }));

        // With superclass checking on, a registered subclass of McBaseActivity makes EventBus
        // consult this entry during its hierarchy walk. The subclass then also gets this
        // ShowLoadingDialogEvent handler.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.McBaseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.ShowLoadingDialogEvent.class, ThreadMode.MAIN),
        }));

        // ChangeEvent is a third nested ContactChangeEvent type, distinct from the add and remove
        // events handled by ContactsFragment.
        putIndex(new SimpleSubscriberInfo(com.drarezo.contacts.activity.V5VCardActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.events.ContactChangeEvent.ChangeEvent.class, ThreadMode.MAIN),
        }));

        // This is the outer activity's entry, separate from
        // ModuleWebActivity.ModuleWebActivitySubscriber. The activity instance and its subscriber
        // object are registered and looked up independently.
        putIndex(new SimpleSubscriberInfo(com.branoro.activity.ModuleWebActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleChangeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.RefreshModuleFailEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.map.sdk.event.UpdatingMapLocationEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.RefreshWebEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlKickedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.web.events.OpenWebviewEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.branoro.events.AidlAppBackGroundEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Adds one subscriber's handler list, or replaces it: a second info for the same class
     * overwrites the first, because HashMap.put keeps one value per key.
     */
    public static void putIndex(SubscriberInfo info) {
        // The key comes from the info itself, so it always matches the class the info describes.
        subscriberInfos.put(info.getSubscriberClass(), info);
    }

    /**
     * EventBus calls this once per class as it walks up from a registered subscriber. The
     * superclass search is done by EventBus, not here.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Lookup is by exact class identity, so a subclass that has no entry of its own misses
        // here and is then looked up again through its parent.
        SubscriberInfo info = subscriberInfos.get(subscriberClass);
        // An unindexed class, such as a superclass with no entry, gives null. EventBus then scans
        // that class by reflection instead of failing.
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
