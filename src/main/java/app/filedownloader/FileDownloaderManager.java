/*
 * Configures the FileDownloader library once at startup, then tracks download tasks for a
 * singleton manager. init must run first: it registers an OkHttp builder carrying an MD5 network
 * interceptor, plus a foreground-service notification. Tasks go either into a serial queue that
 * runs them one by one or into a pending list. takeQueuedTasks moves queued tasks into that list,
 * and restorePending later resets and re-queues them. stop shuts the queue, pauses every download
 * and drops the singleton, while getContentLength reads a header recorded by the shared
 * interceptor.
 */
package app.filedownloader;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.drarezo.filedownloader.R;
import com.drarezo.filedownloader.http.Md5Interceptor;
import com.drarezo.http.core.OkHttpClientFactory;
import com.branoro.commonui.util.DeviceUtils;
import com.drarezo.util.ResUtils;

import app.core.filedownloader.config.OkHttpDownloadConnection;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.ForegroundServiceConfig;
import com.liulishuo.filedownloader.util.FileDownloadSerialQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class FileDownloaderManager {
    public static final int                                 DEFAULT_READ_TIMEOUT_SECONDS = 30;

    public static final int                                 DEFAULT_CONNECT_TIMEOUT_SECONDS = 30;

    /**
     * Guards reads of the shared interceptor's header in getContentLength.
     */
    public static final Object                              lock                            = new Object();

    public static FileDownloaderManager                     instance;

    /**
     * Stays null until init runs; getMd5Interceptor and getContentLength both depend on it.
     */
    public static Md5Interceptor                            md5Interceptor;

    public FileDownloadSerialQueue                                              taskQueue;

    public List<BaseDownloadTask>                                        pendingTasks;

    /**
     * Sets both the read and connect timeouts to 30 seconds on top of the shared base builder.
     */
    public static OkHttpClient.Builder createHttpClientBuilder(Context context) {
        OkHttpClient.Builder builder = OkHttpClientFactory.createClientBuilder();
        builder.readTimeout(DEFAULT_READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        return builder;
    }

    /**
     * stop clears this field, so a call after stop returns a new manager with no queue or pending
     * tasks.
     */
    public static FileDownloaderManager getInstance() {
        if(instance == null) {
            synchronized (FileDownloaderManager.class) {
                instance = new FileDownloaderManager();
            }
        }
        return instance;
    }

     public static Md5Interceptor getMd5Interceptor() {
        return md5Interceptor;
     }

    public static void init(Context context, boolean isDebug) {
        init(context, createHttpClientBuilder(context), isDebug);
    }

    public static void init(Context context, OkHttpClient.Builder builder, boolean isDebug) {
         // Kept in a static field so that getContentLength can query the headers this interceptor
         // records.
         md5Interceptor = new Md5Interceptor(context.getApplicationContext());
         builder.addNetworkInterceptor(md5Interceptor);
         String appName = DeviceUtils.getApplicationName(context);
         // The notification title and content strings are formatted with the app's display name.
         String title = context.getString(R.string.default_filedownloader_notification_title, appName);
         String content = context.getString(R.string.default_filedownloader_notification_content, appName);
         String channelId = ResUtils.getAttrString(context, R.attr.notificationChannelOtherId);

         NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channelId);
         notification.setContentTitle(title).setContentText(content).setSmallIcon(ResUtils.getAttrResId(context, R.attr.appStatusIcon));

         // The application context must be an Application for this cast to succeed. commit applies
         // the connection and notification settings to FileDownloader.
         FileDownloader.setupOnApplicationOnCreate((Application)context.getApplicationContext())
                 .connectionCreator(new OkHttpDownloadConnection.DownloadClientConfig(builder))
                 .foregroundServiceConfig(new ForegroundServiceConfig.Builder()
                         .notificationChannelName(ResUtils.getAttrString(context, R.attr.notificationChannelOtherName))
                         .needRecreateChannelId(true)
                         .notification(notification.build())
                         .build())
                 .commit();
    }

    /**
     * The task is only configured, not started; the caller passes it to enqueue or addTask.
     */
    public BaseDownloadTask createTask(String url, String path, FileDownloadListener fileDownloadListener) {
        return FileDownloader.getImpl().create(url)
                .setPath(path)
                .setListener(fileDownloadListener);
    }

    /**
     * Added tasks wait in the list and do not run until restorePending queues them.
     */
    public void addTask(BaseDownloadTask task) {
        if(pendingTasks == null)
            pendingTasks = new ArrayList<>();
        pendingTasks.add(task);
    }

    public void stop() {
        if(taskQueue != null)
            taskQueue.shutdown();
        FileDownloader.getImpl().pauseAll();
        instance = null;
    }

    /**
     * The queue is created on first use and runs its tasks one at a time, in the order they were
     * enqueued.
     */
    public void enqueue(BaseDownloadTask task) {
        if(taskQueue == null)
            taskQueue = new FileDownloadSerialQueue();
        taskQueue.enqueue(task);
    }

    public boolean hasTasks() {
        return !(pendingTasks == null || pendingTasks.size() <= 0);
    }

    public boolean hasQueuedTasks() {
        return !(taskQueue == null || taskQueue.getWaitingTaskCount() == 0);
    }

    /**
     * Returns null when no queue exists, even if pending tasks are held. Otherwise shutdown yields
     * the queue's waiting tasks, which are appended to the pending list: pending [A] plus waiting
     * [B, C] gives [A, B, C]. The live list is returned, not a copy. The queue is dropped so the
     * next enqueue builds a new one.
     */
    public List<BaseDownloadTask> takeQueuedTasks() {
        if(taskQueue == null){
            return null;
        }
        if(pendingTasks == null)  {
            pendingTasks = taskQueue.shutdown();
        } else {
            List<BaseDownloadTask> drainTasks = taskQueue.shutdown();
            pendingTasks.addAll(drainTasks);
        }
        taskQueue = null;
        return pendingTasks;
    }

    public void restorePending() {
        if(pendingTasks == null)
            return;

        for(BaseDownloadTask downloadTask : pendingTasks) {
            // reuse resets each task's state so it can be started again after being paused or
            // taken out of a queue.
            downloadTask.reuse();
            enqueue(downloadTask);
        }
        // Cleared once every task has moved into the queue, so a second call does nothing.
        pendingTasks = null;
    }

    /**
     * Tasks in the queue and the pending list are discarded here rather than kept for a later
     * restore.
     */
    public void clearTasks() {
        if(taskQueue != null) {
            taskQueue.shutdown();
            taskQueue = null;
        }
        if(pendingTasks != null)
            pendingTasks.clear();
        pendingTasks = null;
    }

    /**
     * Returns 0 in several cases: init has not run, the header is empty or not all digits (so "-1"
     * gives 0), or parsing throws, as for a digit string beyond the long range. A value of
     * "1048576" returns 1048576.
     */
    public long getContentLength() {
        if(md5Interceptor!=null) {
            synchronized (lock) {
                try {
                    String length = md5Interceptor.getHeader("Content-Length");
                    if (!TextUtils.isEmpty(length) && TextUtils.isDigitsOnly(length)) {
                        return Long.parseLong(length);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
}
