/*
 * Drives the client's connection lifecycle through one eagerly created singleton. connect
 * validates the option, stores a deep clone and hands runConnect to a one-thread connect executor,
 * which migrates the user database and opens the socket. A two-second timer started by init calls
 * checkConnection, which calls connect again for certain statuses. onStatusChange reacts to status
 * updates: login success runs the post-login work, while failure, kick and disconnect call
 * release, which closes sockets, shuts down all three executors, clears the option and unregisters
 * managers. The running flag, the option and the executors are shared between caller threads and
 * pool threads.
 */
package com.drarezo.im.core;

import com.j256.ormlite.dao.DaoManager;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.MIMSdkOption;
import com.drarezo.im.api.listener.ImLifecycleListener;
import com.drarezo.im.api.listener.StatusListener;
import com.drarezo.im.api.listener.UserListener;
import com.drarezo.im.api.manager.ChatManager;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.manager.MmkvManager;
import com.drarezo.im.api.manager.NonTraceManager;
import com.drarezo.im.api.manager.SessionManager;
import com.drarezo.im.api.model.UserCfgNetwork;
import com.drarezo.im.api.type.PlatformMode;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.api.utils.BasicThreadFactory;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.internal.ManagerFactory;
import com.drarezo.im.network.ImSocketClient;
import com.drarezo.im.network.file.FileSocketClient;
import com.drarezo.im.network.file.FileSocketClientRec;
import com.drarezo.im.rest.ImFunction;
import com.drarezo.imfile.FileSDK;
import com.drarezo.imfile.api.model.Bucket;
import com.drarezo.imfile.api.request.From;

import app.im.manager.AndroidManagerAccessor;
import app.im.manager.EventManagerAccessor;
import app.im.manager.GroupManagerAccessor;
import app.im.manager.LogManagerAccessor;
import app.im.manager.MessageManagerAccessor;
import app.im.manager.SessionManagerAccessor;
import app.im.manager.SettingManagerAccessor;
import app.im.manager.TidManagerAccessor;
import app.im.manager.TrafficManagerAccessor;
import app.im.manager.UserManagerAccessor;
import app.im.database.ImCommonHelperAccess;
import app.im.database.ImUserHelperAccess;

import io.reactivex.Observable;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ImConnect {
    /**
     * Last accepted option, held as a deep clone; checkConnection reconnects with it, the getters
     * fall back to it, and release clears and nulls it, which also stops checkConnection from
     * acting.
     */
    public MIMSdkOption option;
    /**
     * Single-thread scheduler that runs checkConnection every two seconds; each
     * startReconnectTimer call replaces it and release nulls it.
     */
    public ScheduledExecutorService reconnectExecutor;
    /**
     * One-thread pool that serialises connect attempts; ensureConnectExecutor creates it lazily
     * and release shuts it down.
     */
    public ExecutorService connectExecutor;
    /**
     * General worker pool sized by ensureExecutor and handed out by getExecutor; it is null until
     * the first connect submits work and again after release.
     */
    public ExecutorService executor;
    /**
     * True while runConnect is working, including its one-second pause; connect refuses to submit
     * a new attempt while it is set.
     */
    public AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Static single-thread executor exposed through getSingleExecutor; release never shuts it
     * down, so it outlives every session.
     */
    public static ExecutorService singleExecutor= Executors.newSingleThreadExecutor();

    /**
     * Created when the class loads, so the constructor's legacy database rename runs at that
     * point.
     */
    public final static ImConnect INSTANCE = new ImConnect();

    /**
     * Outgoing byte payloads; enqueue avoids adding the same array object twice and release
     * empties the queue.
     */
    public LinkedBlockingQueue<byte[]> sendQueue = new LinkedBlockingQueue<>();

    /**
     * A null status is ignored. For a non-null status the local reaction runs first and only then
     * are StatusListener instances notified, so listeners see the result of onLoginSuccess or
     * release; statuses not listed in the switch only reach the listeners.
     */
    public void onStatusChange(final StatusCode status) {
        if (status != null) {
            switch (status) {
                case LOGIN_SUCCESS:
                    this.onLoginSuccess();
                    break;
                case LOGIN_FAILED:
                case KICKED:
                    this.release();
                    break;
                case DISCONNECT:
                    // On disconnect, pending events are dropped before the same teardown used for
                    // login failure and kicks.
                    EventManagerAccessor.getEventManager().removeEvents();
                    this.release();
                    break;
            }

            ImListeners.newBuilder()
                    .listenersOf(StatusListener.class)
                    .snapshotAll()
                    .dispatch(new ImListeners.ListenerCallback<StatusListener>() {
                        @Override
                        public void call(StatusListener listener) {
                            listener.change(status);
                        }
                    });
        }
    }


    /**
     * Moves a common database stored under the older mixed-case file name to the lower-case name,
     * and only when the new file does not exist yet, so an existing new file is never overwritten.
     */
    private void renameLegacyCommonDb() {
        File defaultDb = AndroidManagerAccessor.getAndroidManager().databasePath("im_common.db");
        if (!defaultDb.exists()) {
            File oldDb = AndroidManagerAccessor.getAndroidManager().databasePath("IM_Common.db");
            if (oldDb.exists()) {
                oldDb.renameTo(defaultDb);
            }
        }
    }

    /**
     * Runs only when the username differs from the empId and no im_<empId>.db exists yet. If a
     * legacy <username>_IM.db is present it is renamed and the saved key is built from the
     * username, otherwise from the empId. The key is saved under USER_DB_PWD_FORMAT, so an empId
     * of "e1" yields the setting "common_user_db_pwd_e1".
     */
    private void migrateUserDb() {
        String empId = MIMClient.getEmpId();
        boolean equals = ImTextUtils.equals(MIMClient.getUsername(), MIMClient.getEmpId());
        if (!equals) {
            File userDb = AndroidManagerAccessor.getAndroidManager().databasePath(String.format("im_%s.db", empId));
            if (!userDb.exists()) {
                File oldUserDb = AndroidManagerAccessor.getAndroidManager().databasePath(String.format("%s_IM.db", MIMClient.getUsername()));
                String dbKey;
                if (oldUserDb.exists()) {
                    LogManagerAccessor.getLogManager().i("OldDb:" + oldUserDb.getName() + " rename to " + userDb.getName());
                    dbKey = ImSecurity.buildDbKey(MIMClient.getUsername(), AndroidManagerAccessor.getAndroidManager().packageName());
                    oldUserDb.renameTo(userDb);
                } else {
                    dbKey = ImSecurity.buildDbKey(MIMClient.getEmpId(), AndroidManagerAccessor.getAndroidManager().packageName());
                }
                SettingManagerAccessor.getSettingManager().saveLocalCommon(String.format(Locale.getDefault(), ImConstants.USER_DB_PWD_FORMAT, MIMClient.getEmpId()), dbKey);
            }
        }
    }

    /**
     * Restores the send-failed state of sessions and messages only for a user with a recorded
     * login; any exception is logged rather than thrown, so callers continue.
     */
    private void restoreSendFailedState(String username) {
        try {
            if (LogManagerAccessor.getLogManager().existsLoginUser(username)) {
                SessionManagerAccessor.getSessionManager().restoreSendFailedState();
                MessageManagerAccessor.getMessageManager().restoreSendFailedState();
            }
        } catch (Exception e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }
    /**
     * Reads the identity from the socket's own option clone rather than from this.option. Each
     * block logs its own exceptions, so a failure in persistence or the database upgrade does not
     * stop the access query, the network configuration request or the lifecycle dispatch that
     * follow.
     */
    private void onLoginSuccess() {
        String username = ImSocketClient.getInstance().getConnectOption()
          .username;
        String empId = ImSocketClient.getInstance().getConnectOption()
          .empId;
        try {
            if (!ImTextUtils.isEmpty(username)) {
                restoreSendFailedState(username);
                // Saved so that getUsername and getEmpId can still answer after the socket and the
                // option are gone.
                MmkvManager.Companion.get().mmkv()
                  .putString(ImConstants.LAST_USERNAME, username);
                MmkvManager.Companion.get().mmkv()
                        .putString(ImConstants.LAST_EMPID, empId);

                LogManagerAccessor.getLogManager().saveLoginHistory(username, empId);

                // Overwrites any locally saved option with an empty string once login succeeds.
                SettingManagerAccessor.getSettingManager()
                  .saveLocal(ImConstants.OPTION_KEY, "");

                // Moves team loading to the io scheduler so it does not run on the thread that
                // reports login success.
                Observable.just(username).observeOn(AndroidManagerAccessor.getAndroidManager().io())
                        .subscribe(s -> GroupManagerAccessor.getGroupManager()
                          .getTeams());
            }

            // The user database upgrade runs even when the username is empty.
            ImUserHelperAccess.getUserHelper()
                    .getUpgrader()
                    .upgrade();
        } catch (Exception e) {
            LogManagerAccessor.getLogManager().e(e);
        }
        // Runs asynchronously on the io scheduler; errors go to the log instead of surfacing to
        // the caller.
        UserManagerAccessor.getUserManager()
                .getAccess()
                .subscribeOn(AndroidManagerAccessor.getAndroidManager().io())
                .subscribe(userAccess -> {
                    if (MIMClient.isDebug()) {
                        LogManagerAccessor.getLogManager()
                          .i("UserAccessInfo: " + userAccess.toString());
                    }
                    ImListeners.newBuilder()
                            .listenersOf(UserListener.class)
                            .snapshotAll()
                            .dispatch(new ImListeners.ListenerCallback<UserListener>() {
                                @Override
                                public void call(UserListener listener) {
                                    listener.refreshAccess(userAccess);
                                }
                            });
                }, LogManagerAccessor.getLogManager()::e);

        try {

            UserManagerAccessor.getUserManager()
                    .checkCfgNetwork()
                    .subscribeOn(AndroidManagerAccessor.getAndroidManager().io())
                    .concatMap(new ImFunction<>())
                    .subscribe(imResult -> {
                        // The IM file bucket takes the server's bucket id, role and salt before
                        // UserListener instances hear about the new configuration.
                        Bucket bucket = FileSDK.getBucket(From.IM);
                        UserCfgNetwork usrCfgNetwork = imResult.getData();

                        bucket.setId(usrCfgNetwork.getBucket());
                        bucket.setRole(usrCfgNetwork.getRole());
                        bucket.setSalt(usrCfgNetwork.getSalt());

                        ImListeners.newBuilder()
                                .listenersOf(UserListener.class)
                                .snapshotAll()
                                .dispatch(new ImListeners.ListenerCallback<UserListener>() {
                                    @Override
                                    public void call(UserListener listener) {
                                        listener.checkCfgNetwork(usrCfgNetwork);
                                    }
                                });
                    }, LogManagerAccessor.getLogManager()::e);
        } catch (Exception e) {
            LogManagerAccessor.getLogManager().e(e);
        }

        try {
            ImListeners.newBuilder()
                    .listenersOf(ImLifecycleListener.class)
                    .snapshot()
                    .dispatch(new ImListeners.ListenerCallback<ImLifecycleListener>() {
                        @Override
                        public void call(ImLifecycleListener listener) {
                            listener.onLoginSuccess();
                        }
                    });
        } catch (Exception e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    /**
     * Runs on the connect executor's only thread. Lifecycle listeners hear about the connect
     * before the flag is raised, and the finally block clears the flag even when the migration or
     * the socket connect throws.
     */
    private void runConnect(final MIMSdkOption option) {
        try {
            ImListeners.newBuilder().listenersOf(ImLifecycleListener.class).snapshot().dispatch(new ImListeners.ListenerCallback<ImLifecycleListener>() {
                @Override
                public void call(ImLifecycleListener listener) {
                    listener.onConnect(option);
                }
            });


            // Marks a connect in progress so connect will not queue another until this finishes.
            running.set(true);
            // The socket gets a deep clone so that release clearing this.option does not affect
            // it.
            MIMSdkOption clone = option.deepClone();

            // Migration runs before the socket opens, on every connect attempt.
            migrateUserDb();
            ImSocketClient.getInstance().connect(clone);

            // Holds the connect thread and the running flag for one second after the socket call
            // returns, so connect logs and skips any checkConnection ticks in that window.
            Thread.sleep(1000L);
        } catch (Exception e) {
            LogManagerAccessor.getLogManager().e(e);
        } finally {
            if (MIMClient.isDebug()) {
                LogManagerAccessor.getLogManager().i("MIMClient execute finally");
            }
            running.set(false);
        }
    }

    /**
     * Stores a deep clone only when no option is held or the new one is not equal to it; if the
     * clone fails, the error is logged and the previous option is kept.
     */
    private void updateOption(final MIMSdkOption option) {
        if ((this.option == null) || !this.option.equals(option)) {
            try {
                setOption(option.deepClone());
            } catch (Exception e) {
                LogManagerAccessor.getLogManager().e(e);
            }
        }
    }

    public static ImConnect getInstance() {
        return INSTANCE;
    }


    public static ExecutorService getSingleExecutor() {
        return singleExecutor;
    }
/**
     * 本方法尽量保证线程池有且只有1个实例，且只有1个线程执行连接请求，保证执行顺序，不会乱序，带排队功能
     */
    private void ensureConnectExecutor() {
        // Recreated only when absent or shut down. The queue is unbounded, so DiscardPolicy only
        // applies to tasks submitted after shutdown, which are dropped without an exception.
        if (connectExecutor == null || connectExecutor.isShutdown()) {
            ThreadFactory factory = new BasicThreadFactory.Builder().namingPattern("Im-connect-pool-%d").daemon(true).build();
            connectExecutor = new ThreadPoolExecutor(1, 1,
                    0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<java.lang.Runnable>(),
                    factory,
                    new ThreadPoolExecutor.DiscardPolicy());
        }
    }

    /**
     * 本方法尽量保证线程池有且只有1个实例
     */
    private void ensureExecutor() {
        if (executor == null || executor.isShutdown()) {
            // Clamps a non-positive processor count to 1, so the pool has at least 2 core threads
            // and a maximum of at least 3.
            int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
            if (NUMBER_OF_CORES <= 0) {
                NUMBER_OF_CORES = 1;
            }
            if (MIMClient.getBuilder().platformMode == PlatformMode.MOBILE) {
                final int KEEP_ALIVE_TIME = 0;
                final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.MINUTES;
                // With 4 cores this gives 5 core threads, up to 9 threads and a fair queue of 9;
                // once all 9 threads are busy and 9 tasks are waiting, the submitting thread runs
                // the task itself. A keep-alive of zero lets threads above the core count exit as
                // soon as they are idle.
                final int CORE_POOL_SIZE = NUMBER_OF_CORES + 1;
                final int MAX_POOL_SIZE = NUMBER_OF_CORES * 2 + 1;
                final int BLOCKING_QUEUE_SIZE = MAX_POOL_SIZE;
                final BlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<Runnable>(BLOCKING_QUEUE_SIZE, true);
                ThreadFactory factory = new BasicThreadFactory.Builder().namingPattern("Im-pool-%d").daemon(true).build();
                executor = new ThreadPoolExecutor(
                        CORE_POOL_SIZE,
                        MAX_POOL_SIZE,
                        KEEP_ALIVE_TIME,
                        KEEP_ALIVE_TIME_UNIT,
                        taskQueue,
                        factory, new ThreadPoolExecutor.CallerRunsPolicy());
            } else {
                final int KEEP_ALIVE_TIME = 0;
                final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.MINUTES;
                final int CORE_POOL_SIZE = NUMBER_OF_CORES + 1;
                // With 4 cores this allows up to 21 threads and a queue of 21; when both are full,
                // the oldest queued task is dropped to make room for the new one.
                final int MAX_POOL_SIZE = NUMBER_OF_CORES * 5 + 1;
                final int BLOCKING_QUEUE_SIZE = MAX_POOL_SIZE;
                final BlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<Runnable>(BLOCKING_QUEUE_SIZE, true);
                ThreadFactory factory = new BasicThreadFactory.Builder().namingPattern("Im-pool-%d").daemon(true).build();
                executor = new ThreadPoolExecutor(
                        CORE_POOL_SIZE,
                        MAX_POOL_SIZE,
                        KEEP_ALIVE_TIME,
                        KEEP_ALIVE_TIME_UNIT,
                        taskQueue,
                        factory, new ThreadPoolExecutor.DiscardOldestPolicy());
            }
            LogManagerAccessor.getLogManager().d("MIMClient#static cpus: " + NUMBER_OF_CORES);
        }
    }


    /**
     * Assigns even a null option and only prints a stack trace; a null option makes
     * checkConnection do nothing.
     */
    public void setOption(MIMSdkOption option) {
        this.option = option;
        if (null == option) {
            new RuntimeException("mConnectOption == null").printStackTrace();
        }
    }


    /**
     * Stops any running timer first so only one checkConnection schedule exists; the first check
     * runs immediately, then every two seconds.
     */
    public void startReconnectTimer() {
        if (reconnectExecutor != null) {
            if (!reconnectExecutor.isShutdown()) {
                reconnectExecutor.shutdownNow();
            }
        }

        ThreadFactory threadFactory = new BasicThreadFactory.Builder()
                .namingPattern("Im-reconnect-pool-%d")
                .daemon(true)
                .build();
        reconnectExecutor = new ScheduledThreadPoolExecutor(1, threadFactory);
        reconnectExecutor.scheduleAtFixedRate(this::checkConnection, 0, 2, TimeUnit.SECONDS);
    }

    /**
     * Arrays compare by reference, so contains only rejects the exact same array object, and a
     * copy with equal contents is queued again; the check scans the whole queue.
     */
    public void enqueue(byte[] bytes) {
        if (!sendQueue.contains(bytes)) {
            sendQueue.offer(bytes);
        }
    }


    /**
     * Precondition: option, username, empId and accessToken must all be present, otherwise
     * AssertionError is thrown before any state changes.
     */
    public void connect(final MIMSdkOption option) {
        if (option == null) {
            throw new AssertionError("ImConnect connect: MIMSdkOption is null");
        } else if (ImTextUtils.isEmpty(option.username)) {
            throw new AssertionError("ImConnect connect: username is null");
        } else if (ImTextUtils.isEmpty(option.empId)) {
            throw new AssertionError("ImConnect connect: empId is null");
        } else if (ImTextUtils.isEmpty(option.accessToken)) {
            throw new AssertionError("ImConnect connect: accessToken is null");
        }


        updateOption(option);

        // Keeps only one attempt in flight: a request made while a connect is running or the
        // socket is connected is just logged.
        if (AndroidManagerAccessor.getAndroidManager().networkAvailable()) {
            if (running.get() || ImSocketClient.getInstance().isConnected()) {
                LogManagerAccessor.getLogManager().e("MIMClient is running current state: " + (MIMClient.getStatus() != null ? MIMClient.getStatus().name() : "null"));
            } else {
                ensureConnectExecutor();
                ensureExecutor();
                connectExecutor.execute(() -> runConnect(option));
                LogManagerAccessor.getLogManager().i("MIMClient is running (submit task)");
            }
        } else {
            // When offline, NETWORK_ERROR is set only on the change into it, so repeated timer
            // ticks do not run restoreSendFailedState again.
            if (MIMClient.getStatus() != StatusCode.NETWORK_ERROR) {
                ImStatus.getInstance().setStatusCode(StatusCode.NETWORK_ERROR);
                restoreSendFailedState(option.username);
            }
        }
    }

    /**
     * Resolves from the socket's option, then this.option, then the last empId saved at login, and
     * returns "" when none of them is non-empty.
     */
    public String getEmpId() {
        if (ImSocketClient.getInstance().getConnectOption() != null && !ImTextUtils.isEmpty(ImSocketClient.getInstance().getConnectOption().empId)) {
            return ImSocketClient.getInstance().getConnectOption().empId;
        } else if (this.option != null && !ImTextUtils.isEmpty(option.empId)) {
            return option.empId;
        } else {
            String lastEmpId = MmkvManager.Companion.get().mmkv().getString(ImConstants.LAST_EMPID, "");
            if (!ImTextUtils.isEmpty(lastEmpId)) {
                return lastEmpId;
            }
        }

        return "";
    }

    public MIMSdkOption getOption() {
        return option;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Uses the same lookup order as getEmpId, with the username fields and the saved last
     * username.
     */
    public String getUsername() {
        if (ImSocketClient.getInstance().getConnectOption() != null && !ImTextUtils.isEmpty(ImSocketClient.getInstance().getConnectOption().username)) {
            return ImSocketClient.getInstance().getConnectOption().username;
        } else if (this.option != null && !ImTextUtils.isEmpty(option.username)) {
            return option.username;
        } else {
            String lastUsername = MmkvManager.Companion.get().mmkv().getString(ImConstants.LAST_USERNAME, "");
            if (!ImTextUtils.isEmpty(lastUsername)) {
                return lastUsername;
            }
        }
        return "";
    }

    /**
     * Always replaces the option, unlike initWithCredentials; the timer starts only when none is
     * alive, so repeated calls keep a single schedule.
     */
    public void init(MIMSdkOption option) {
        setOption(option);

        if (this.reconnectExecutor == null || reconnectExecutor.isShutdown() || reconnectExecutor.isTerminated()) {
            startReconnectTimer();
        }
    }

    /**
     * Builds an option from the credentials only when none is held, so an existing option wins
     * over these arguments.
     */
    public void initWithCredentials(String username, String empId, String accessToken) {
        if (this.option == null) {
            setOption(MIMSdkOption.builder().username(username).empId(empId).accessToken(accessToken).build());
        }

        if (this.reconnectExecutor == null || reconnectExecutor.isShutdown() || reconnectExecutor.isTerminated()) {
            startReconnectTimer();
        }
    }

    /**
     * Does nothing without an option. The switch keys on enum ordinals, so it depends on
     * StatusCode's declaration order, and a null status maps to -1 and falls through. Only MOBILE
     * and DESKTOP modes reconnect from here. connect throws AssertionError for an incomplete
     * option, and a task that throws ends its scheduleAtFixedRate schedule.
     */
    public void checkConnection() {
        if (option != null) {
            StatusCode status = MIMClient.getStatus();
            switch (status == null ? -1 : status.ordinal()) {
                case 0:
                    // For ordinal 0 with a live socket it sends receipts and prunes invalid
                    // non-trace entries; without a socket it reconnects.
                    if (ImSocketClient.getInstance().isConnected()) {
                        TidManagerAccessor.getTidManager().receipt();
                        NonTraceManager.Companion.get().removeInvalid();
                    } else {
                        if (MIMClient.getBuilder().platformMode == PlatformMode.MOBILE
                                || MIMClient.getBuilder().platformMode == PlatformMode.DESKTOP) {
                            connect(this.option);
                        }
                    }
                    break;
                // status ordinals that trigger a reconnect
                case 1:
                case 2:
                case 5:
                case 6:
                case 8:
                case 9:
                    if (MIMClient.getBuilder().platformMode == PlatformMode.MOBILE
                            || MIMClient.getBuilder().platformMode == PlatformMode.DESKTOP) {
                        connect(this.option);
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Tears down one session: socket, traffic, option, all three executors, the send queue and the
     * file sockets. Each executor is nulled after shutdownNow so that the ensure methods and
     * startReconnectTimer build fresh ones next time. The finally block clears tids and
     * unregisters managers even when closing a file socket fails.
     */
    public void release() {
        LogManagerAccessor.getLogManager().i("Im connect release");
        AndroidManagerAccessor.getAndroidManager().preferencesPut(ImConstants.LAST_USERNAME, null);
        ImSocketClient.getInstance().close();
        TrafficManagerAccessor.getTrafficManager().shutdown();
        if (this.option != null) {
            this.option.clear();
            this.option = null;
        }
        if (connectExecutor != null) {
            connectExecutor.shutdownNow();
            connectExecutor = null;
        }
        if (reconnectExecutor != null) {
            reconnectExecutor.shutdownNow();
            reconnectExecutor = null;
        }

        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        sendQueue.clear();

        try {
            FileSocketClient fileSocketClient = MIMClient.getManager(FileSocketClient.class);
            if (null != fileSocketClient) {
                fileSocketClient.close();
            }
            FileSocketClientRec fileSocketClientRec = MIMClient.getManager(FileSocketClientRec.class);
            if (null != fileSocketClientRec) {
                fileSocketClientRec.close();
            }
        } catch (Exception e) {
            LogManagerAccessor.getLogManager().e(e.getMessage());
        } finally {

            TidManagerAccessor.getTidManager().clear();
            ImMessageFileHelper.onDestroy();
            ManagerFactory.unregisterManager(ChatManager.class.getName());
            ManagerFactory.unregisterManager(GroupManager.class.getName());
            ManagerFactory.unregisterManager(MessageManager.class.getName());
            ManagerFactory.unregisterManager(SessionManager.class.getName());
            ManagerFactory.unregisterManager(FileSocketClient.class.getName());
            ManagerFactory.unregisterManager(FileSocketClientRec.class.getName());

        }

        if (!ImUserHelperAccess.isUserHelperAvailable()) {
            ImUserHelperAccess.getUserHelper().release();
        }

        if (!ImCommonHelperAccess.isCommonHelperAvailable()) {
            ImCommonHelperAccess.getCommonHelper().release();
        }
        ImGroupNotice.clearNoticeIds();
        // Pending requests are cleared only in SERVER mode.
        if (MIMClient.getBuilder().platformMode == PlatformMode.SERVER) {
            RequestWrapper.clearPending();
        }

        ImMultiPortLogin.Companion.clearLoginPorts();
        DaoManager.clearCache();
    }

    /**
     * Runs once for INSTANCE when the class loads; see renameLegacyCommonDb.
     */
    public ImConnect() {
        renameLegacyCommonDb();
    }
}
