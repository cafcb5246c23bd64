/*
 * Static entry point of the IM client. builder(context) creates and stores a Builder whose fluent
 * setters only record values. init then copies the context, app key and debug flag into static
 * fields, starts the reconnect timer, notifies lifecycle listeners, configures the file SDK
 * through its static fields and prepares sessions. Afterwards, the static methods hand connection,
 * credentials, listener registration, data clearing and status queries to process-wide singletons
 * such as ImConnect, ImListeners and ImSessionCore.
 */
package com.drarezo.im.api;

import android.content.Context;

import androidx.lifecycle.Lifecycle;

import com.drarezo.im.api.listener.ImLifecycleListener;
import com.drarezo.im.api.listener.ImListener;
import com.drarezo.im.api.listener.ImOptionListener;
import com.drarezo.im.api.listener.UnreadListener;
import com.drarezo.im.api.loader.SessionLoader;
import com.drarezo.im.api.manager.MmkvManager;
import com.drarezo.im.api.model.IMCommand;
import com.drarezo.im.api.type.PlatformMode;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.core.ImConnect;
import com.drarezo.im.core.ImLifecycle;
import com.drarezo.im.core.ImListeners;
import com.drarezo.im.core.ImSessionCore;
import com.drarezo.im.core.ImStatus;
import com.drarezo.im.internal.ManagerFactory;
import com.drarezo.imfile.FileSDK;
import com.drarezo.imfile.api.IMFileOption;
import com.drarezo.imfile.api.logger.LogPrinter;

import app.im.file.db.FileInfoStore;
import app.im.database.ImCommonHelperAccess;
import app.im.database.ImUserHelperAccess;
import app.im.manager.AndroidManagerAccessor;
import app.im.manager.FileManagerAccessor;
import app.im.manager.MessageManagerAccessor;
import app.im.manager.SessionManagerAccessor;

import io.netty.resolver.NameResolverGroup;
import io.reactivex.Scheduler;

import java.io.File;
import java.util.List;

public class MIMClient {

    /**
     * Holds the last Builder made by builder(context); each call replaces it.
     */
    public static Builder builder;
    /**
     * Starts true, but init overwrites it with the builder's debug value, which defaults to false.
     */
    public static boolean isDebug = true;
    /**
     * One shared instance: setCommand changes it and getCommand returns it, so all callers see
     * each other's changes.
     */
    public static IMCommand mIMCommand = new IMCommand();

    public static Builder getBuilder() {
        return builder;
    }

    public final static String IMCORE_VERSION = "1.1.2";

    public static Builder builder(Context context) {
        builder = new Builder(context);
        return builder;
    }

    public static class Builder {
        public int filePort;
        public int filePortV5;
        public String fileServer;
        public String immHost;
        public LogPrinter filePrinter;
        public String fileServerV5;
        public String fileHttpV5;
        public boolean useV5File = true;
        public int msgPort;
        public String msgServer;
        public String appkey;
        public boolean debug;
        public Context context;
        public boolean useSqlite = false;
        public PlatformMode platformMode = PlatformMode.MOBILE;
        public NameResolverGroup<?> resolver;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder immHost(String immHost) {
            this.immHost = immHost;
            return this;
        }

        public Builder platfrom(PlatformMode mode){
            this.platformMode = mode;
            return this;
        }

        public Builder useSqlite(boolean useSqlite) {
            this.useSqlite = useSqlite;
            return this;
        }

        public Builder filePrinter(LogPrinter filePrinter) {
            this.filePrinter = filePrinter;
            return this;
        }

        public Builder fileServer(String fileServer) {
            this.fileServer = fileServer;
            return this;
        }

        public Builder filePort(int filePort) {
            this.filePort = filePort;
            return this;
        }

        public Builder fileHttpV5(String fileHttpV5) {
            this.fileHttpV5 = fileHttpV5;
            return this;
        }

        public Builder filePortV5(int filePortV5) {
            this.filePortV5 = filePortV5;
            return this;
        }

        public Builder fileServerV5(String fileServerV5) {
            this.fileServerV5 = fileServerV5;
            return this;
        }

        public Builder useV5File(boolean useV5File) {
            this.useV5File = useV5File;
            return this;
        }

        public Builder msgServer(String msgServer) {
            this.msgServer = msgServer;
            return this;
        }

        public Builder msgPort(int msgPort) {
            this.msgPort = msgPort;
            return this;
        }

        public Builder appkey(String appkey) {
            this.appkey = appkey;
            return this;
        }

        public Builder debug(boolean isDebug) {
            this.debug = isDebug;
            return this;
        }

        public Builder resolver(NameResolverGroup<?> resolver){
            this.resolver = resolver;
            return this;
        }

        /**
         * Registers with ImListeners at once rather than at init, so the listener is already
         * present when init notifies ImLifecycleListener and ImOptionListener instances.
         */
        public Builder registerListener(ImListener listener) {
            ImListeners.getInstance().register(listener);
            return this;
        }

        /**
         * Reads the builder's fields once, so it must run after the setters; setter calls made
         * later reach neither the statics nor FileSDK.
         */
        public void init() {
            mContext = context;
            mAppKey = appkey;
            isDebug = debug;

            AndroidManagerAccessor.getAndroidManager().initFileDownloadPath();
            ImConnect.getInstance().startReconnectTimer();

            // ImLifecycle is registered before the onInit broadcast, so it is included in that
            // broadcast if it is an ImLifecycleListener.
            MIMClient.registerListener(ImLifecycle.getInstance());
            ImListeners.newBuilder()
                    .ofType(ImLifecycleListener.class)
                    .callerThread()
                    .forEach(listener -> listener.onInit());

            // The V5 host, port, HTTP host and debug flag are set as FileSDK statics before
            // FileSDK.init; the sender choice and the optional printer are set after it.
            FileSDK.HOST = fileServerV5;
            FileSDK.PORT = filePortV5;
            FileSDK.HTTP_HOST = fileHttpV5;
            FileSDK.debug = debug;
            // The common database helper is cast to FileInfoStore, so it must be one, or a
            // ClassCastException ends init here.
            FileSDK.init((FileInfoStore) ImCommonHelperAccess.getCommonHelper());
            FileSDK.useV5Sender(useV5File);
            if (filePrinter != null) {
                FileSDK.setPrinter(filePrinter);
            }

            // The anonymous option delivers file listener callbacks on the Android manager's io
            // scheduler.
            IMFileOption option = new IMFileOption() {
                @Override
                public Scheduler getListenerScheduler() {
                    return AndroidManagerAccessor.getAndroidManager().io();
                }
            };
            option.downloadDir = AndroidManagerAccessor.getAndroidManager().recFileDir();
            // Creates the download directory and any missing parents; an existing directory is
            // left as it is.
            new File(option.downloadDir).mkdirs();

            FileSDK.setOption(option);

            AndroidManagerAccessor.getAndroidManager().registerActivityLifecycle();
            // creates the session core instance
            ImSessionCore.Companion.getInstance();

            MmkvManager.Companion.get().importSharedPreferences();
            // Sessions are prepared only when a listener asks for it and ImConnect already knows
            // an employee id; with several such listeners, SessionLoader.prepare runs once for
            // each.
            ImListeners.newBuilder()
                    .ofType(ImOptionListener.class)
                    .callerThread()
                    .forEach(listener -> {
                        if (listener.prepareSession() && !ImTextUtils.isEmpty(getEmpId())) {
                            SessionLoader.Companion.prepare();
                        }
                    });
        }
    }

    public static void setIsDebug(boolean isDebug) {
        MIMClient.isDebug = isDebug;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static String getAppKey() {
        return mAppKey;
    }

    /**
     * Set by Builder.init and null before it.
     */
    public static String mAppKey;

    /**
     * Set by Builder.init to the builder's context as passed, not converted to an application
     * context.
     */
    public static Context mContext;

    public static StatusCode getStatus() {
        return ImStatus.getInstance().getStatusCode();
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Pairs a listener with an optional Lifecycle; it can only be obtained through
     * MIMClient.listener, because the constructor and the listener setter are private.
     */
    public static class ListenerBuilder {

        private ListenerBuilder() {
        }

        public Lifecycle lifecycle;
        public ImListener listener;

        private ListenerBuilder listener(ImListener listener) {
            this.listener = listener;
            return this;
        }

        public ListenerBuilder lifecycle(Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
            return this;
        }

        /**
         * With a lifecycle, the listener is added as an observer here; registerListener(listener)
         * then passes a null lifecycle, so it is added only once.
         */
        public void register() {
            if (lifecycle != null) {
                lifecycle.addObserver(listener);
            }
            registerListener(listener);
        }
    }

    public static ListenerBuilder listener(ImListener listener) {
        return new ListenerBuilder().listener(listener);
    }

    public static void registerListener(ImListener imListener) {
        registerListener(null, imListener);
    }

    /**
     * For addObserver to compile, ImListener must be a LifecycleObserver; registration with
     * ImListeners happens whether or not a lifecycle is given.
     */
    public static void registerListener(Lifecycle lifecycle, ImListener imListener) {
        if (lifecycle != null) {
            lifecycle.addObserver(imListener);
        }
        ImListeners.getInstance().register(imListener);
    }

    /**
     * The loader joins the session core singleton that init also touches.
     */
    public static void registerSessionLoader(SessionLoader loader) {
        ImSessionCore.Companion.getInstance().addLoader(loader);
    }

    /**
     * Clears sessions, messages and the file cache, then reads the unread total and sends it to
     * UnreadListeners on the UI thread. Any exception is printed and swallowed, which also skips
     * every step after the failing one.
     */
    public static void clearData() {
        try {
            SessionManagerAccessor.getSessionManager().clear();
            MessageManagerAccessor.getMessageManager().clearAll();
            FileManagerAccessor.getFileManager().clearFileCache();
            // Read after clearing, so listeners receive the count as it stands after the clear.
            int unread = SessionManagerAccessor.getSessionManager().getAllUnread(0);
            ImListeners.newBuilder()
                    .ofType(UnreadListener.class)
                    .uiThread()
                    .forEach((l) -> l.change(unread));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearListeners() {
        ImListeners.getInstance().clear();
    }

    public static List<ImListener> getListeners() {
        return ImListeners.getInstance().getAllListeners();
    }

    /**
     * Disconnects by feeding DISCONNECT into ImConnect's status handling rather than through a
     * separate close call.
     */
    public static void disconnect() {
        ImConnect.getInstance().onStatusChange(StatusCode.DISCONNECT);
    }

    public static void connect(final MIMSdkOption option) {
        ImConnect.getInstance().connect(option);
    }

    /**
     * Hands the credentials to ImConnect, the same singleton that getUsername and getEmpId query.
     */
    public static void onResume(String username, String token, String empid) {
        ImConnect.getInstance().initWithCredentials(username, token, empid);
    }

    public static String getUserDatabaseName() {
        return ImUserHelperAccess.getUserHelper().getDatabaseName();
    }

    public static String getUsername() {
        return ImConnect.getInstance().getUsername();
    }

    public static String getEmpId() {
        return ImConnect.getInstance().getEmpId();
    }

    /**
     * Looks up the manager in ManagerFactory by the requested class.
     */
    public static <T>T getManager(Class<T> clazz){
        return ManagerFactory.getManager(clazz);
    }

    public static void setCommand(int command) {
        mIMCommand.setCommand(command);
    }

    public static IMCommand getCommand() {
        return mIMCommand;
    }
}
