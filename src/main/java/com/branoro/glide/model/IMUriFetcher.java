/*
 * A Glide data fetcher that turns a message URI into a stream of a message's file, its thumbnail,
 * or only its transfer-state name. loadData first finds the message: from the MSG option, a JSON
 * body, a mid, or a numeric id. It narrows a rich-text message to one matching image element, then
 * tries a local path stored in the message's local extras. If that fails, it downloads through one
 * of two paths. When ImMessageFileHelper.isWithV5File is true, openV5Stream checks cached files
 * and then blocks on an RxJava download that falls back to other thumbnail levels. Otherwise
 * openTaskStream looks up a task record and blocks on a latch that Sync releases from EventBus
 * events.
 */
package com.branoro.glide.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarezo.im.api.events.FileErrorEvent;
import com.drarezo.im.api.events.FileTransDoneEvent;
import com.drarezo.im.api.events.FileTransProcessEvent;
import com.drarezo.im.api.manager.FileManager;
import com.drarezo.im.api.manager.IMTime;
import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.FileState;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.imfile.FileSDK;
import com.drarezo.imfile.api.IMFileEvent;
import com.drarezo.imfile.api.ThumLevel;
import com.drarezo.imfile.api.request.From;
import com.drarezo.log.MLog;
import com.branoro.bean.MessageBuilder;
import com.branoro.glide.exception.FileException;
import com.branoro.utils.AppUtil;

import app.im.manager.FileManagerAccessor;
import app.im.manager.MessageManagerAccessor;
import app.im.file.util.FileKeyUtil;

import io.reactivex.Observable;
import io.reactivex.internal.observers.BlockingFirstObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IMUriFetcher implements DataFetcher<InputStream> {

    /**
     * Query parameter names read from the URI by loadData and the two stream openers.
     */
    public static final String PARAM_BODY = "body";
    public static final String PARAM_ID = "id";
    public static final String PARAM_TASK_ID = "taskid";
    public static final String PARAM_RAW = "raw";
    public static final String PARAM_ONLY_STATE = "only_state";
    public static final String PARAM_INDEX = "index";
    public static final String PARAM_FILE_KEY = "file_key";
    public static final String PARAM_THUM = "thum";
    public static final String PARAM_FILE_SIZE = "file_size";
    public static final String PARAM_MID = "mid";
    /**
     * Values of the URI's first path segment. The task-id lookup matches them case-insensitively,
     * but the download switch in openTaskStream matches them exactly.
     */
    public static final String VIDEO_TYPE = "video";
    public static final String FILE_TYPE = "file";
    public static final String IMAGE_TYPE = "image";
    public static final String AUDIO_TYPE = "audio";
    /**
     * DELAY_MS postpones the first V5 request for a message created just before this fetcher.
     * TIMEOUT_MS limits each V5 attempt, and that limit includes any such delay.
     */
    public static final long DELAY_MS = 1000L;
    public static final long TIMEOUT_MS = 15000L;
    public Context context;
    public Uri uri;
    /**
     * Stream handed to Glide. The local-file, task and V5 paths set it, and cleanup closes and
     * nulls it; loadData treats a non-null value as already resolved.
     */
    public InputStream stream;
    /**
     * Count-1 latch that openTaskStream waits on. The Sync callback or cancel counts it down.
     */
    public CountDownLatch latch;
    public Sync sync;
    /**
     * Set only by Sync's error callback, and reset to false before each task download starts.
     */
    public boolean taskFailed;
    /**
     * Latest task record, taken either from the database lookup or from the event that released
     * the latch.
     */
    public FileStateInfo fileInfo;
    public IMMessage message;
    public FileManager fileManager;
    public Options options;
    /**
     * Creation time, compared with the message timestamp in downloadFileEvent to decide whether to
     * delay the first V5 request.
     */
    public long requestTime;
    /**
     * Kept as a field so cancel can dispose of an in-flight blocking V5 download.
     */
    public BlockingFirstObserver<IMFileEvent> fileObserver;

    /**
     * Captures only the shared FileManager and the creation time; no I/O happens until Glide calls
     * loadData.
     */
    public IMUriFetcher(@NonNull Context context, @NonNull Uri uri, @NonNull Options options) {
        this.context = context;
        this.uri = uri;
        this.fileManager = FileManagerAccessor.getFileManager();
        this.latch = new CountDownLatch(1);
        this.options = options;
        this.requestTime = IMTime.currentTimeMillis();
    }

    /**
     * The task id comes, in order, from the URL-decoded taskid parameter, the index-th rich-text
     * element for images, the video id for state-only videos, or else the message id. A level
     * above 0 asks for an image thumbnail. If that yields no file path, the method retries once at
     * level 0, which either succeeds or throws.
     */
    private InputStream openTaskStream(String urlType, int level) throws Exception {
        ImMessageFileHelper.serial(message);
        String taskId;
        if (!TextUtils.isEmpty(uri.getQueryParameter(PARAM_TASK_ID))) {
            taskId = URLDecoder.decode(uri.getQueryParameter(PARAM_TASK_ID), "UTF-8");
        } else if (IMAGE_TYPE.equalsIgnoreCase(urlType) && !TextUtils.isEmpty(uri.getQueryParameter(PARAM_INDEX))) {
            // A non-numeric index or an index out of range throws here, and loadData reports it as
            // a load failure.
            int index = Integer.valueOf(uri.getQueryParameter(PARAM_INDEX));
            IMMessage.ElementRichText rich = message.getElementContents().get(index);
            taskId = rich.taskId;
        } else if (VIDEO_TYPE.equalsIgnoreCase(urlType) && uri.getBooleanQueryParameter(PARAM_ONLY_STATE, false)) {
            taskId = ImMessageFileHelper.videoId(message);
        } else {
            taskId = ImMessageFileHelper.id(message);
        }
        if (TextUtils.isEmpty(taskId)) {
            throw new IllegalArgumentException("TaskId cannot be null:" + message);
        }
        fileInfo = fileManager.fetchFileInfoByTaskId(taskId);
        //目前只会查询一次数据库，如果查不到会从服务器下载
        //状态为下载完成，但文件不存在时，会下载
        if (fileInfo == null || fileInfo.getTransState() != FileStateInfo.TRANS_STATE.DONE || (!TextUtils.isEmpty(fileInfo.getFilePath()) && !new File(fileInfo.getFilePath()).exists())) {
            this.taskFailed = false;
            // Sync registers with EventBus here, before the download call, so events from that
            // download reach it.
            sync = new Sync(taskId, new Callback() {
                @Override
                public void onError(int code, FileStateInfo fileInfo) {
                    IMUriFetcher.this.fileInfo = fileInfo;
                    // Only codes 18008 and 18016 mark the task failed, which becomes
                    // FileException(18023) below. Any other code leaves the outcome to the
                    // file-path checks.
                    IMUriFetcher.this.taskFailed = code == 18008 || code == 18016;
                    latch.countDown();
                }

                @Override
                public void onSuccess(FileStateInfo fileInfo) {
                    IMUriFetcher.this.fileInfo = fileInfo;
                    latch.countDown();
                }
            });
            // Images choose a thumbnail or a full download by level, file and audio always
            // download the full file, and video always uses downloadThum.
            switch (urlType) {
                case IMAGE_TYPE:
                    if (level > 0) {
                        fileManager.downloadThum(message, taskId);
                    } else {
                        fileManager.downloadFile(message, taskId);
                    }
                    break;
                case FILE_TYPE:
                    fileManager.downloadFile(message, taskId);
                    break;
                case AUDIO_TYPE:
                    fileManager.downloadFile(message, taskId);
                    break;
                case VIDEO_TYPE:
                    fileManager.downloadThum(message, taskId);
                    break;
            }
            // Blocks without a timeout. Only a Sync callback or cancel() releases it. The latch
            // has a count of 1 and is renewed before the full-file fallback.
            latch.await();
        }
        if (taskFailed) {
            throw new FileException(18023);
        }
        // A record that names a missing file is an error, not a reason to retry.
        if (fileInfo != null && !TextUtils.isEmpty(fileInfo.getFilePath())) {
            String filePath = fileInfo.getFilePath();
            File file = new File(filePath);
            if (file.exists()) {
                stream = new FileInputStream(file);
            } else {
                throw new IllegalStateException("File does not exists :" + file);
            }
        } else if (IMAGE_TYPE.equals(urlType) && level > 0) {
            // The previous latch is already at zero, so the recursive call needs a new one for its
            // await to block.
            latch = new CountDownLatch(1);
            return openTaskStream(urlType, 0);
        } else {
            throw new IllegalStateException("FileStateInfo error:" + fileInfo);
        }
        return stream;
    }

    /**
     * The file key comes from the URL-decoded file_key parameter, or else from the message. Lookup
     * order is the full cached file (if ImMessageFileHelper.isOk accepts the key and size), then
     * the cached thumbnail for the level, then a download. msgId appears only in the error text.
     */
    private InputStream openV5Stream(String msgId) throws Exception {
        String fileKey;
        String fileKeyV = uri.getQueryParameter(PARAM_FILE_KEY);
        if (TextUtils.isEmpty(fileKeyV)) {
            fileKey = ImMessageFileHelper.fileKey(message);
        } else {
            fileKey = URLDecoder.decode(fileKeyV, "UTF-8");
        }
        if (TextUtils.isEmpty(fileKey)) {
            throw new IllegalStateException("FileKey can not be null,message id :" + msgId);
        }
        int level = getThumLevel();
        long fileSize = 0;
        // A missing or non-numeric file_size makes Long.valueOf throw; that is ignored, so the
        // size stays 0.
        try {
            fileSize = Long.valueOf(uri.getQueryParameter(PARAM_FILE_SIZE));
        } catch (Exception ignore) {
        }
        if (ImMessageFileHelper.isOk(fileKey, fileSize)) {
            String filePath = ImMessageFileHelper.filePath(fileKey);
            if (!TextUtils.isEmpty(filePath)) {
                stream = new FileInputStream(new File(filePath));
                return stream;
            }
        }
        // The cached-thumbnail check runs only for thumbnail requests. At level 0 the method goes
        // straight to the download.
        if (level > 0) {
            String thumKey = FileKeyUtil.thumKey(fileKey, level);
            if (ImMessageFileHelper.isOk(thumKey)) {
                String thumPath = ImMessageFileHelper.filePath(thumKey);
                if (!TextUtils.isEmpty(thumPath)) {
                    stream = new FileInputStream(new File(thumPath));
                    return stream;
                }
            }
        }
        // A null result or a result that is not DONE becomes a FileException carrying the
        // message's error code from ImMessageFileHelper.
        IMFileEvent event = downloadFileEvent(message, fileKey, level);
        if (event != null && event.getState() == IMFileEvent.STATE.DONE) {
            stream = new FileInputStream(event.getImFileTask().getFilePath());
        } else {
            throw new FileException(ImMessageFileHelper.getError(message));
        }
        return stream;
    }

    /**
     * The URI's thum parameter takes precedence over the THUM option. For example, thum=abc gives
     * 0, and a missing thum parameter with THUM set to 2 gives 2. A missing option or null options
     * also gives 0.
     */
    private int getThumLevel() {
        String thumStr = uri.getQueryParameter(PARAM_THUM);
        if (TextUtils.isEmpty(thumStr)) {
            if (options != null) {
                Integer val = options.get(IMUriLoader.THUM);
                return val != null ? val : 0;
            } else {
                return 0;
            }
        } else {
            try {
                return Integer.parseInt(thumStr);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * This is a substring test on the local-extras JSON text, so loadData still parses the map and
     * checks that the file exists. State-only requests never use a local file.
     */
    private boolean hasLocalFile(IMMessage message) {
        return !uri.getBooleanQueryParameter(PARAM_ONLY_STATE, false)
                && message.getMsgLocalExt() != null
                && message.getMsgLocalExt().contains("extra_file_path");
    }

    /**
     * Closes any open stream, releases a thread waiting in openTaskStream, unregisters Sync and
     * disposes the V5 observer. For a message without a local file, it pauses the transfer on the
     * app thread pool instead of the calling thread.
     */
    @Override
    public void cancel() {
        cleanup();
        latch.countDown();
        if (sync != null) {
            sync.destroy();
        }
        if (fileObserver != null) {
            fileObserver.dispose();
        }
        if (message != null) {
            AppUtil.getAppThreadPool().submit(() -> {
                if (message != null && !hasLocalFile(message)) {
                    ImMessageFileHelper.pause(ImMessageFileHelper.id(message), message);
                }
            });
        }
    }

    /**
     * Close errors are only logged, and the field is always cleared so a later cancel doesn't
     * close the stream again.
     */
    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                MLog.e(e);
            } finally {
                stream = null;
            }
        }
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // Reported as REMOTE even when the bytes come from a local or cached file.
        return DataSource.REMOTE;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        try {
            // IMUriLoader.handles requires at least one path segment, so index 0 exists.
            String urlType = uri.getPathSegments().get(0);
            String messageId = uri.getQueryParameter(PARAM_ID);
            String bodyParam = uri.getQueryParameter(PARAM_BODY);
            String midV = uri.getQueryParameter(PARAM_MID);
            // Message sources are tried in order: the MSG option, a file message built from the
            // body parameter, a lookup by mid, then a lookup by numeric id, where "0" counts as
            // absent.
            message = options.get(IMUriLoader.MSG);
            if (message == null && !TextUtils.isEmpty(bodyParam)) {
                message = MessageBuilder.builder().subType(MessageType.SubType.MESSAGE_CHAT_FILE).body(bodyParam).build();
            }
            if (message == null && !TextUtils.isEmpty(midV)) {
                message = MessageManagerAccessor.getMessageManager().queryByMid(midV);
            }
            if (message == null && !TextUtils.isEmpty(messageId) && !"0".equals(messageId)) {
                // A non-numeric id throws here and is reported through onLoadFailed.
                message = MessageManagerAccessor.getMessageManager().queryById(Integer.valueOf(messageId));
            }
            if (message == null) {
                throw new IllegalArgumentException("Message can not be null.Uri:" + uri.toString());
            }
            // Rewrites the message as a single-image message. Its body becomes the first image
            // element whose fileKey or taskId equals the matching query parameter. If nothing
            // matches, the body stays as it was, but the subtype still changes to image.
            if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_RICHTEXT) {
                message.serial();
                List<IMMessage.ElementRichText> elements = message.getElementContents();
                loop:
                for (int i = 0, len = elements.size(); i < len; i++) {
                    IMMessage.ElementRichText ele = elements.get(i);
                    if ("image".equals(ele.type)) {
                        if ((!TextUtils.isEmpty(ele.fileKey) && TextUtils.equals(ele.fileKey, uri.getQueryParameter(PARAM_FILE_KEY)))
                                || !TextUtils.isEmpty(ele.taskId) && TextUtils.equals(ele.taskId, uri.getQueryParameter(PARAM_TASK_ID))) {
                            message.setBody(IMMessage.getGson().toJson(ele));
                            break loop;
                        }
                    }
                }
                message.setSubType(MessageType.SubType.MESSAGE_CHAT_IMAGE.getValue());
            }
            // State-only requests return the FileState name as a text stream instead of file
            // bytes.
            if (uri.getBooleanQueryParameter(PARAM_ONLY_STATE, false)) {
                FileState status = ImMessageFileHelper.getFileState(message);
                InputStream statusStream = IOUtils.toInputStream(status.name());
                callback.onDataReady(statusStream);
                return;
            }
            if (hasLocalFile(message)) {
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> map = new Gson().fromJson(message.getMsgLocalExt(), type);
                if (map != null) {
                    String filePath = map.get("extra_file_path");
                    File file = new File(filePath);
                    // A missing file leaves stream null, so the code below downloads instead.
                    if (file.exists()) {
                        stream = new FileInputStream(file);
                    }
                }
            }
            if (stream == null) {
                if (ImMessageFileHelper.isWithV5File(message)) {
                    // The return values are ignored because both openers also store their result
                    // in the stream field.
                    openV5Stream(messageId);
                } else {
                    openTaskStream(urlType, getThumLevel());
                }
            }
            callback.onDataReady(stream);
        } catch (Exception e) {
            MLog.i(message);
            MLog.i(e);
            callback.onLoadFailed(e);
        }
    }


    @Nullable
    private IMFileEvent downloadFileEvent(IMMessage message, String fileKey, int level) {
        Object tag;
        IMFileEvent fileEvent;
        String fileKeyReal = FileKeyUtil.thumKey(fileKey, level);
        Object tagV = options.get(IMUriLoader.TAG);
        if (tagV == null) {
            tag = message;
        } else {
            tag = tagV;
        }

        fileObserver = new BlockingFirstObserver<>();
        Observable<IMFileEvent> request;
        request = FileSDK.getImFileManagerV5().downloadV5(From.IM, fileKeyReal, null, tag)
                .bucket(ImMessageFileHelper.getBucket(message))
                .thum(level)
                .get();
        // Example: with a message timestamp of 10,000 and a requestTime of 10,400, 400 is less
        // than 1,000, so the request starts after a 1,000 ms timer.
        if (requestTime - message.getMillisTimestamp() < DELAY_MS) {
            requestTime = 0;
            // Delay the first request of a freshly created message
            Observable<IMFileEvent> delayed = request;
            // concatMap subscribes to the real request only after the timer ticks, so the download
            // itself is delayed, not just its result.
            request = Observable.timer(DELAY_MS, TimeUnit.MILLISECONDS)
                    .concatMap(tick -> delayed);
        }
        request.timeout(TIMEOUT_MS, TimeUnit.MILLISECONDS).subscribe(fileObserver);
        try {
            // blockingGet rethrows stream errors, including the timeout, as RuntimeException.
            // Catching them turns a failed attempt into null, so the level fallback below runs.
            fileEvent = fileObserver.blockingGet();
        } catch (RuntimeException e) {
            MLog.i(e);
            fileEvent = null;
        }
        if (fileEvent == null || fileEvent.getState() == IMFileEvent.STATE.ERROR) {
            int nextLevel = ThumLevel.getSecondaryLevel(level - 1);
            if (nextLevel != level) {
                return downloadFileEvent(message, fileKey, nextLevel);
            } else {
                return null;
            }
        } else {
            return fileEvent;
        }
    }

    /**
     * Receives the single outcome of one task from Sync; onError also carries the event's error
     * code.
     */
    public interface Callback {
        void onError(int code, FileStateInfo fileInfo);

        void onSuccess(FileStateInfo fileInfo);
    }

    /**
     * EventBus subscriber that registers in its constructor and reacts only to events with its
     * task id. After its first error or completion it calls back and unregisters itself; destroy
     * unregisters it early.
     */
    public static class Sync {

        public String taskId;
        public Callback callback;

        public Sync(String taskId, Callback callback) {
            this.taskId = taskId;
            EventBus.getDefault().register(this);
            this.callback = callback;
        }

        public void destroy() {
            EventBus.getDefault().unregister(this);
        }

        @Subscribe
        public void onEvent(FileErrorEvent event) {
            if (TextUtils.equals(event.getTaskId(), taskId)) {
                callback.onError(event.getCode(), event.getFileStateInfo());
                EventBus.getDefault().unregister(this);
            }
        }

        @Subscribe
        public void onEvent(FileTransProcessEvent event) {
            if (TextUtils.equals(event.getTaskId(), taskId)) {
                if (event.getFileStateInfo().getTransState() == FileStateInfo.TRANS_STATE.DONE) {
                    callback.onSuccess(event.getFileStateInfo());
                    EventBus.getDefault().unregister(this);
                }
            }
        }

        @Subscribe
        public void onEvent(FileTransDoneEvent event) {
            if (TextUtils.equals(event.getTaskId(), taskId)) {
                callback.onSuccess(event.getFileStateInfo());
                EventBus.getDefault().unregister(this);
            }
        }
    }

}
