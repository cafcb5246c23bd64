/*
 * Applies a batch of normal notices to local message storage and queues the UI notifications they
 * cause. handle runs each notice through handleMessage, inside one database transaction when the
 * batch has more than 20. handleMessage switches on the notice subtype to save tips, apply read
 * receipts, apply reads done by the same account's other apps, hide messages and apply recalls. It
 * also patches matching in-memory messages in receiveList and appends messages to show to
 * postList. Listener work waits in callbacks, readStatusMessages, mineReadSids and mineReadMids
 * until notifyCallbacks delivers it on the main thread, so notifyCallbacks must follow handle.
 */
package com.drarezo.im.core;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.DatabaseConnection;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.ImListener;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.impl.ChatManagerImpl;
import com.drarezo.im.utils.ArrayUtils;
import com.drarezo.im.utils.IMTransactionSingleThread;

import app.aspect.MainAspect;
import app.im.database.ImUserHelperAccess;
import app.im.manager.AndroidManagerAccessor;
import app.im.manager.LogManagerAccessor;
import app.im.manager.MessageManagerAccessor;
import app.im.manager.SessionManagerAccessor;

import io.reactivex.functions.Consumer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 普通notice
 */
public class ImNormalNotice {

    /**
     * Deferred listener notifications, added by read-receipt and recall notices and run in
     * insertion order by notifyCallbacks.
     */
    public List<ListenerCallback> callbacks = new ArrayList<>();

    /**
     * Keyed by the receipt notice's sid, so only the last message updated per sid remains. For
     * example, a receipt with sid S that updates stored m1 and then m2 leaves S mapped to m2.
     */
    public Map<String, IMMessage> readStatusMessages = new HashMap<>();
    //已读的sid集合
    public Set<String> mineReadSids = new HashSet<>();
    //已读的mid集合
    public Set<String> mineReadMids = new HashSet<>();


    /**
     * Static description of the handle execution, built once in the static block and passed into
     * the join point made on every handle call.
     */
    public static JoinPoint.StaticPart ajc$tjp_0;

    static {
        Factory factory = new Factory("ImNormalNotice.java", ImNormalNotice.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handle", "com.drarezo.im.core.ImNormalNotice",
                "java.util.List:java.util.List:java.util.Set:java.util.List", "normalNoticeList:receiveList:midSet:postList", "java.sql.SQLException", "void"), 61);
    }

    /** Advised by MainAspect.runOnImThread (around execution): the body runs on ImConnect's single IM thread. */
    @IMTransactionSingleThread
    public void handle(List<IMMessage> normalNoticeList,
                       List<IMMessage> receiveList,
                       Set<String> midSet,
                       List<IMMessage> postList) throws SQLException {
        // The state array carries the receiver, the four arguments and the join point to the
        // closure handed to MainAspect.runOnImThread.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, new Object[]{normalNoticeList, receiveList, midSet, postList});
        Object[] state = new Object[]{this, normalNoticeList, receiveList, midSet, postList, point};
        try {
            MainAspect.getInstance().runOnImThread(new ImNormalNotice$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (SQLException | RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new SQLException(t);
        }
    }

    static final void handle_aroundBody0(ImNormalNotice ajc$this, List<IMMessage> normalNoticeList, List<IMMessage> receiveList,
                                         Set<String> midSet, List<IMMessage> postList, JoinPoint point) throws SQLException {
        // A null or empty batch does nothing.
        if (normalNoticeList == null || normalNoticeList.isEmpty()) {
            return;
        }
        // Past 20 notices, the batch shares one thread connection with auto-commit off and commits
        // once at the end; at 20 or fewer each write commits on its own. An exception that escapes
        // handleMessage rolls back the transaction and skips the rest of the batch. Callbacks, the
        // sid and mid sets, and receiveList items already changed in memory stay as they are.
        if (normalNoticeList.size() > 20) {
            Dao<IMMessage, Integer> messageDao = ImUserHelperAccess.getUserHelper().getMessageDao();
            DatabaseConnection connection = messageDao.startThreadConnection();
            try {
                if (!normalNoticeList.isEmpty()) {
                    LogManagerAccessor.getLogManager().i("Im notice createOrUpdate transaction");
                    messageDao.setAutoCommit(connection, false);
                    for (IMMessage message : normalNoticeList) {
                        ajc$this.handleMessage(message, receiveList, midSet, postList);
                    }
                    messageDao.commit(connection);
                }
            } catch (Exception e) {
                LogManagerAccessor.getLogManager().e(e);
                messageDao.rollBack(connection);
            } finally {
                // Released whether commit or rollback ran.
                messageDao.endThreadConnection(connection);
            }
        } else {
            for (IMMessage message : normalNoticeList) {
                ajc$this.handleMessage(message, receiveList, midSet, postList);
            }
        }
    }

    //处理message
    private void handleMessage(IMMessage message, List<IMMessage> receiveList, Set<String> midSet, List<IMMessage> postList) {
        MessageType.SubType subType = message.getMessageSubType();
        switch (subType) {
            case MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP://红包小贴士
                try {
                    JsonElement element = message.getBodyElement();
                    if (element != null && element.isJsonObject()) {
                        // Throws if the body has no sid. The catch below then logs it, and the tip
                        // is neither saved nor posted.
                        String sid = element.getAsJsonObject().get("sid").getAsString();
                        //用消息体中的sid替换小贴士的sid
                        message.setSId(sid);
                        message.setIsLocalRead(1);
                        MessageManagerAccessor.getMessageManager().createOrUpdate(message);
                        postList.add(message);
                    }
                } catch (Exception e) {
                    LogManagerAccessor.getLogManager().e(e);
                }
                break;

            case MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP:

                try {
                    // Saved and posted as received, with its read flag unchanged. If the save
                    // fails it is logged and the tip is not posted.
                    MessageManagerAccessor.getMessageManager().createOrUpdate(message);
                    postList.add(message);
                } catch (SQLException e) {
                    LogManagerAccessor.getLogManager().e(e);
                }
                break;

            case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ: {
                // fId is the reader this receipt reports. Every listed mid gets that reader and
                // the notice's app key added.
                String fId = message.getFId();
                JsonElement element = message.getBodyElement();
                if (element != null && element.isJsonObject()) {
                    JsonObject body = element.getAsJsonObject();
                    Gson gson = new Gson();
                    // Parsed from the body's mids array into a Set that the loop below removes
                    // from.
                    Set<String> mids = gson.fromJson(body.getAsJsonArray("mids"), new TypeToken<Set<String>>() {
                    }.getType());

                    Set<String> existMids = new HashSet<>();//回执即存在的 的消息
                    //已在本批次中的mid 移出并单独记录
                    Iterator<String> iterator = mids.iterator();
                    // Example: with midSet {a, b} and mids {a, c}, existMids becomes {a}, and only
                    // c is looked up in the database below.
                    while (iterator.hasNext()) {
                        String mid = iterator.next();
                        if (midSet.contains(mid)) {
                            iterator.remove();
                            existMids.add(mid);
                        }
                    }

                    // Only batches of more than one message are patched in memory.
                    if (receiveList != null && receiveList.size() > 1) {//处理合并的消息
                        for (IMMessage item : receiveList) {
                            if (existMids.contains(item.getMid())) {//之前收到的回执消息 也存在这里 需要修改回执状态
                                item.addReadIds(fId, message.getfApp());
                                //收到已读回执 要更新isAtMe和isLocalRead
                                item.setIsAtMe(0);
                                item.setIsLocalRead(1);
                            }
                        }
                    }

                    // Only mids outside this batch remain to be queried; batch messages were
                    // handled in memory above.
                    List<IMMessage> messages = MessageManagerAccessor.getMessageManager()
                            .queryByMid(mids.toArray(new String[]{}));

                    //读回执消息还没有拉取到本地 缓存下
                    if (!message.isOffline() && (messages == null || messages.isEmpty())) {
                        // For a live receipt whose messages are not stored yet, the reader id and
                        // app key go into ChatManagerImpl.readStatusCache and merge with any sets
                        // already there; mid m uses the keys m_id and m_key. Offline receipts skip
                        // this. So does any receipt with at least one local hit, even for its mids
                        // that were not found.
                        for (String mid : mids) {
                            Set<String> readerIds = ChatManagerImpl.readStatusCache.get(mid + "_id");//"_id" 后缀,是防止和key一样;
                            Set<String> readerAppKeys = ChatManagerImpl.readStatusCache.get(mid + "_key");//"_key" 后缀,是防止和key一样;

                            if (readerIds == null) {
                                readerIds = new HashSet<>();
                            }
                            if (readerAppKeys == null) {
                                readerAppKeys = new HashSet<>();
                            }

                            readerIds.add(fId);
                            readerAppKeys.add(message.getfApp());
                            ChatManagerImpl.readStatusCache.put(mid + "_id", readerIds);
                            ChatManagerImpl.readStatusCache.put(mid + "_key", readerAppKeys);
                        }
                    }

                    //本地也存了 需要更新回执状态
                    for (int i = 0; messages != null && i < messages.size(); i++) {
                        IMMessage messageItem = messages.get(i);
                        // addReadIds reports whether the reader was new. The row is also rewritten
                        // while still marked @me or unread, so a repeated receipt for an already
                        // read message writes nothing and notifies no one.
                        boolean isAddToRead = messageItem.addReadIds(fId, message.getfApp());
                        boolean needUpdate = isAddToRead
                                || messageItem.getIsAtMe() == 1
                                || messageItem.getIsLocalRead() == 0;

                        if (needUpdate) {//需更新数据库
                            //收到已读回执 要更新isAtMe和isLocalRead
                            messageItem.setIsAtMe(0);
                            messageItem.setIsLocalRead(1);
                            try {
                                MessageManagerAccessor.getMessageManager().createOrUpdate(messageItem);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            readStatusMessages.put(message.getSId(), messageItem);
                            // Captures messageItem, so each updated message gets its own
                            // readStatusChange call when notifyCallbacks runs.
                            callbacks.add(new ListenerCallback() {
                                @Override
                                public void onResult() {
                                    ImListeners.newBuilder()
                                            .filterByInterface(MessageListener.class)
                                            .useMainThread()
                                            .subscribe(new Consumer<ImListener>() {
                                                @Override
                                                public void accept(ImListener listener) throws Exception {
                                                    MessageListener imListener = (MessageListener) listener;
                                                    imListener.readStatusChange(messageItem);
                                                }
                                            });
                                }
                            });
                        }
                    }
                }
            }
            break;

            case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ://来自同账号其他app端的已读消息
                try {
                    JsonElement element = message.getBodyElement();
                    if (element != null && element.isJsonObject()) {
                        JsonObject body = element.getAsJsonObject();
                        // Bodies carry sids or mids. A non-empty sids array wins, and mids is read
                        // only when sids is missing or empty.
                        JsonArray sids = body.getAsJsonArray("sids");
                        if (sids != null && sids.size() > 0) {//sid格式
                            String jsonString = sids.toString();
                            String[] sidFormat = new Gson().fromJson(sids, String[].class);

                            /**
                             * 先更新本地数据库，再更新界面
                             */
                            //更新消息已读状态
                            MessageManagerAccessor.getMessageManager().hasReadBySids(sidFormat);

                            //更新会话的未读@数量
                            SessionManagerAccessor.getSessionManager().hasReadBySids(sidFormat, message.getMillisTimestamp());

                            // Records the sids for the mineRead notification sent by
                            // notifyCallbacks, after the database and session updates above.
                            LogManagerAccessor.getLogManager().i("其他端已读sids: " + Arrays.toString(sidFormat));
                            mineReadSids.addAll(Arrays.asList(sidFormat));

                            // Scans receiveList only up to this notice itself, so messages after
                            // it in the batch keep their read state. An item matches when its sid
                            // occurs in the JSON text of the sids array.
                            if (receiveList != null && receiveList.size() > 1) {//处理合并的消息
                                for (IMMessage item : receiveList) {//合并消息是sid格式
                                    if (jsonString.contains(item.getSId())) {//之前收到的回执消息 也存在这里 需要修改回执状态
                                        item.setIsLocalRead(1);
                                    }
                                    if (item == message) {//遍历到了自己 就不要遍历剩下的了
                                        break;
                                    }
                                }
                            }
                        } else {//mid格式
                            JsonArray mids = body.getAsJsonArray("mids");
                            if (mids != null && mids.size() > 0) {
                                String[] midFormat = new Gson().fromJson(mids,
                                        String[].class);

                                List<IMMessage> messages = MessageManagerAccessor.getMessageManager().queryByMid(midFormat);
                                // Set to 0 when the query returns null. Then nothing below is
                                // updated and updateUnreadBySids gets an empty array.
                                int lenth = messages != null ? messages.size() : 0;
                                LogManagerAccessor.getLogManager().i("其他端已读mids: " + Arrays.toString(midFormat) + " || messages.len() = " + lenth + "|| mids.len()=" + midFormat.length);

                                Set<String> updateSidSet = new HashSet<>();
                                // Each found message is marked read and saved. Its sid feeds both
                                // the session recount and mineReadSids, so mineRead later reports
                                // mids only for messages stored locally.
                                for (int i = 0; i < lenth; i++) {
                                    IMMessage item = messages.get(i);
                                    item.setIsLocalRead(1);
                                    //更新消息已读状态
                                    MessageManagerAccessor.getMessageManager().createOrUpdate(item);
                                    updateSidSet.add(item.getSId());
                                    mineReadMids.add(item.getMid());
                                    mineReadSids.add(item.getSId());
                                }

                                //更新会话的未读@数量
                                SessionManagerAccessor.getSessionManager().updateUnreadBySids(updateSidSet.toArray(new String[]{}));

                                // Same bounded scan as in the sid branch, matched on mid instead.
                                if (receiveList != null && receiveList.size() > 1) {//处理合并的消息
                                    for (IMMessage item : receiveList) {
                                        if (ArrayUtils.contains(midFormat, item.getMid())) {
                                            item.setIsLocalRead(1);
                                        }
                                        if (item == message) {//遍历到了自己 就不要遍历剩下的了
                                            break;
                                        }
                                    }
                                }
                            }


                        }
                    }
                } catch (Exception e) {
                    LogManagerAccessor.getLogManager().e(e);
                }
                break;

            case MESSAGE_NOTIFICATION_NORMAL_P2P_NON_TRACE://不需要显示在消息列表中
                try {
                    // The row is still saved, with visible set to 0.
                    message.setVisible(0);
                    MessageManagerAccessor.getMessageManager().createOrUpdate(message);
                } catch (SQLException e) {
                    LogManagerAccessor.getLogManager().e(e);
                }
                break;

            case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL://撤回消息
            case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL2://撤回消息+文件撤回
            case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL3://管理员撤回消息
                // All three recall subtypes share this block; subType is checked inside for their
                // differences.
                JsonElement element = message.getBodyElement();
                if (element != null && element.isJsonObject()) {
                    JsonObject body = element.getAsJsonObject();
                    Gson gson = new Gson();
                    List<String> mids = gson.fromJson(body.getAsJsonArray("mids"),
                            new TypeToken<List<String>>() {
                            }.getType());

                    // In-memory batch copies of recalled messages get the same changes as stored
                    // ones below, except that the reader is added with a null app key.
                    if (receiveList != null && receiveList.size() > 1) {//处理合并的消息
                        for (IMMessage item : receiveList) {
                            if (item == null) {
                                continue;
                            }
                            if (mids.contains(item.getMid())) {//之前收到的消息 也存在这里 需要修改撤回状态
                                item.setIsAtMe(0);
                                item.setIsLocalRead(1);
                                item.addReadIds(MIMClient.getUsername(), null);
                                item.setMsgDeliveryState(3);
                            }
                        }
                    }

                    //把提示置为已读
                    message.setIsLocalRead(1);

                    // Final so the queued callback can capture it. It holds the recalled messages
                    // found locally, in the order of mids.
                    final List<IMMessage> messages;
                    try {
                        messages = new ArrayList<>(mids.size());
                        for (String mid : mids) {
                            // Empty mids are skipped, and a mid with no stored message is left out
                            // of the recall callback.
                            if (ImTextUtils.isEmpty(mid)) {
                                continue;
                            }
                            IMMessage item = MessageManagerAccessor.getMessageManager().queryByMid(mid);
                            if (item != null) {

                                item.setIsAtMe(0);
                                item.setIsLocalRead(1);
                                item.addReadIds(MIMClient.getUsername(), MIMClient.getAppKey());
                                item.setMsgDeliveryState(3);
                                // CANCEL2 records the recalling user's id and name in local
                                // extras, and sets flag 128 when the body has files. CANCEL3
                                // replaces fName with the im_manager string and sets flag 32.
                                if (subType == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL2) {
                                    item.setLocalExtValue("extra_manager_recall_uid", message.getFId(), "extra_manager_recall_name", message.getFName());
                                    if (body.has("files")) {//支持文件的撤回
                                        item.addFlags(128);
                                    }
                                } else if (subType == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL3) {
                                    item.setFName(AndroidManagerAccessor.getAndroidManager().string("im_manager"));
                                    item.addFlags(32);
                                }
                                item.update();
                                messages.add(item);
                            }
                        }


                        //文件撤回 需要做个提示
                        if (message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL2) {
                            if (body.has("files")) {
                                //提示消息 也保存下来
                                message.setIsLocalRead(message.isSender() ? 1 : 0);
                                MessageManagerAccessor.getMessageManager().createOrUpdate(message);
                                //文件消息 多一条需要提示的消息
                                postList.add(message);
                            }
                        }

                        // Queued even when no stored message matched, in which case listeners get
                        // recall with an empty list.
                        callbacks.add(new ListenerCallback() {
                            @Override
                            public void onResult() {
                                //执行撤回回调
                                //推到UI界面
                                ImListeners.newBuilder()
                                        .filterByInterface(MessageListener.class)
                                        .useMainThread()
                                        .subscribe(new Consumer<ImListener>() {
                                            @Override
                                            public void accept(ImListener listener) throws Exception {
                                                MessageListener imListener = (MessageListener) listener;
                                                imListener.recall(messages);
                                            }
                                        });
                            }
                        });
                    } catch (Exception e) {
                        // A failure before the callback is queued means listeners hear nothing
                        // about this recall.
                        LogManagerAccessor.getLogManager().e(e);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the state that handle left and clears none of it, so calling it twice repeats every
     * notification.
     */
    public void notifyCallbacks() {
        //批量通知会话已读状态
        if (!readStatusMessages.isEmpty()) {
            LogManagerAccessor.getLogManager().i("execute readStatusChangeMap");
            ImListeners.newBuilder()
                    .filterByInterface(MessageListener.class)
                    .useMainThread()
                    .subscribe(new Consumer<ImListener>() {
                        @Override
                        public void accept(ImListener listener) throws Exception {
                            MessageListener imListener = (MessageListener) listener;
                            // Built inside accept, so each listener gets the map's contents as
                            // they are when its delivery runs on the main thread.
                            List<IMMessage> messageList = new ArrayList<>(readStatusMessages.values());
                            imListener.readStatusChange4Session(messageList);
                        }
                    });
        }
        if (!mineReadSids.isEmpty() || !mineReadMids.isEmpty()) {
            LogManagerAccessor.getLogManager().i("execute mineReadSidSet");
            // The arrays are copied here, so later additions to the sets do not reach deliveries
            // already queued.
            final String[] sids = mineReadSids.toArray(new String[]{});
            final String[] mids = mineReadMids.toArray(new String[]{});
            ImListeners.newBuilder()
                    .filterByInterface(MessageListener.class)
                    .useMainThread()
                    .subscribe(new Consumer<ImListener>() {
                        @Override
                        public void accept(ImListener listener) throws Exception {
                            MessageListener imListener = (MessageListener) listener;
                            imListener.mineRead(mids, sids);
                        }
                    });
        }

        if (!callbacks.isEmpty()) {
            LogManagerAccessor.getLogManager().i("execute ImNotice callbacks");
            // Each callback starts its own main-thread deliveries.
            for (ListenerCallback callback : callbacks) {
                callback.onResult();
            }
        }
    }


    public interface ListenerCallback {
        void onResult();
    }

    /**
     * Returns the live map, so a caller's changes alter what notifyCallbacks sends.
     */
    public Map<String, IMMessage> getReadStatusMessages() {
        return readStatusMessages;
    }
}
