/*
 * Handles a user's subscriptions to service accounts and the pushes those accounts send. It wraps
 * REST calls made through lazily built clients, whose appKeyInterceptor adds appKey, locale and
 * accessToken to every request. ORMLite DAOs keep a local cache of services, push rows and
 * per-language message rows. EventBus carries changes both ways: the shared instance from
 * getInstance registers itself in its constructor, so it receives language-refresh, push-received,
 * disable and open-content events, and it posts subscribe, message and save events for the UI.
 * Static maps hold locale codes and a sid-to-title cache that loadService and getServiceNoName
 * fill. Incoming pushes are split by classifyServiceMessageInfo into language lists, and savePush
 * then stores each list with language type 1, 2 or 3.
 */
package com.branoro.serviceno.bean;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.drarezo.http.core.OkHttpClientFactory;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.interceptor.McLanguageInterceptor;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.branoro.common.sdk.ICommonContext;
import com.drarezo.util.URLParser;
import com.branoro.commonui.CommonApplication;
import com.branoro.fragment.McDialogFragment;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.util.pinyin.PinyinFormat;
import com.branoro.map.sdk.util.pinyin.PinyinHelper;
import com.branoro.mika.rest.MikaClient;
import com.branoro.serviceno.R;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.dao.ServiceMessageDao;
import com.branoro.serviceno.dao.ServicePushDao;
import com.branoro.serviceno.event.ServiceDisableEvent;
import com.branoro.serviceno.event.ServiceMessageChangeEvent;
import com.branoro.serviceno.event.ServiceOpenContentEvent;
import com.branoro.serviceno.event.ServiceRecModeChangeRequestEvent;
import com.branoro.serviceno.event.ServiceRecPushEvent;
import com.branoro.serviceno.event.ServiceSavePushEvent;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.serviceno.event.SubscribeRefreshFailEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.serviceno.info.ServiceWelcomeInfo;
import com.branoro.serviceno.rest.SNRestObserver;
import com.branoro.serviceno.rest.ServiceRestClient;
import com.branoro.serviceno.rest.ServiceSearchResult;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.tencent.wcdb.database.SQLiteDatabase;

import app.config.rest.client.RestClientBuilderHolder;
import app.config.rx.transformer.BindingTransformer;
import serviceno.core.util.MessageHelper;
import com.branoro.serviceno.dao.db.ServiceDatabaseHelper;
import serviceno.core.ServiceNoUtils;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mixes static helpers with instance state. The instance methods depend on appKey, baseUrl and
 * pictureTextUrl, which are read once in the constructor, and on the two REST clients built on
 * first use.
 */
@NBSInstrumented
public class ServiceBean {

    /**
     * Widget identifier that onEvent(ServiceOpenContentEvent) compares against to open the native
     * conference activity instead of a web widget.
     */
    public static final String MODULE_CONFERENCE = "com.branoro.mission.videoConference";
    /**
     * Widget identifier that sends onEvent(ServiceOpenContentEvent) to openScheduleActivity, which
     * picks the screen from the message extras.
     */
    public static final String MODULE_NATIVE_SCHEDULE = "com.branoro.mission.schedule";
    public static final int TYPE_WELCOME = 1;
    public static final int TYPE_REPLY = 2;
    /**
     * Marker looked up in handleJumpUrl. Everything after it up to the end of the URL becomes the
     * identifier: "a?mc_widget_identifier=abc&b=1" yields "abc&b=1".
     */
    public static final String WIDGET_IDENTIFIER_PREFIX = "mc_widget_identifier=";

    /**
     * Keys are Locale.toString() values such as "zh_CN", "en", "en_US" and "ja_JP". They match
     * configuration.locale.toString() in appKeyInterceptor, which falls back to "cn_ZH" for any
     * locale not listed here.
     */
    public static HashMap<String, String> languageMap = new HashMap<>();
    /**
     * Cache from sid to title that getServiceNoName reads. loadService clears and rebuilds it from
     * the server list, and getServiceNoName fills it from the database when it is empty.
     */
    public static HashMap<Integer, String> serviceNameMap = new HashMap<>();
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static ServiceBean instance;
    /**
     * Built on first use by getSnRestClient. Code reading this field directly may still see null.
     */
    public ServiceRestClient snRestClient;
    public MikaClient mikaClient;
    public String appKey;
    public String baseUrl;
    public String pictureTextUrl;
    /**
     * Set after getServiceNoName starts loadService from an empty database. In the shown code it
     * is never cleared, so that path requests the list at most once per instance.
     */
    public boolean loadingService = false;

    static {
        // Locale.SIMPLIFIED_CHINESE.toString() is "zh_CN", so Chinese devices send "cn_ZH". Plain
        // English ("en") and US English both map to "en_US".
        languageMap.put(Locale.SIMPLIFIED_CHINESE.toString(), "cn_ZH");
        languageMap.put(Locale.ENGLISH.toString(), "en_US");
        languageMap.put(Locale.US.toString(), "en_US");
        languageMap.put(Locale.JAPAN.toString(), "ja_JP");
    }

    /**
     * Returns the live static map, not a copy. Callers that change it change what
     * appKeyInterceptor sends.
     */
    public static HashMap getLanguageMap() {
        return languageMap;
    }

    /**
     * Returns the same shared map that loadService clears and refills. Writes through it are
     * visible to getServiceNoName.
     */
    public static HashMap getServiceNameMap() {
        return serviceNameMap;
    }

    public ServiceBean() {
        appKey = ServiceNoUtils.getAppKey();
        baseUrl = ServiceNoUtils.getSnHost();
        pictureTextUrl = ServiceNoUtils.getImgTextDetailUrl();
        // EventBus needs at least one @Subscribe method on the class to register it. The handlers
        // below provide that.
        EventBus.getDefault().register(this);
    }

    /**
     * Moves messages out of a copy of msgCollection into msgList, enList or jpList according to
     * languageType 1, 2 or 3, and creates a list when it is null. Example: types [1,2,5,1] give
     * msgList two entries and enList one, while the type-5 message goes to no list. Because
     * messages are appended to lists that may already exist, running this twice on the same push
     * adds each message twice.
     */
    public static void classifyServiceMessageInfo(ServicePushInfo pushInfo) {
        if (pushInfo.getMsgCollection() != null) {
            // The iterator runs over this copy, so the removes below shrink only the copy and
            // leave the push's own collection unchanged.
            List<ServiceMessageInfo> msgCollection = new ArrayList<>(pushInfo.getMsgCollection());
            Iterator<ServiceMessageInfo> iterator = msgCollection.iterator();
            while (iterator.hasNext()) {
                ServiceMessageInfo messageInfo = iterator.next();
                if (messageInfo.getLanguageType() == 1) {
                    List<ServiceMessageInfo> cnList = pushInfo.getMsgList();
                    if (null == cnList) {
                        cnList = new ArrayList<>();
                        pushInfo.setMsgList(cnList);
                    }
                    cnList.add(messageInfo);
                    iterator.remove();
                } else if (messageInfo.getLanguageType() == 2) {
                    List<ServiceMessageInfo> enList = pushInfo.getEnMsgList();
                    if (null == enList) {
                        enList = new ArrayList<>();
                        pushInfo.setEnMsgList(enList);
                    }
                    enList.add(messageInfo);
                    iterator.remove();
                } else if (messageInfo.getLanguageType() == 3) {
                    List<ServiceMessageInfo> jpList = pushInfo.getJpMsgList();
                    if (null == jpList) {
                        jpList = new ArrayList<>();
                        pushInfo.setJpMsgList(jpList);
                    }
                    jpList.add(messageInfo);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Reads calendarType and userId from the message's JSON extras. Type 0 opens the schedule edit
     * screen and type 1 the meeting edit screen, both with userId and calendarId. Type 2 opens the
     * schedule list, passing the user id under the key "uid".
     */
    private void openScheduleActivity(ServiceMessageInfo info) {
        String extInfo = info.getExtras();
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(extInfo, JsonObject.class);
        int calendarType = jsonObject.get("calendarType").getAsInt();
        String userId = jsonObject.get("userId").getAsString();
        String component = null;
        int calendarId;
        Intent intent = new Intent();
        if (calendarType == 0) {
            calendarId = jsonObject.get("calendarId").getAsInt();
            component = "com.branoro.schedule.activity.ScheduleEditInfoActivity";
            intent.putExtra("userId", userId);
            intent.putExtra("calendarId", calendarId);
        } else if (calendarType == 1) {
            calendarId = jsonObject.get("calendarId").getAsInt();
            component = "com.branoro.schedule.activity.MeetingEditInfoActivity";
            intent.putExtra("userId", userId);
            intent.putExtra("calendarId", calendarId);
        } else if (calendarType == 2) {
            component = "com.branoro.schedule.activity.ScheduleActivity";
            intent.putExtra("uid", userId);
        }
        // The activity is addressed by class name through a ComponentName, so this only works
        // while that class exists in the app package.
        intent.setComponent(new ComponentName(CommonApplication.getAppContext(), component));
        // The launch uses the application context rather than an Activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK in that case.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonApplication.getAppContext().startActivity(intent);
    }

    //点击退出登录时调用
    public static void doLogout() {
        ServiceDatabaseHelper.logout();
    }

    /**
     * Lazy accessor. The first call builds the instance, which also registers it with EventBus.
     */
    public static ServiceBean getInstance() {
        if (instance == null) {
            instance = new ServiceBean();
        }
        return instance;
    }

    @NotNull
    public static int updateReadState(@NotNull ServicePushInfo opushInfo, boolean readState) {
        int result = 0;
        if (opushInfo.getPid() != null) {
            try {
                ServicePushDao pushDao = new ServicePushDao(CommonApplication.getAppContext());
                UpdateBuilder<ServicePushInfo, Integer> buider = pushDao.getDao().updateBuilder();
                buider.updateColumnValue("isRead", readState);
                buider.where().eq("pid", opushInfo.getPid());
                result = buider.update();
                MLog.i("updatePushReadState result = " + result);
                // Reached only when the update did not throw, so the object follows the database.
                // It is still set when 0 rows matched.
                opushInfo.setRead(readState);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Subscribes on the server. The request runs on the io scheduler and results are observed on
     * the main thread, so the toast and completeRunnable run on the UI thread. On success it fills
     * in letter and uid, saves the service locally if it is absent, shows a toast, runs
     * completeRunnable and then posts an ADD event.
     */
    public void addSubscribe(ServiceInfo serviceInfo, Runnable completeRunnable) {
        if (null == serviceInfo) return;
        getSnRestClient().addSubcription(serviceInfo.getSid() + "").subscribeOn(Schedulers.io())
                .compose(new BindingTransformer<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SNRestObserver<Result>() {

                    @Override
                    public void onFailed(Throwable throwable) {
                        MessageHelper.getInstance(CommonApplication.getAppContext()).showMessage(throwable.getMessage());
                    }

                    @Override
                    public void onSuccess(Result response) throws Exception {
                        // Converts the title to toneless pinyin with no separator and upper-cases
                        // it, so "服务" becomes "FUWU" and is stored as the letter field.
                        serviceInfo.setLetter(PinyinHelper.convertToPinyinString(serviceInfo.getTitle(), "", PinyinFormat.WITHOUT_TONE).toUpperCase());
                        serviceInfo.setUid(CommonApplication.getAppContext().getLastUid());
                        try {
                            ServiceDao serviceDao = new ServiceDao(CommonApplication.getAppContext());
                            // A failed local save is only logged. The success toast, the runnable
                            // and the ADD event still follow.
                            serviceDao.saveIfAbsent(serviceInfo);
                        } catch (Exception e) {
                            MLog.e(e);
                        }
                        String contentSucc = CommonApplication.getAppContext().getResources().getString(R.string.service_add_success);
                        MessageHelper.getInstance(CommonApplication.getAppContext()).showMessage(contentSucc);
                        ServiceSubscribeChangeEvent changeEvent = new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.ADD);
                        changeEvent.setServiceId(serviceInfo.getSid() + "");
                        // The runnable runs before the event is posted, so the caller's completion
                        // step happens before subscribers react to ADD.
                        completeRunnable.run();
                        EventBus.getDefault().post(changeEvent);
                    }

                });
    }

    /**
     * Deletes every row from the message, push and menu tables with raw SQL. The service table is
     * kept. A failing statement stops the statements after it, and the exception is only printed.
     */
    public void clearData() {
        try {
            //数据库删除所有缓存的数据
            SQLiteDatabase db = new SQLiteDatabase(ServiceDatabaseHelper.getHelper(CommonApplication.getAppContext()).getWritableDatabase());
            // The (Object) cast lets the instanceof compile across unrelated database types. When
            // the object is the framework SQLiteDatabase, the statement goes through the
            // instrumentation wrapper; otherwise it runs directly.
            if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "DELETE FROM ServiceMessageTable;");
            } else {
                db.execSQL("DELETE FROM ServiceMessageTable;");
            }
            if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "DELETE FROM ServicePushInfo;");
            } else {
                db.execSQL("DELETE FROM ServicePushInfo;");
            }
            if ((Object) db instanceof android.database.sqlite.SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) db, "DELETE FROM ServiceMenuTable;");
            } else {
                db.execSQL("DELETE FROM ServiceMenuTable;");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes all pushes stored for the service's sid, then posts a change event with no arguments
     * so message lists reload. A null service does nothing, and the event is posted only if the
     * delete did not throw.
     */
    public void clearMessage(ServiceInfo subscribe) {
        if (null == subscribe) {
            return;
        }
        try {
            ServicePushDao dao = new ServicePushDao(CommonApplication.getAppContext());
            dao.deleteBySid(subscribe.getSid());
            EventBus.getDefault().post(new ServiceMessageChangeEvent());
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Builds an unsaved text push with empty content, marked as sent and linked to whatever
     * findActiveBySid returns for the sid. Nothing is written to the database here.
     */
    public ServicePushInfo createEmptyPushInfo(int sid) throws SQLException {
        ServiceDao serviceDao = new ServiceDao(CommonApplication.getAppContext());
        ServiceInfo serviceInfo = serviceDao.findActiveBySid(sid);
        ServicePushInfo servicePushInfo = new ServicePushInfo();
        servicePushInfo.setSubscribe(serviceInfo);
        servicePushInfo.setContent("");
        servicePushInfo.setPushType("text");
        servicePushInfo.setSend(true);
        return servicePushInfo;
    }

    /**
     * Unsubscribes on the server with results on the main thread. showToast returns false, so the
     * observer's default error toast is suppressed. On failure a dialog appears only for
     * McHttpException; other errors are silent. On success the local data is removed, a toast is
     * shown and a DELETE event is posted.
     */
    public void delSubscribe(final ServiceInfo serviceInfo) {
        if (null == serviceInfo) return;
        getSnRestClient().delSubcription(serviceInfo.getSid() + "").subscribeOn(Schedulers.io())
                .compose(new BindingTransformer<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SNRestObserver<Result>() {

                    @Override
                    public void onFailed(Throwable e) {
                        // Uses the app's current activity as the dialog host. In a
                        // FragmentActivity the dialog is wrapped in a dialog fragment and handed
                        // to its fragment manager; otherwise it is shown directly.
                        Activity activity = ((ICommonContext) CommonApplication.getApp()).getCurrentActivity();
                        if (e instanceof McHttpException) {
                            Dialog dialog = new AlertDialog.Builder(activity)
                                    .setMessage(e.getMessage()).setPositiveButton(R.string.sn_i_known, null).create();
                            if (activity instanceof FragmentActivity) {
                                McDialogFragment.newInstance(dialog).show(((FragmentActivity) activity).getSupportFragmentManager());
                            } else {
                                dialog.show();
                            }
                        }
                    }


                    @Override
                    public void onFinal() {
                        super.onFinal();
                    }

                    @Override
                    public void onSuccess(Result response) throws Exception {
                        try {
                            // The receive-mode request for the sid is posted with value 0 first.
                            // Then clearMessage removes the pushes and posts its own change event,
                            // and finally the service row is deleted. An SQLException from the row
                            // delete is only logged, and the toast and DELETE event still follow.
                            EventBus.getDefault().post(new ServiceRecModeChangeRequestEvent(serviceInfo.getSid(), 0));
                            clearMessage(serviceInfo);
                            new ServiceDao(CommonApplication.getAppContext()).deleteBySid(serviceInfo.getSid());
                        } catch (SQLException e) {
                            MLog.e(e);
                        }
                        String contentSucc = CommonApplication.getAppContext().getResources().getString(R.string.service_delete_success);
                        MessageHelper.getInstance(CommonApplication.getAppContext()).showMessage(contentSucc);
                        ServiceSubscribeChangeEvent changeEvent = new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.DELETE);
                        changeEvent.setServiceId(serviceInfo.getSid() + "");
                        EventBus.getDefault().post(changeEvent);
                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        return false;
                    }
                });
    }

    public interface GetServiceInfoCallBack {
        void callBack(ServiceInfo info, Result result);
    }

    /**
     * Fetches one service from the server. There is no observeOn, so the callback runs on the
     * thread that delivers the result. On failure the callback gets a null service and a Result
     * with code -100 and the error message. On success any returned service has its letter set and
     * its cached row updated.
     */
    public void fetchSubscribe(Integer sid, final GetServiceInfoCallBack callback, final boolean showErrorToast) {
        getSnRestClient().getServiceById(sid + "").subscribeOn(Schedulers.io()).compose(new BindingTransformer<>()).subscribe(new SNRestObserver<Result<ServiceInfo>>() {
            @Override
            public void onFailed(Throwable e) {
                Result result = new Result();
                result.setCode(-100);
                result.setMsg(e.getMessage());
                callback.callBack(null, result);
            }

            @Override
            public boolean showToast(Throwable e) {
                // Lets the caller choose whether SNRestObserver shows its default error toast.
                return showErrorToast;
            }

            @Override
            public void onSuccess(Result<ServiceInfo> result) throws Exception {
                ServiceInfo subscribe = null;
                if (result.getData() != null) {
                    subscribe = result.getData();
                    subscribe.setLetter(PinyinHelper.convertToPinyinString(subscribe.getTitle(), "", PinyinFormat.WITHOUT_TONE).toUpperCase());
                    try {
                        ServiceDao serviceDao = new ServiceDao(CommonApplication.getAppContext());
                        // ORMLite's update writes by id and does not insert, so a service with no
                        // cached row stays uncached.
                        serviceDao.getDao().update(subscribe);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                if (null != callback) {
                    // When the server returns no data the callback still runs, with a null service
                    // and the raw result.
                    callback.callBack(subscribe, result);
                }
            }
        });
    }

    /**
     * Looks up the locally cached active service for the sid. Returns null when findActiveBySid
     * finds none or when an exception is logged.
     */
    public ServiceInfo fetchSubscribeLocal(Integer sid) {
        ServiceInfo subscribe = null;
        try {
            ServiceDao serviceDao = new ServiceDao(CommonApplication.getAppContext());
            subscribe = serviceDao.findActiveBySid(sid);
        } catch (Exception e) {
            MLog.e(e);
        }
        return subscribe;
    }

    /**
     * Selects only the "id" column, so the returned ServiceInfo objects have just that field
     * filled in. Returns null if the query throws.
     */
    public List<ServiceInfo> getAllServiceNoIds() {
        List<ServiceInfo> serviceInfos = null;
        try {
            ServiceDao serviceDao = new ServiceDao(CommonApplication.getAppContext());
            serviceInfos = serviceDao.getDao().queryBuilder().
                    selectColumns("id").query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serviceInfos;
    }

    /**
     * Adds appKey, locale and accessToken as query parameters to every request of both REST
     * clients. The locale and token are read on each call, so they follow language and login
     * changes. Example: device locale "ja_JP" sends "ja_JP", while "fr_FR" is not in languageMap
     * and sends "cn_ZH".
     */
    public Interceptor appKeyInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String lang = CommonApplication.getAppContext().getResources().getConfiguration().locale.toString();
            lang = TextUtils.isEmpty(languageMap.get(lang)) ? "cn_ZH" : languageMap.get(lang);
            String accessToken = CommonApplication.getAppContext().getAccessToken();
            HttpUrl httpUrl = request.url().newBuilder().addQueryParameter("appKey", appKey).addQueryParameter(
                    "locale", lang).addQueryParameter("accessToken", accessToken).build();
            request = request.newBuilder().url(httpUrl).build();
            return chain.proceed(request);
        }
    };

    /**
     * Built once, against the app's main host rather than baseUrl. It uses appKeyInterceptor
     * without the language interceptor, and Gson parses dates as "yyyy-MM-dd HH:mm:ss".
     */
    public MikaClient getMikaClient() {
        if (mikaClient == null) {
            okhttp3.OkHttpClient.Builder builder = OkHttpClientFactory.createBuilder();
            builder.addInterceptor(appKeyInterceptor);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            mikaClient = new RestClientBuilderHolder.RestClientBuilder().clientBuilder(builder).gson(gson).baseUrl(CommonApplication.getApp().getHost()).create(MikaClient.class);
        }
        return mikaClient;
    }

    public Observable<Result<ServiceSearchResult>> getServiceForName(String snName, int currentPage, int size) {
        // No schedulers are applied here, so the subscriber decides which threads run the search.
        return getSnRestClient().getServiceForName(snName, currentPage, size).compose(new BindingTransformer<>());
    }

    /**
     * Same lookup as fetchSubscribeLocal: returns the cached active service or null, and prints
     * rather than logs any exception.
     */
    public ServiceInfo getServiceNo(Integer serviceId) {
        ServiceInfo serviceInfo = null;
        try {
            ServiceDao serviceDao = new ServiceDao(CommonApplication.getAppContext());
            serviceInfo = serviceDao.findActiveBySid(serviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serviceInfo;
    }

    /**
     * Returns the cached title for sid, or the given name when none is cached. When the cache is
     * empty, it starts a database read on the io scheduler and returns at once, so the first call
     * usually gives back the fallback name. Listeners can then react to the REFRESH event and call
     * again.
     */
    public String getServiceNoName(int sid, String name) {
        if (serviceNameMap.size() == 0) {//serviceNameMap为空时，先通过数据库获取已订阅的serviceInfo对象
            Flowable.fromCallable(() -> new ServiceDao(CommonApplication.getAppContext()).
                    getDao().queryForAll()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).
                    subscribe(serviceInfoList -> {
                        // Only rows with a positive sid go into the cache. A REFRESH event is
                        // posted once the whole list has been copied in.
                        if (serviceInfoList != null && serviceInfoList.size() > 0) {//数据库中存在直接获取名字
                            for (ServiceInfo info : serviceInfoList) {
                                if (info != null && info.getSid() > 0) {
                                    serviceNameMap.put(info.getSid(), info.getTitle());
                                }
                            }
                            EventBus.getDefault().post(new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.REFRESH));
                        } else {//数据库未订阅serviceInfo对象
                            // Nothing is cached locally, so the list is requested from the server
                            // once. loadService then fills the cache and posts REFRESH itself.
                            if (!loadingService) {
                                loadService();
                                loadingService = true;//防止重复发请求
                            }
                        }
                    }, MLog::e);
        }
        String serviceName;
        // An absent or empty cached title both fall back to the caller's name.
        if (!TextUtils.isEmpty(serviceNameMap.get(sid))) {
            serviceName = serviceNameMap.get(sid);
        } else {
            serviceName = name;
        }
        return serviceName;
    }

    public ServiceRestClient getSnRestClient() {
        if (snRestClient == null) {
            okhttp3.OkHttpClient.Builder builder = OkHttpClientFactory.createBuilder();
            builder.addInterceptor(new McLanguageInterceptor(CommonApplication.getAppContext()));
            builder.addInterceptor(appKeyInterceptor);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            snRestClient = new RestClientBuilderHolder.RestClientBuilder().clientBuilder(builder).gson(gson).baseUrl((baseUrl.endsWith(File.separator) ? baseUrl : baseUrl + File.separator)).create(ServiceRestClient.class);
        }
        return snRestClient;
    }

    /**
     * An empty URL only shows a message. A URL carrying the widget marker opens the widget named
     * after the marker. Any other URL gets a username parameter set to the last uid and opens in
     * the web screen with share and summary data. This last branch reads serviceInfo.getSid(), so
     * it needs a non-null serviceInfo.
     */
    public void handleJumpUrl(ServiceInfo serviceInfo, String title, String url, int shareflag, String summary, String imgUrl, String defTitle) {
        if (TextUtils.isEmpty(url)) {
            MessageHelper.getInstance(CommonApplication.getAppContext()).showMessageRes(R.string.mc_url_cant_be_null);
            return;
        }
        if (null != url && url.contains(WIDGET_IDENTIFIER_PREFIX)) {
            // Takes the text after the marker, so query parameters that follow it stay part of the
            // identifier.
            String widgetIdentifier = url.substring(url.indexOf(WIDGET_IDENTIFIER_PREFIX) + WIDGET_IDENTIFIER_PREFIX.length());
            WebHelper.Builder builder = WebHelper.intent(CommonApplication.getAppContext());
            builder.from(From.MAIN);
            if (null != widgetIdentifier) {
                builder.identifier(widgetIdentifier);
            }
            builder.userAgent(UserAgentType.ServiceNo);
            builder.start();
        } else {
            try {
                URLParser parser = new URLParser(url);
                parser.updateParams("username", CommonApplication.getAppContext().getLastUid());//解析URL 后面 拼接 &username=uid 的参数

                // The host compared on the next line keeps the encoded form of the rebuilt URL.
                // Every other host gets the unencoded form. If parsing throws, the original URL is
                // used unchanged.
                String host = parser.getHost().toLowerCase();
                if ("mp.weixin.qq.com".equals(host)) {
                    url = parser.toString();
                } else {
                    url = parser.toStringWithOutEncode();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sharing is always turned on, and shareflag only sets the share range. summary,
            // imgUrl and defTitle are passed through as page content, image and fallback title.
            WebHelper.intent(CommonApplication.getAppContext()).url(url).shareFlag(true).title(title).from(From.WEB).imageUrl(imgUrl).sid(serviceInfo.getSid()).content(summary).defTitle(defTitle).shareRange(shareflag).userAgent(UserAgentType.ServiceNo).start();
        }
    }

    /**
     * Fetches the subscribed list. In one ORMLite transaction it deletes every cached service,
     * clears the name cache, and inserts each returned service with its letter while refilling the
     * cache. REFRESH is posted only after the transaction returns. A request failure posts
     * SubscribeRefreshFailEvent and leaves the cache as it was.
     */
    public void loadService() {
        getSnRestClient().getSubService().subscribeOn(Schedulers.io()).compose(new BindingTransformer<>()).subscribe(new SNRestObserver<Result<List<ServiceInfo>>>() {
            @Override
            public void onFailed(Throwable throwable) {
                MLog.e(throwable);
                EventBus.getDefault().post(new SubscribeRefreshFailEvent());
            }

            @Override
            public void onSuccess(final Result<List<ServiceInfo>> result) throws Exception {
                ServiceDao serviceDao = new ServiceDao(CommonApplication.getAppContext());
                final Dao<ServiceInfo, Integer> dao = serviceDao.getDao();

                // If any create throws, the database delete is rolled back. Clearing the in-memory
                // map is not rolled back, so the map can be left partly filled.
                TransactionManager.callInTransaction(dao.getConnectionSource(), () -> {
                    dao.deleteBuilder().delete();
                    getServiceNameMap().clear();
                    List<ServiceInfo> infoList = result.getData();

                    for (int i = 0, len = infoList.size(); i < len; i++) {
                        ServiceInfo serviceInfo = infoList.get(i);
                        getServiceNameMap().put(serviceInfo.getSid(), serviceInfo.getTitle());
                        serviceInfo.setLetter(PinyinHelper.convertToPinyinString(serviceInfo.getTitle(), "", PinyinFormat.WITHOUT_TONE).toUpperCase());
                        dao.create(serviceInfo);
                    }
                    return null;
                });

                EventBus.getDefault().post(new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.REFRESH));
            }
        });
    }

    /**
     * Runs on a background thread. After a language change the subscribed list is reloaded, and
     * the interceptor sends the new locale with the request.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MdEvent.RefreshLanguageEvent event) {
        loadService();
    }

    /**
     * When a push arrives for a sid with no cached service row, fetches that service from the
     * server and inserts it. Request failures are ignored, and the local query runs on EventBus's
     * background thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventRecPush(ServiceRecPushEvent event) {
        int serviceId = event.sid;
        try {
            ServiceInfo serviceInfo = new ServiceDao(CommonApplication.getAppContext()).getDao().queryBuilder().where().eq("sid", serviceId).queryForFirst();
            if (null == serviceInfo) {
                getSnRestClient().getServiceById(serviceId + "").subscribeOn(Schedulers.io()).compose(new BindingTransformer<>()).subscribe(new SNRestObserver<Result<ServiceInfo>>() {
                    @Override
                    public void onFailed(Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(Result<ServiceInfo> result) throws Exception {
                        ServiceInfo subscribe = result.getData();
                        if (null != subscribe) {
                            subscribe.setLetter(PinyinHelper.convertToPinyinString(subscribe.getTitle(), "", PinyinFormat.WITHOUT_TONE).toUpperCase());
                        }
                        try {
                            // The row was missing before the request, so create is used here
                            // instead of update.
                            new ServiceDao(CommonApplication.getAppContext()).getDao().create(subscribe);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (SQLException throwable) {
            throwable.printStackTrace();
        }
    }

    //监听服务号停用事件
    //修改本地缓存
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventRemoveService(ServiceDisableEvent event) {
        // Copies the event's isBlock and isDeleted flags onto the cached active row for the same
        // sid and writes it back by id.
        ServiceInfo info = event.getServiceInfo();
        int sid = info.getSid();
        ServiceInfo subscribe;
        try {
            ServiceDao serviceDao = new ServiceDao(CommonApplication.getAppContext());
            subscribe = serviceDao.findActiveBySid(sid);
            subscribe.setIsBlock(event.getServiceInfo().getIsBlock());
            subscribe.setIsDeleted(event.getServiceInfo().getIsDeleted());
            ServiceDao serviceDao2 = new ServiceDao(CommonApplication.getAppContext());
            serviceDao2.getDao().update(subscribe);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever ServicePushDao.findLatestBySid finds for the sid. SQL errors reach the
     * caller.
     */
    public ServicePushInfo queryLatestPushInfo(int serviceNoId) throws SQLException {
        ServicePushDao servicePushDao = new ServicePushDao(CommonApplication.getAppContext());
        return servicePushDao.findLatestBySid(serviceNoId);
    }

    /**
     * Convenience overload that saves the push as received (edit false).
     */
    public void savePush(ServicePushInfo servicePushInfo, ServiceInfo serviceInfo) {
        savePush(servicePushInfo, serviceInfo, false);
    }

    /**
     * Stores a push received through a session under a stub ServiceInfo that has only its sid set,
     * marked not sent. There is no pushId duplicate check and no save event, unlike savePush.
     * Errors are only logged.
     */
    public void savePushFromSession(ServicePushInfo servicePushInfo, int sid) {
        ServiceInfo subscribe = new ServiceInfo();
        subscribe.setSid(sid);
        try {
            servicePushInfo.setSubscribe(subscribe);
            servicePushInfo.setSend(false);
            ServicePushDao servicePushDao = new ServicePushDao(CommonApplication.getAppContext());
            servicePushDao.getDao().create(servicePushInfo);

            List<ServiceMessageInfo> cnList = servicePushInfo.getMsgList();
            List<ServiceMessageInfo> enList = servicePushInfo.getEnMsgList();
            List<ServiceMessageInfo> jpList = servicePushInfo.getJpMsgList();
            //保存到server信息表前，先把多语言数据置为null
            servicePushInfo.setMsgList(null);
            servicePushInfo.setJpMsgList(null);
            servicePushInfo.setEnMsgList(null);
            if (cnList != null) {
                for (int i = 0; i < cnList.size(); i++) {
                    ServiceMessageInfo info = cnList.get(i);
                    // Links each message row to the push saved above and stamps its language type:
                    // 1 for the first list, 2 for enList, 3 for jpList.
                    info.setServicePush(servicePushInfo);
                    info.setLanguageType(1);
                    ServiceMessageDao dao = new ServiceMessageDao(CommonApplication.getAppContext());
                    dao.getDao().create(info);
                }
                servicePushInfo.setMsgList(new ArrayList<>(cnList));
            }
            if (enList != null) {
                for (int i = 0; i < enList.size(); i++) {
                    ServiceMessageInfo info = enList.get(i);
                    info.setServicePush(servicePushInfo);
                    info.setLanguageType(2);
                    ServiceMessageDao dao = new ServiceMessageDao(CommonApplication.getAppContext());
                    dao.getDao().create(info);
                }
                servicePushInfo.setEnMsgList(new ArrayList<>(enList));
            }

            if (jpList != null) {
                for (int i = 0; i < jpList.size(); i++) {
                    ServiceMessageInfo info = jpList.get(i);
                    info.setServicePush(servicePushInfo);
                    info.setLanguageType(3);
                    ServiceMessageDao dao = new ServiceMessageDao(CommonApplication.getAppContext());
                    dao.getDao().create(info);
                }
                servicePushInfo.setJpMsgList(new ArrayList<>(jpList));
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Builds a text push for the cached active service, marks it sent when edit is true, and saves
     * it. Returns the push even if savePush logged an error. Returns null when there is no active
     * service or the lookup throws.
     */
    public ServicePushInfo saveText(int sid, boolean edit, @Nullable String serviceNoContent) {
        ServiceInfo subscribe;
        try {
            ServiceDao serviceDao = new ServiceDao(CommonApplication.getAppContext());
            subscribe = serviceDao.findActiveBySid(sid);
            if (subscribe != null) {
                ServicePushInfo servicePushInfo = new ServicePushInfo();
                servicePushInfo.setSubscribe(subscribe);
                servicePushInfo.setContent(serviceNoContent);
                servicePushInfo.setPushType("text");
                servicePushInfo.setSend(edit);
                savePush(servicePushInfo, subscribe, edit);
                return servicePushInfo;
            }
        } catch (Exception throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    // 用于获取欢迎界面提示语
    public void welcome(String lang, int sid, final ServiceInfo serviceInfo, final String def) {
        // Requests the welcome text for the language and sid, without a toast on error. On
        // failure, a non-empty default is saved instead. On success, a null or whitespace-only
        // reply is replaced by def; for example "  " trims to empty and becomes def. Any non-empty
        // text is saved as a received text push, and a ServiceMessageChangeEvent is posted.
        getSnRestClient().welcome(lang, sid).subscribeOn(Schedulers.io()).compose(new BindingTransformer<>()).subscribe(new SNRestObserver<Result<ServiceWelcomeInfo>>() {
            @Override
            public void onFailed(Throwable e) {
                if (!TextUtils.isEmpty(def)) {//异常用本地默认的
                    ServicePushInfo servicePushInfo = new ServicePushInfo();
                    servicePushInfo.setPushType("text");
                    servicePushInfo.setContent(def);
                    savePush(servicePushInfo, serviceInfo);
                    EventBus.getDefault().post(new ServiceMessageChangeEvent(servicePushInfo, serviceInfo));
                }
            }

            @Override
            public void onSuccess(Result<ServiceWelcomeInfo> result) throws Exception {
                ServiceWelcomeInfo welcomeInfo = result.getData();
                String replyText = welcomeInfo != null ? welcomeInfo.getReplyText() : null;
                //为null或者为空格时会用本地的
                if (TextUtils.isEmpty(replyText) || TextUtils.isEmpty(replyText.trim())) {
                    replyText = def;
                }
                if (!TextUtils.isEmpty(replyText)) {
                    ServicePushInfo servicePushInfo = new ServicePushInfo();
                    servicePushInfo.setPushType("text");
                    servicePushInfo.setContent(replyText);
                    savePush(servicePushInfo, serviceInfo);
                    EventBus.getDefault().post(new ServiceMessageChangeEvent(servicePushInfo, serviceInfo));
                }
            }

            @Override
            public boolean showToast(Throwable e) {
                return false;
            }
        });
    }


    /**
     * Runs on the main thread when message content is opened. Widget identifiers go to the
     * conference screen, the schedule screen or a web widget. Picture-text messages (msgType 1)
     * get a detail URL built from pictureTextUrl. Whatever jump URL results is opened through
     * handleJumpUrl.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceOpenContentEvent event) {
        ServiceMessageInfo serviceMessage = event.getInfo();
        ServiceInfo serviceInfo = event.getServiceInfo();
        // Only openType 0, 2 or 3 (and negatives) get past this check. A null message, openType 1
        // and openType 4 or above are all ignored.
        if (serviceMessage == null || serviceMessage.getOpenType() == 1 || serviceMessage.getOpenType() >= 4)
            return;

        if (serviceMessage.getJumpUrl() != null && serviceMessage.getJumpUrl().contains("openType=1")) {
            return;
        }

        if (!TextUtils.isEmpty(serviceMessage.getMc_widget_identifier())) {
            if (TextUtils.equals(serviceMessage.getMc_widget_identifier(), MODULE_CONFERENCE)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(CommonApplication.getAppContext(), "com.branoro.videoconference.activity.VideoConferenceActivity"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CommonApplication.getAppContext().startActivity(intent);
                return;
            } else if (TextUtils.equals(serviceMessage.getMc_widget_identifier(), MODULE_NATIVE_SCHEDULE)) {
                openScheduleActivity(serviceMessage);
                return;
            }
            // Non-empty extras are stored on the plugin singleton before the widget opens.
            if (!TextUtils.isEmpty(serviceMessage.getExtras()))
                PluginBean.getInstance(CommonApplication.getAppContext()).setExtrasStr(serviceMessage.getExtras());
            WebHelper.intent(CommonApplication.getAppContext()).from(From.MAIN).identifier(serviceMessage.getMc_widget_identifier()).userAgent(UserAgentType.ServiceNo).start();
            return;
        }
        if (serviceMessage.getMsgType() == 1) {
            String host = pictureTextUrl;
            try {
                // The detail URL carries the token, message id, base_appkey, sid and pushId, all
                // set without encoding.
                URLParser parser = new URLParser(host);
                parser.updateParamsWithOutEncode("token", CommonApplication.getAppContext().getAccessToken());
                parser.updateParamsWithOutEncode("id", serviceMessage.getMsgId() + "");
                parser.updateParamsWithOutEncode("base_appkey", appKey);
                if (serviceInfo != null) {
                    // The event's service sid is preferred. The message's own sid is used only
                    // when no service came with the event.
                    parser.updateParamsWithOutEncode("sid", serviceInfo.getSid() + "");
                } else {
                    parser.updateParamsWithOutEncode("sid", serviceMessage.getSid() + "");
                }
                parser.updateParamsWithOutEncode("pushId", serviceMessage.getPushId() + "");
                // addParam is used here instead of updateParamsWithOutEncode.
                parser.addParam("snoVersion", "v4"); //说客户端支持v4
                host = parser.toStringWithOutEncode();
                // 日志中隐藏token
                MLog.i("图文URL:" + host.replaceAll("token=[^&]*", "token=***"));
                // Overwrites the message's jumpUrl in place, so the event object keeps the built
                // URL afterwards. If parsing throws, jumpUrl is left as it was.
                serviceMessage.setJumpUrl(host);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(serviceMessage.getJumpUrl())) {
            return;
        }
        String title = serviceMessage.getTitle();
        // The page title is the service title when a service is known, otherwise the message
        // title. The message title is also passed as the default title.
        handleJumpUrl(serviceInfo, serviceInfo != null ? serviceInfo.getTitle() : title, serviceMessage.getJumpUrl(), serviceMessage.getShareRange(), serviceMessage.getSummary(), serviceMessage.getImgurlS(), serviceMessage.getTitle());
    }

    /**
     * Wraps the single push in a one-element list for the list version.
     */
    public void savePush(ServicePushInfo servicePushInfo, ServiceInfo serviceInfo, boolean edit) {
        this.savePush(Collections.singletonList(servicePushInfo), serviceInfo, edit);
    }

    /**
     * List overload that saves the pushes as received (edit false).
     */
    public void savePush(List<ServicePushInfo> servicePushInfo, ServiceInfo serviceInfo) {
        savePush(servicePushInfo, serviceInfo, false);
    }

    /**
     * Saves each push with its service and edit flag, then its message rows for each language.
     * Finally it posts a ServiceSavePushEvent built from the first push and serviceInfo's sid,
     * title and icon. A null or empty list does nothing, and any exception is only logged.
     */
    public void savePush(List<ServicePushInfo> servicePushInfo, ServiceInfo serviceInfo, boolean edit) {
        try {
            if (servicePushInfo == null || servicePushInfo.isEmpty())
                return;
            for (ServicePushInfo pushInfo : servicePushInfo) {
                pushInfo.setSubscribe(serviceInfo);
                pushInfo.setSend(edit);
                ServicePushDao servicePushDao = new ServicePushDao(CommonApplication.getAppContext());
                // A pushId that is already stored returns from the whole method. With a list [A
                // new, B stored, C new], A is saved, C is not, and no event is posted.
                ServicePushInfo findPush = servicePushDao.findByPushId(pushInfo.getPushId());
                if (findPush != null)//如果重复推送，不处理
                    return;

                new ServicePushDao(CommonApplication.getAppContext()).getDao().create(pushInfo);

                List<ServiceMessageInfo> cnList = pushInfo.getMsgList();
                List<ServiceMessageInfo> enList = pushInfo.getEnMsgList();
                List<ServiceMessageInfo> jpList = pushInfo.getJpMsgList();
                //保存到server信息表前，先把多语言数据置为null
                pushInfo.setMsgList(null);
                pushInfo.setJpMsgList(null);
                pushInfo.setEnMsgList(null);
                if (cnList != null) {
                    for (int i = 0; i < cnList.size(); i++) {
                        ServiceMessageInfo info = cnList.get(i);
                        info.setServicePush(pushInfo);
                        info.setLanguageType(1);
                        ServiceMessageDao dao = new ServiceMessageDao(CommonApplication.getAppContext());
                        dao.getDao().create(info);
                    }
                    pushInfo.setMsgList(new ArrayList<>(cnList));
                }
                if (enList != null) {
                    for (int i = 0; i < enList.size(); i++) {
                        ServiceMessageInfo info = enList.get(i);
                        info.setServicePush(pushInfo);
                        info.setLanguageType(2);
                        ServiceMessageDao dao = new ServiceMessageDao(CommonApplication.getAppContext());
                        dao.getDao().create(info);
                    }
                    pushInfo.setEnMsgList(new ArrayList<>(enList));
                }
                if (jpList != null) {
                    for (int i = 0; i < jpList.size(); i++) {
                        ServiceMessageInfo info = jpList.get(i);
                        info.setServicePush(pushInfo);
                        info.setLanguageType(3);
                        ServiceMessageDao dao = new ServiceMessageDao(CommonApplication.getAppContext());
                        dao.getDao().create(info);
                    }
                    pushInfo.setJpMsgList(new ArrayList<>(jpList));
                }
            }
            ServicePushInfo first = servicePushInfo.get(0);
            // serviceInfo is dereferenced here, so it must be non-null for the event to be posted.
            ServiceSavePushEvent event = new ServiceSavePushEvent(first, serviceInfo, serviceInfo.getSid(), serviceInfo.getTitle(), serviceInfo.getIcon());
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Same subscribe flow as the overload that takes a Runnable, but with no observeOn and no
     * completion step. The toasts and ADD event run on the thread that delivers the result.
     */
    public void addSubscribe(ServiceInfo serviceInfo) {
        if (null == serviceInfo) return;
        getSnRestClient().addSubcription(serviceInfo.getSid() + "").subscribeOn(Schedulers.io())
                .compose(new BindingTransformer<>())
                .subscribe(new SNRestObserver<Result>() {

                    @Override
                    public void onFailed(Throwable throwable) {
                        MessageHelper.getInstance(CommonApplication.getAppContext()).showMessage(throwable.getMessage());
                    }

                    @Override
                    public void onSuccess(Result response) throws Exception {
                        serviceInfo.setLetter(PinyinHelper.convertToPinyinString(serviceInfo.getTitle(), "", PinyinFormat.WITHOUT_TONE).toUpperCase());
                        serviceInfo.setUid(CommonApplication.getAppContext().getLastUid());
                        try {
                            ServiceDao serviceDao = new ServiceDao(CommonApplication.getAppContext());
                            serviceDao.saveIfAbsent(serviceInfo);
                        } catch (Exception e) {
                            MLog.e(e);
                        }
                        String contentSucc = CommonApplication.getAppContext().getResources().getString(R.string.service_add_success);
                        MessageHelper.getInstance(CommonApplication.getAppContext()).showMessage(contentSucc);
                        ServiceSubscribeChangeEvent changeEvent = new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.ADD);
                        changeEvent.setServiceId(serviceInfo.getSid() + "");
                        EventBus.getDefault().post(changeEvent);
                    }

                });
    }

}
