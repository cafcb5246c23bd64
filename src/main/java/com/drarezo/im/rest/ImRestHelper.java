/*
 * Wraps the IM REST service behind a lazily built shared instance: getRestClient builds one client
 * on first use, pointed at the host from MIMClient's builder, and every request method goes
 * through it. The main flow is roaming history sync. syncRoamingMessage reads a per-session cursor
 * from local settings and fetches pages of up to 100 messages. insertRoamingMsg then writes each
 * page in a database transaction and saves the next cursor, repeating until a short page ends the
 * stream. The blocking getRoamingMessage variants share callQueryRoamingMessage for status checks
 * and subtype filtering.
 */
package com.drarezo.im.rest;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.DatabaseConnection;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImHttpException;
import com.drarezo.im.api.exception.RemoteMsgSyncDoneException;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSetting;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.model.UserCfgNetwork;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.core.ImReceiveMsg;
import com.drarezo.im.filter.MsgFilter;
import com.drarezo.im.model.DepartmentGroup;
import com.drarezo.im.utils.GsonHelper;
import com.drarezo.im.utils.IMTransactionSingleThread;

import app.im.manager.AndroidManagerAccessor;
import app.im.manager.LogManagerAccessor;
import app.im.manager.SettingManagerAccessor;
import app.im.database.ImUserHelperAccess;

import io.reactivex.Observable;

import java.io.File;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class ImRestHelper {
    public ImRestClient client;

    public static ImRestHelper instance;

    public static ImRestHelper getInstance(){
        if(instance == null){
            instance = new ImRestHelper();
        }
        return instance;
    }

    /**
     * Lazily creates the client with ImInterceptor added as a network interceptor, so it sees each
     * request as sent over the wire; later calls return the same client.
     */
    public ImRestClient getRestClient(){
        if(client ==null){
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            builder.addNetworkInterceptor(new ImInterceptor());
            ImHttpClientFactory.Builder retrofitBuilder = new ImHttpClientFactory.Builder().okHttpClientBuilder(builder);
            client = retrofitBuilder.url(MIMClient.getBuilder().immHost).build(ImRestClient.class);
        }
        return client;
    }


    /**
     * Streams roaming history for one session, one page per emission, starting at the saved cursor
     * or 30 days back. Because repeatWhen resubscribes after each completion, the chain re-reads
     * the cursor that insertRoamingMsg just saved and fetches the next page. The loop ends only
     * when an error reaches the subscriber, including the RemoteMsgSyncDoneException thrown on a
     * short or empty page.
     */
    public Observable<ImResult<List<IMMessage>>> syncRoamingMessage(@NonNull String sessionId, int... filterSubType) {
        return Observable
                .just(sessionId)
                .map((ssid) -> {
                    // 获取当前前30天的时间戳
                    Calendar calendar = Calendar.getInstance();
                    // The cutoff is 30 days ago with hour, minute and second zeroed, kept in
                    // milliseconds to match the stored cursor value.
                    calendar.add(Calendar.DAY_OF_YEAR, -30);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    long dayTime = calendar.getTimeInMillis();

                    // Only the part before "{&}" keys the cursor, so "abc{&}x" and "abc" share the
                    // setting "roamingabc".
                    String key = "roaming" + (ssid.contains("{&}") ? ssid.substring(0, ssid.indexOf("{&}")) : ssid);
                    IMSetting setting = SettingManagerAccessor.getSettingManager().getLocalSetting(key);
                    // With no cursor yet, the sync starts at the cutoff with no message id, so the
                    // first request is time-based.
                    if (setting == null) {
                        setting = new IMSetting();
                        setting.setKey(key);
                        setting.setValue(String.valueOf(dayTime));
                    } else {
                        // A cursor older than the cutoff is moved up to it and its message id
                        // dropped, so the next request goes by time from the cutoff.
                        if (Long.valueOf(setting.getValue()) < dayTime) {
                            setting.setValue(String.valueOf(dayTime));
                            setting.setExtra(null);
                        }
                    }
                    return setting;
                }).concatMap(row -> {
                    //类型要转换成10位
                    String tempSid = row.getKey().substring("roaming".length());
                    // The key was built from an already trimmed id, but a cursor saved by
                    // insertRoamingMsg under a session id containing "{&}" is trimmed again here.
                    if(tempSid.contains("{&}")){
                        tempSid = tempSid.substring(0,tempSid.indexOf("{&}"));
                    }
                    // With no saved message id, the request goes by time converted from
                    // milliseconds to seconds: 1700000000456 becomes 1700000000. Otherwise the
                    // saved message id is passed instead.
                    if (ImTextUtils.isEmpty(row.getExtra())) {
                        return getRestClient().queryRoamingChatMessages(tempSid, Long.valueOf(row.getValue()) / 1000, 100);
                    }
                    return getRestClient().queryRoamingChatMessages(tempSid, row.getExtra(), 100);
                }).concatMap(new ImFunction<List<IMMessage>>())
                .doOnNext(result -> {
                    // Any exception thrown here, including the sync-done signal, becomes a stream
                    // error that stops the repeat loop.
                    insertRoamingMsg(result,filterSubType);
                }).doOnDispose(() -> {
                    // On disposal, rolls back and releases the connection the message DAO holds
                    // for its table, so a page interrupted mid-transaction is not left open;
                    // failures here are ignored.
                    try {
                        Dao<IMMessage, Integer> dao = ImUserHelperAccess.getUserHelper().getMessageDao();
                        String tableName = dao.getTableName();
                        DatabaseConnection connection = dao.getConnectionSource().getReadWriteConnection(tableName);
                        dao.rollBack(connection);
                        dao.endThreadConnection(connection);
                    } catch (Exception e) {
                    }
                }).repeatWhen(completed -> completed);
    }

    /**
     * Stores one page of roaming messages in a single transaction and advances the session cursor
     * to the last message of the unfiltered page.
     */
    @IMTransactionSingleThread
    private void insertRoamingMsg(ImResult<List<IMMessage>> result, int... filterSubType) throws Exception {
        List<IMMessage> rows = result.getData();
        if (rows != null && rows.size() > 0) {
            int rfsize = rows.size();
            // The last message and page size are taken before subtype filtering, so the cursor
            // moves past filtered messages too and the short-page check uses the server's count.
            IMMessage last = rows.get(rfsize - 1);
            // Combines seconds with the sub-second field into milliseconds: timestamp 1700000000
            // and timestamp_u 123456 give 1700000000000 + 456 = 1700000000456.
            long lastTime = (last.getTimestamp() * 1000) + last.getTimestamp_u() % 1000;
            // filterSubType removes entries from rows itself, so rows and rList are the same list
            // afterwards.
            List<IMMessage> rList = filterSubType(rows,filterSubType);
            boolean skip = false;
            Dao<IMMessage, Integer> dao = ImUserHelperAccess.getUserHelper().getMessageDao();
            DatabaseConnection connection = dao.startThreadConnection();
            LogManagerAccessor.getLogManager().i("roaming message createOrUpdate transaction");
            // Autocommit is turned off so the page's creates and updates commit together at the
            // end.
            connection.setAutoCommit(false);
            try {
                int size = rList.size();
                for (int i = 0; i < size; i++) {
                    IMMessage message = rList.get(i);
                    skip = false;
                    // A message matched by any receive filter is not stored.
                    for (MsgFilter filter : ImReceiveMsg.getInstance().createFilters()) {
                        if (filter.shouldFilter(message)) {
                            skip = true;
                            break;
                        }
                    }
                    if (skip) continue;
                    // Stored timestamps use the same millisecond conversion as lastTime.
                    message.setTimestamp((message.getTimestamp() * 1000) + message.getTimestamp_u() % 1000);
                    // Duplicates are detected by mid.
                    IMMessage mmessage = dao.queryBuilder().where().eq("mid", message.getMid()).queryForFirst();
                    if (mmessage == null) {
                        // New roaming messages are stored as already read locally and remotely,
                        // with state "3".
                        message.setIsLocalRead(1);
                        message.setMsgIsRemoteRead(1);
                        message.setMsgState("3");
                        dao.create(message);
                    } else {
                        // 漫游消息，本身可能已经存在
                        if ("3".equals(mmessage.getMsgState()) && mmessage.getVisible() == 0) {
                            message.setVisible(1);
                            dao.update(message);
                        }
                    }
                }
                // 更新本地漫游尝试时间，与最后一条消息时间一致
                SettingManagerAccessor.getSettingManager().saveLocal("roaming" + last.getSId(), String.valueOf(lastTime), last.getMid());
                dao.commit(connection);
            } catch (SQLException e) {
                // An SQL failure rolls back the page's writes and rethrows the error to the
                // stream.
                dao.rollBack(connection);
                throw e;
            } finally {
                // The thread connection is released whether the page committed or failed.
                dao.endThreadConnection(connection);
            }
            // 如果当前获取的数量小于100条,说明再拉取也没有
            if (rfsize < 100) {
                throw new RemoteMsgSyncDoneException("No more roaming msg");
            }
        } else {
            throw new RemoteMsgSyncDoneException("No more roaming msg");
        }
    }

    /**
     * Group methods pass the response through ImFunction before taking its data; getAppAccess and
     * getCfgNetwork below skip that step.
     */
    public Observable<List<DepartmentGroup>> getDeptGroupList() {
        return getRestClient().getDeptGroupList().concatMap(new ImFunction<List<DepartmentGroup>>()).map(ImResult::getData);
    }
    public Observable<TeamInfo> createDeptGroup(String type) {
        return getRestClient().createDeptGroup(type).concatMap(new ImFunction<TeamInfo>()).map(ImResult::getData);
    }

    /**
     * 创建部门群
     * @param type 部门类型
     * @param name 群名称
     * @param ouids 成员用户ID们
     */
    public Observable<TeamInfo> createByDepart(String type, String name, String... ouids) {
        return getRestClient().createByDepart(type, ouids, name).concatMap(new ImFunction<TeamInfo>()).map(ImResult::getData);
    }
    /**
     * 获取AppAccess
     */
    public Observable<JsonElement> getAppAccess() {
        return getRestClient().getAppAccess().map(ImResult::getData);
    }

    /**
     * 校验网络是否受限
     */
    public Observable<ImResult<UserCfgNetwork>> getCfgNetwork(){
        return getRestClient().checkCfgNetwork();
    }

    /**
     * 获取漫游消息
     */
    public List<IMMessage> getRoamingMessage(@NonNull String sessionId, long startTimestamp, int pageSize, int... filterSubType) throws Exception {
        // These roaming variants block on the caller's thread; the time-based and begin-id ones
        // return pages in server order.
        return callQueryRoamingMessage(getRestClient().getRoamingChatMessages(sessionId, startTimestamp, pageSize),filterSubType);
    }

    public List<IMMessage> getRoamingMessageByBeginId(@NonNull String sessionId, String beginId, int pageSize, int... filterSubType) throws Exception {
        return callQueryRoamingMessage(getRestClient().getRoamingChatMessagesByBeginId(sessionId, beginId, pageSize), filterSubType);
    }

    public List<IMMessage> getRoamingMessageByEndId(@NonNull String sessionId, String endId, int pageSize, int... filterSubType) throws Exception {
        // The end-id page is reversed before returning, so it comes back opposite to server order.
        List<IMMessage> messageList = callQueryRoamingMessage(getRestClient().getRoamingChatMessagesByEndId(sessionId, endId, pageSize),filterSubType);
        if(messageList!=null) {
            Collections.reverse(messageList);
        }
        return messageList;
    }


    /**
     * 漫游消息统一请求入口
     */
    private List<IMMessage> callQueryRoamingMessage(Call<ImResult<List<IMMessage>>> call,int... filtersubType) throws Exception{
        // A non-2xx status or missing body throws HttpException; a body that reports failure
        // throws ImHttpException with its code and message.
        Response<ImResult<List<IMMessage>>> response = call.execute();
        if (response.isSuccessful() && response.body() != null) {
            if (response.body().isSuccess()) {
                return filterSubType(response.body().getData(),filtersubType);
            } else {
                throw new ImHttpException(response.body().getCode(), response.body().getMsg());
            }
        } else {
            throw new HttpException(response);
        }
    }

    // 移除subType在过滤列表中的消息
    private List<IMMessage> filterSubType(List<IMMessage> list,int... filtersubType){
        // Removes matches in place through the iterator and returns the same list. With no
        // subtypes given, the list comes back as is. Filter {2,5} drops every message whose
        // subType is 2 or 5.
        if(filtersubType!=null&&filtersubType.length>0){
            Iterator<IMMessage> it = list.iterator();
            while(it.hasNext()){
                IMMessage message = it.next();
                for(int subType:filtersubType){
                    if(subType==message.getSubType()){
                        it.remove();
                        break;
                    }
                }
            }
        }
        return list;

    }

    /**
     * 上传群头像
     * @param groupId 群ID
     * @param filePath 头像文件路径
     */
    public Observable<String> uploadGroupHead(String groupId, String filePath) {
        File file = new File(filePath);

        // The file goes as the multipart part named "file", and the group id as a separate request
        // body.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        RequestBody groupIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), groupId);

        return getRestClient().uploadGroupHead(groupIdBody, body)
                .map(result-> {
                    JsonParser parser = new JsonParser();
                    // getData holds a JSON string, and the url is read from its nested data
                    // object.
                    JsonObject obj = parser.parse(result.getData()).getAsJsonObject().getAsJsonObject("data");
                    return GsonHelper.getString(obj,"url");
                })
                .subscribeOn(AndroidManagerAccessor.getAndroidManager().io());
    }


}
