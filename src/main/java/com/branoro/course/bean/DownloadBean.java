/*
 * Manages course file downloads for one user through a single shared instance bound to an activity
 * lifecycle. bind sets the user id and calls init, which builds the disposables, DAOs and state
 * map and then corrects stored progress on an io thread; download, pause and isDownloading rely on
 * the fields init sets. Each download runs on its own new thread and writes the HTTP response into
 * a local file at the resume offset. On every buffer it reads the shared downloadStates map to
 * notice a pause. Progress goes through postProgress, which rewrites the entity's extra JSON,
 * saves it when asked and posts the event on EventBus. Finished zip files are handed to
 * CourseInstaller, and a scorm.xml in the unpacked directory yields the entry page URL.
 */
package com.branoro.course.bean;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.gson.Gson;
import com.j256.ormlite.dao.ForeignCollection;
import com.drarezo.log.MLog;
import com.drarezo.util.FileType;
import com.drarezo.util.FileUtils;
import com.branoro.commonui.util.MD5Util;
import com.branoro.course.R;
import com.branoro.course.database.CourseDao;
import com.branoro.course.database.CourseEntityDao;
import com.branoro.course.database.OutDatabaseHelper;
import com.branoro.course.model.CourseEntityInfo;
import com.branoro.course.model.CourseInfo;
import com.branoro.course.model.DownloadStateType;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.course.download.event.DownloadEvent;
import app.sdk.course.util.TimeFormats;
import app.sdk.course.util.CourseInstaller;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.xmlpull.v1.XmlPullParser;

/**
 * Observes the lifecycle of the activity passed to bind; the static ON_DESTROY callback tears down
 * the shared instance.
 */
@NBSInstrumented
public class DownloadBean implements LifecycleObserver {

    /**
     * Runs onDestroy on the current instance and clears it, so the next getInstance builds a new
     * one that needs bind or init again before use.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public static void destroy(){
        if (instance != null) {
            instance.onDestroy();
            instance = null;
        }
    }

    /**
     * getInstance passes the application context here, so the instance does not hold on to an
     * activity.
     */
    public DownloadBean(Context context) {
        this.context = context;
    }

    /**
     * Read and written only through the synchronized accessors; the download loop decides to stop
     * from downloadStates, not from this flag.
     */
    public boolean paused = false;
    public static DownloadBean instance;
    public Context context;
    public CourseEntityDao entityDao;
    public CourseDao courseDao;
    public String userId;
    /**
     * Keyed by file id; an entry exists while a download thread owns that id, and a PAUSE value
     * tells that thread to stop. Stays null until init runs.
     */
    public ConcurrentHashMap<String, DownloadStateType> downloadStates;

    /**
     * Created in init and disposed and nulled in onDestroy; download and resumeAll add their
     * subscriptions here.
     */
    public CompositeDisposable disposables;


    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static DownloadBean getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadBean.class) {
                if (instance == null) {
                    instance = new DownloadBean(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Any entry counts, including PAUSE, so an id stays busy until its download thread removes it.
     */
    public boolean isDownloading(String id) {
        return downloadStates.get(id) != null;
    }

    /**
     * Writes every sqlite_master row (type, name, table, root page, SQL) to the debug log; errors
     * are only logged, and the cursor is closed in finally.
     */
    public void logDatabaseSchema() {
        Cursor c = null;
        try {
            SQLiteDatabase db = OutDatabaseHelper.getInstance(context).getWritableDatabase();
            // Both branches run the same query; the first goes through the instrumentation
            // wrapper.
            c = (db instanceof SQLiteDatabase)?NBSSQLiteInstrumentation.rawQuery(db,"select * from sqlite_master",null):db.rawQuery("select * from sqlite_master", null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                MLog.d(c.getString(c.getColumnIndex("type")) + " " +
                        c.getString(c.getColumnIndex("name"))
                        + " " + c.getString(c.getColumnIndex("tbl_name"))
                        + " " + c.getString(c.getColumnIndex("rootpage"))
                        + " " + c.getString(c.getColumnIndex("sql")));

                c.moveToNext();
            }
        } catch (Exception e) {
            MLog.e(e.getLocalizedMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }


    /**
     * Does not stop anything directly: the running loop reads PAUSE on its next buffer, posts a
     * saved Pause event and breaks.
     */
    public void pauseDownload(CourseEntityInfo entityInfo) {
        if (entityInfo != null)
            downloadStates.put(entityInfo.getFileID(), DownloadStateType.PAUSE);
    }

    /**
     * Returns false with a toast when the entity or its zip url is missing, and false with no
     * message when the id already has a state entry.
     */
    private boolean canDownload(CourseEntityInfo entityInfo) {
        if (entityInfo != null && !TextUtils.isEmpty(entityInfo.getZipurl())) {
            String id = entityInfo.getFileID();
            return !isDownloading(id);
        } else {
            Toast.makeText(context,R.string.out_file_error,Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Rereads the entity by file id so the freshest stored extra is used; isStart true makes
     * download begin at byte 0 and fetch the size again.
     */
    public void startDownload(CourseEntityInfo entityInfo) {
        if (canDownload(entityInfo)) {
            try {
                CourseEntityInfo info = entityDao.queryByFileId(entityInfo.getFileID());
                download(info,true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Corrects one entity's stored state from its extra JSON, which holds the string values
     * postProgress wrote. For example, size 1000, down_length 1000 and state DOWNLOADING becomes a
     * saved DONE. Size 1000, down_length 600 and a local file of 1000 bytes also becomes DONE.
     * When nothing matches, the stored state is left untouched.
     */
    private void restoreDownloadState(CourseEntityInfo entityInfo) {
        String extra = entityInfo.getExtra();
        if (!TextUtils.isEmpty(extra)) {
            Gson gson = new Gson();
            Map<String, String> map = gson.fromJson(extra, HashMap.class);
            long fileSize = Long.parseLong(map.get("size"));
            long currentLength = Long.parseLong(map.get("down_length"));
            DownloadStateType state = DownloadStateType.getType(Integer.parseInt(map.get("state")));
            if (fileSize == currentLength && state == DownloadStateType.DONE) {
                //下载完成的直接不处理
                return;
            }
            if (fileSize == currentLength && state != DownloadStateType.DONE) {
                //下载完成
                state = DownloadStateType.DONE;
                postProgress(fileSize, currentLength, state, true, new DownloadEvent.Done(entityInfo));//更新作用;
            } else if (currentLength > fileSize) {
                //数据错误的时候，直接标记为下载完成
                state = DownloadStateType.DONE;
                postProgress(fileSize, currentLength, state, true, new DownloadEvent.Done(entityInfo));//更新作用
            } else if (currentLength < fileSize) {
                //暂停的时候进行一次矫正，如果是暂停的进度是否正确
                File file = getLocalFile(entityInfo.getFileID());
                if (file != null && file.exists()) {
                    if (file.length() == fileSize) {
                        //下载完成
                        state = DownloadStateType.DONE;
                        postProgress(fileSize, currentLength, state, true, new DownloadEvent.Done(entityInfo));//更新作用
                    }
                }
            }
            //下载中，暂停或初始下载的时候使用默认的状态
        }
    }

    /**
     * Runs the transfer on a new thread. It works out the resume offset and total size, streams
     * into the local file and ends by posting Pause or Done. Any exception is turned into a saved
     * Pause at the last known position.
     */
    public void download(CourseEntityInfo entityInfo, boolean isStart) {
        disposables.add(Flowable.just(1)
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // start is the byte offset where writing begins; len is the expected total
                        // size and stays 0 if fetching it fails.
                        long start = 0, len = 0;
                        //传输开始前为 -1，出错时改用 start 作为进度
                        long progress = -1;
                        String id = null;
                        try {
                            id = entityInfo.getFileID();
                            // A fresh start, or an entity with no stored progress, begins at byte
                            // 0 and asks the server for the size; otherwise size and offset come
                            // from the extra JSON.
                            if (isStart || TextUtils.isEmpty(entityInfo.getExtra())) {
                                start = 0;
                                len = fetchContentLength(entityInfo.getZipurl());
                            } else {
                                Gson gson = new Gson();
                                Map<String, String> map = gson.fromJson(entityInfo.getExtra(), HashMap.class);
                                len = Long.parseLong(map.get("size"));
                                start = Long.parseLong(map.get("down_length"));
                                File file = getLocalFile(id);
                                // The file on disk wins over the stored count. For example, stored
                                // 500 and file 480 gives start 480.
                                if (file != null && file.exists() && start != file.length()) {
                                    start = file.length();
                                }
                                //续传时从已下载长度的下一个字节开始
                            }
                            DownloadStateType state = DownloadStateType.DOWNLOADING;
                            HttpURLConnection connection = openDownloadConnection(entityInfo.getZipurl());
                            // For example, start 480 and len 1000 send "bytes=480-1000".
                            connection.setRequestProperty("Range", "bytes=" + (start) + "-" + len);
                            connection.connect();
                            InputStream in = connection.getInputStream();
                            // "rwd" mode writes file content to the device on every write; the
                            // file name is the MD5 of the file id inside the cache directory.
                            RandomAccessFile fos = new RandomAccessFile(getLocalPath(id), "rwd");
                            // Unless the server answers with a partial reply, the stream is assumed
                            // to start at byte 0, and start bytes are skipped to reach the resume
                            // point.
                            if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                                // For example, a 200 reply with start 480 skips 480 bytes of the
                                // body, so the next byte read lines up with file offset 480.
                                long sum = start;
                                while (sum > 0) {
                                    long skip = in.skip(sum);
                                    // Stops at end of stream so a short stream cannot loop forever.
                                    if (skip <= 0) {
                                        if (in.read() == -1)
                                            break;
                                        skip = 1;
                                    }
                                    sum -= skip;
                                }

                            }
                            // Writing begins at the resume offset, so bytes already on disk before
                            // it are kept.
                            fos.seek(start);
                            int readLen;
                            byte[] buffer = new byte[1024 * 100];
                            progress = start;
                            // Registering DOWNLOADING here lets a later pauseDownload replace it
                            // with PAUSE for the loop to see.
                            downloadStates.put(id, state);
                            // Progress events during the transfer are not saved to the database;
                            // only pause, done and error events are.
                            postProgress(len, progress, state, false, new DownloadEvent.Progress(entityInfo));
                            while ((readLen = in.read(buffer, 0, buffer.length)) != -1) {
                                // A missing entry or any value other than DOWNLOADING counts as a
                                // pause. The buffer read in that pass is dropped unwritten, so
                                // progress still matches the bytes in the file.
                                state = downloadStates.get(id);
                                //判定是否被暂停
                                if (state != null && state == DownloadStateType.DOWNLOADING) {
                                    fos.write(buffer, 0, readLen);
                                    progress += readLen;
                                    postProgress(len, progress, DownloadStateType.DOWNLOADING, false, new DownloadEvent.Progress(entityInfo));
                                } else {
                                    state = DownloadStateType.PAUSE;
                                    postProgress(len, progress, state, true, new DownloadEvent.Pause(entityInfo));
                                    break;
                                }
                            }
                            if (len > 0 && progress > len) {
                                //文件接收错误时，默认大小为实际大小
                                progress = len;
                            }
                            // An unknown size (0 or below) is never treated as finished. A short
                            // transfer is saved as a pause: for example, len 1000 and progress 900
                            // store down_length 900.
                            if (len <= 0 || progress != len) {
                                state = DownloadStateType.PAUSE;
                                postProgress(len, progress, state, true, new DownloadEvent.Pause(entityInfo));
                            } else {
                                // The type is read from the downloaded file itself; only ZIP
                                // triggers installation, and any other type goes straight to DONE.
                                FileType type = FileUtils.getType(getLocalPath(id));
                                if (type != null) {
                                    switch (type) {
                                        case ZIP:
                                            unzipCourse(entityInfo);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                state = DownloadStateType.DONE;
                                postProgress(len, progress, state, true, new DownloadEvent.Done(entityInfo));
                            }
                            // Removing the entry lets a later start or resume pass canDownload for
                            // this id.
                            downloadStates.remove(id);
                            fos.close();
                            in.close();
                        } catch (Exception e) {
                            // If the failure happens before the transfer starts, progress is still
                            // -1, so the resume offset is stored instead.
                            postProgress(len, progress < 0 ? start : progress, DownloadStateType.PAUSE, true, new DownloadEvent.Pause(entityInfo));
                            downloadStates.remove(id);
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only reached for errors thrown outside the try block in accept, since
                        // that block catches every Exception.
                        throwable.printStackTrace();
                    }
                }));
    }


    /**
     * Builds a GET connection with a 15 second connect timeout and fixed headers but does not
     * connect; the callers call connect.
     */
    private HttpURLConnection openDownloadConnection(String path) throws IOException {
        URL url = new URL(path);
        HttpURLConnection connection = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
        connection.setDoOutput(false);
        connection.setDoInput(true);
        connection.setConnectTimeout(15 * 1000);
        connection.setUseCaches(true);
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Accept", "image/gif,image/jpeg,image/pjpeg,application/x-shockwave-flash,application/xaml+xml,application/vnd.ms-xpsdocument,application/x-ms-xbap,application/x-ms-application,application/vnd.ms-excel,application/vnd.ms-powerpoint,application/msword,*/*");
        connection.setRequestProperty("Accept-Language", "zh-CN");
        connection.setRequestProperty("Referer", path);
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("User-Agent", "Mozilla/4.0(compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
        connection.setRequestProperty("Connetion", "Keep-Alive");
        return connection;
    }

    /**
     * Replaces the entity's extra with size, down_length, the state ordinal and a formatted date.
     * download and restoreDownloadState parse these same keys back, and restoreDownloadState maps
     * the ordinal through DownloadStateType.getType. The event is posted in finally, so listeners
     * get it even when the database update fails.
     */
    public void postProgress(long total, long progress, DownloadStateType state, boolean isSave, DownloadEvent.Base event) {
        CourseEntityInfo entityInfo = event.getEntityInfo();
        Map<String, String> map = new HashMap<>();
        map.put("size", String.valueOf(total));
        map.put("down_length", String.valueOf(progress));
        map.put("state", String.valueOf(state.ordinal()));
        long time = new Date().getTime();
        map.put("date", TimeFormats.formatDate(time));
        entityInfo.setExtra(new Gson().toJson(map));
        try {
            if (isSave) {
                //isSave 为 true 时才写入数据库
                entityDao.getDao().update(entityInfo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            EventBus.getDefault().post(event);
        }

    }

    /**
     * Disposables and DAOs are set up before resumeAll, which uses both; downloadStates is created
     * here as well, so every method reading it needs init to have run.
     */
    public void init() {
        disposables=new CompositeDisposable();
        entityDao = CourseEntityDao.getInstance(context);
        courseDao = CourseDao.getInstance(context);
        logDatabaseSchema();
        downloadStates = new ConcurrentHashMap<>();
        resumeAll();
    }

    /**
     * Works on the shared instance rather than this, so it is meant to be called on the object
     * from getInstance. userId is set before init because resumeAll queries courses by it.
     */
    public void bind(FragmentActivity activity, String userId) {
        activity.getLifecycle().addObserver(this);
        this.userId = userId;
        instance.init();
    }

    /**
     * isStart false makes download continue from the size and offset stored in the extra JSON.
     */
    public void resumeDownload(CourseEntityInfo entityInfo) {
        if (canDownload(entityInfo)) {
            try {
                CourseEntityInfo info = entityDao.queryByFileId(entityInfo.getFileID());
                download(info,false);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the href of the last item tag in the document. For example, items with a.html then
     * b.html give b.html. It returns an empty string when there is no item or parsing fails, and
     * it closes the stream.
     */
    public String parseScormHref(InputStream in) {
        XmlPullParser parser = Xml.newPullParser();
        String path ="";
        try {
            parser.setInput(in, "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("item")) {
                            path = parser.getAttributeValue(null, "href");
                        }
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Inserts or updates the course row for the current user, then attaches an empty foreign
     * collection and inserts or updates each non-null entity through it. Any exception is only
     * logged, so entities handled before the failure stay saved.
     */
    public void saveCourse(CourseInfo courseInfo) {
        if (courseInfo == null)
            return;
        try {
            CourseInfo info = courseDao.queryByUidAndCourseId(userId, courseInfo.getCourseID());
            if (info == null) {
                courseDao.addCourse(userId, courseInfo);
            } else{
                courseDao.getDao().update(courseInfo);
            }
            ForeignCollection<CourseEntityInfo> collection = courseDao.getDao().getEmptyForeignCollection("courseEntityInfos");
            courseInfo.setCourseEntityInfos(collection);
            for (CourseEntityInfo entityInfo : courseInfo.getList()) {
                if (entityInfo == null)
                    continue;
                entityInfo.setCourseInfo(courseInfo);
                if (isEntityStored(entityInfo)) {
                    collection.update(entityInfo);
                } else {
                    collection.add(entityInfo);
                }
            }
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
    }

    /**
     * An entity counts as stored when a row with its file id exists; null gives false.
     */
    public boolean isEntityStored(CourseEntityInfo entityInfo) throws SQLException {
        return entityInfo != null && entityDao.queryByFileId(entityInfo.getFileID()) != null;
    }


    /**
     * Checks the same MD5-named path that download writes to.
     */
    public boolean hasLocalFile(String entityId) {
        return new File(getLocalPath(entityId)).exists();
    }

    /**
     * Disposes running and pending subscriptions, closes the database helper and clears the shared
     * instance.
     */
    public void onDestroy() {
        if (disposables!=null) {
            disposables.dispose();
            disposables = null;
        }
        OutDatabaseHelper.getInstance(context).close();
        instance = null;
    }

    public File getLocalFile(String entityId) {
        return new File(getLocalPath(entityId));
    }


    public String getUserId() {
        return userId;
    }

    /**
     * Makes a GET request and returns the reported length for a 200 reply. It falls back to the
     * content-length header only when getContentLength gives 0, and returns 0 on any other status
     * or on error. download treats a result of 0 or below as an unknown size.
     */
    public long fetchContentLength(String path) {
        long totalSize = 0;
        try {
            HttpURLConnection connection = openDownloadConnection(path);
            connection.connect();
            if (connection.getResponseCode() == 200) {
                totalSize = connection.getContentLength();
                String length;
                MLog.d( "csf","len="+totalSize);
                if(totalSize==0) {
                    length=connection.getHeaderField("content-length");
                    MLog.d( "csf","length="+length);
                    if(length!=null) {
                        totalSize = Long.parseLong(length);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalSize;
    }


    /**
     * For example, id "abc" maps to the MD5 of "abc" inside the Courses cache directory.
     */
    public String getLocalPath(String entityId) {
        return getCacheDir() + File.separator + MD5Util.getMd5(entityId);
    }


    public String getScormEntryUrl(String fileId) {
        try {
            String defaultXmlPath = getDirPath(fileId) + File.separator + "scorm.xml";
            FileInputStream in = new FileInputStream(new File(defaultXmlPath));
            String path = parseScormHref(in);
            in.close();
            return "file://" + getDirPath(fileId) + File.separator + path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Creates the Courses directory on first use; the result of mkdirs is not checked.
     */
    public String getCacheDir() {
        File file = new File(com.branoro.common.sdk.util.URL.CACHE_PATH + File.separator + "Courses");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public ConcurrentHashMap<String, DownloadStateType> getDownloadStates() {
        return downloadStates;
    }

    /**
     * The unpacked course directory is named by the MD5 of the file id with "_Dir" appended, so it
     * never shares a name with the downloaded file.
     */
    public String getDirPath(String fileId) {
        return getLocalPath(fileId + "_Dir");
    }

    /**
     * Starts the installer and returns at once; download posts DONE right after, without waiting
     * for onPostExecute.
     */
    public void unzipCourse(CourseEntityInfo entityInfo) {
        new CourseInstaller(context, entityInfo){
            @Override
            public void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
            }
        }.execute();
    }

    /**
     * Flowable.empty completes at once, and observeOn moves that completion to an io thread. The
     * action therefore walks every stored course and entity of the current user there, running
     * restoreDownloadState on each.
     */
    public void resumeAll() {
        disposables.add(
                Flowable.empty().observeOn(Schedulers.io())
                        .doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                List<CourseInfo> list = courseDao.queryByKey(userId);
                                if (list != null) {
                                    for (CourseInfo course : list) {
                                        if (course != null) {
                                            List<CourseEntityInfo> entityList = course.getList();
                                            if (entityList != null) {
                                                for (CourseEntityInfo entityInfo : entityList) {
                                                    if (entityInfo != null) {
                                                        restoreDownloadState(entityInfo);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }).subscribe()
        );
    }

}
